/*
 * A group of nearby cluster items drawn as one marker: the mean of their positions, the items and
 * their count.
 */
package com.bradanor.velocityweather.Utilities.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
