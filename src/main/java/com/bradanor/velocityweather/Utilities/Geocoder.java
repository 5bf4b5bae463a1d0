/*
 * Names a coordinate with the nearest cities of the geocoding API (reports/city/nearest). The
 * result arrives on the main thread: the places, nearest first, or onDataNotAvailable when the
 * request fails or finds none.
 */
package com.bradanor.velocityweather.Utilities;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.google.android.gms.maps.model.LatLng;

public final class Geocoder {
    public interface OnGeocodeCompletionCallback {
        void onComplete(@NonNull PlacemarkArray results);

        void onDataNotAvailable();
    }

    private Geocoder() {
    }

    public static void reverseGeocodeCoordinate(@NonNull LatLng coordinate, @NonNull OnGeocodeCompletionCallback callback) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        VelocityWeatherAPI.geocode().getCities(coordinate).executeAsync(new UIThreadAPICallback<PlacemarkArray>() {
            @Override
            public void onResponse(@NonNull PlacemarkArray response) {
                if (response.isEmpty()) callback.onDataNotAvailable();
                else callback.onComplete(response);
            }

            @Override
            public void onError(@NonNull Error error) {
                callback.onDataNotAvailable();
            }
        });
    }
}
