/*
 * Converts between the Google Maps LatLng the SDK's models and requests use and the Mapbox LatLng
 * the map uses. Zoom levels are kept on one scale: the app stores and restores them in the same
 * preference for both maps, so a zoom passes through, as the float both maps' camera calls take.
 */
package com.bradanor.velocityweather.Mapbox;

public final class MbUtil {

    private MbUtil() {
    }

    public static com.google.android.gms.maps.model.LatLng toGm(com.mapbox.mapboxsdk.geometry.LatLng latLng) {
        return new com.google.android.gms.maps.model.LatLng(latLng.getLatitude(), latLng.getLongitude());
    }

    public static com.mapbox.mapboxsdk.geometry.LatLng fromGm(com.google.android.gms.maps.model.LatLng latLng) {
        return new com.mapbox.mapboxsdk.geometry.LatLng(latLng.latitude, latLng.longitude);
    }

    public static float fromGm(double zoom) {
        return (float) zoom;
    }
}
