/*
 * Builds the lower and upper shear marker icons through MediaManager at the pixel size from
 * getMarkerSizeForZoom, reading density from the context's display metrics. The size depends only
 * on density, so ShearMarkersLayer sees the same bucket at every zoom on a given screen.
 */
package com.bradanor.velocityweather.Map.Layers.ShearMarkers;

import android.content.Context;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;

class ShearMarkerIcons {

    /**
     * The zoom only feeds the size calculation, so the lower and upper icons built for one camera
     * share one size.
     */
    static BitmapDescriptor getLowerIcon(Context context, float zoomLevel) {
        final int iconId = Resources.getSheerMarkerLowerImageId();
        final float scale = context.getResources().getDisplayMetrics().density;
        final int size = getMarkerSizeForZoom(scale, zoomLevel);

        return MediaManager.getInstance().getBitmapDescriptor(context, iconId, size);
    }

    static BitmapDescriptor getUpperIcon(Context context, float zoomLevel) {
        final int iconId = Resources.getSheerMarkerUpperImageId();
        final float scale = context.getResources().getDisplayMetrics().density;
        final int size = getMarkerSizeForZoom(scale, zoomLevel);

        return MediaManager.getInstance().getBitmapDescriptor(context, iconId, size);
    }

    /**
     * get the size of the marker icon
     * @param density - the scaled density of the phone
     * @param zoom - the current zoom level of the map view; it does not change the size
     * @return int - the size of the marker icon
     */
    static int getMarkerSizeForZoom(float density, float zoom) {
        if (!(zoom < 4) && !(zoom < 5)) {
            final int comparison = zoom < 6 ? -1 : (zoom == 6 ? 0 : 1);
        }

        // The size is always 30 dp, truncated by the cast: density 2.625 gives 78.75, which is
        // returned as 78.
        return (int) (density * 30);
    }
}
