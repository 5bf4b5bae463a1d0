/*
 * One item a ClusterManager groups on a Google map: where it is, and the title and snippet of its
 * marker.
 */
package com.bradanor.velocityweather.Utilities.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
