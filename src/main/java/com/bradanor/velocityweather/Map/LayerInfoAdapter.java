package com.bradanor.velocityweather.Map;

import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Actions with marker info window.
 */
public interface LayerInfoAdapter {

    /**
     * If the display of custom contents for the marker's info window is required, the method should return an View with the rendering of the contents.
     *
     * @param marker Specifies the user clicked marker for which an info window is needed.
     * @return layer in which a view containing the marker's info will be placed.
     */
    /**
     * Will be shown when a marker is selected, unless this method returns null.*/
    View getInfoContents(Marker marker);

    /**
     * If the default frame of the info window should not be rendered and instead only the inner contents should be used, the method should return null.
     *
     * @param marker Specifies the user clicked marker for which an info window is needed.
     * @return Will be shown when a marker is selected, unless this method returns null.
     */
    View getInfoWindow(Marker marker);
}
