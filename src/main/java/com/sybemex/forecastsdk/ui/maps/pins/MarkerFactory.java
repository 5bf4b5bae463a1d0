/*
 * Turns a PlacePin into a Google Maps marker on a MetarPinsLayer, choosing a pin bitmap by the
 * pin's style and scaling it to screen density. Returns null instead of a marker when the layer or
 * the pin is missing.
 */
package com.sybemex.forecastsdk.ui.maps.pins;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradanor.velocityweather.Core.MediaManager;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.ui.maps.MetarPinsLayer;
import com.sybemex.forecastsdk.ui.maps.pins.interfaces.MarkerFactoryInterface;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MarkerFactory implements MarkerFactoryInterface {

    @Override
    public Marker createMarker(Context context, MetarPinsLayer containerMap, PlacePin pinToMake) {
        if (containerMap == null || pinToMake == null) {
            return null;
        }

        // Pin icon size in pixels
        int width = (int)(35 * context.getResources().getDisplayMetrics().density);

        // Choose pin icon
        Bitmap bm;
        // DEVICE_LOC is blue, TEMPORARY yellow, STANDARD and anything else red; a null style
        // throws NullPointerException from the switch, so style must be set first.
        switch (pinToMake.style) {
            case DEVICE_LOC:
                bm = MediaManager.getInstance().getBitmap(context, R.drawable.wxmap_pin_blue, width);
                break;
            case TEMPORARY:
                bm = MediaManager.getInstance().getBitmap(context, R.drawable.wxmap_pin_yellow, width);
                break;
            default:
                bm = MediaManager.getInstance().getBitmap(context, R.drawable.wxmap_pin_red, width);
                break;
        }

        // Create marker
        return containerMap.addMarker(new LatLng(pinToMake.loc.getLatitude(), pinToMake.loc.getLongitude()), bm);

    }
}
