/*
 * The query parameters of an API request, kept in insertion order. toString joins them as
 * k=v&k=v with no encoding: callers encode a value themselves where it needs it (see
 * APIGeocode.getCities(List)). The region constructor sends the corners as w_lon, e_lon, n_lat
 * and s_lat, the keys the region endpoints read.
 */
package com.bradanor.velocityweather.Core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedHashMap;
import java.util.Map;

public class APIParameters {
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public APIParameters() {
    }

    public APIParameters(@NonNull String key, @NonNull String value) {
        put(key, value);
    }

    public APIParameters(@NonNull Map<String, String> parameters) {
        Preconditions.checkNotNull(parameters, "parameters cannot be null");
        this.parameters.putAll(parameters);
    }

    /**
     * The region between the north-west and south-east corners.
     */
    public APIParameters(@NonNull LatLng northWest, @NonNull LatLng southEast) {
        Preconditions.checkNotNull(northWest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southEast, "South-East coordinate cannot be null");
        put("w_lon", Double.toString(northWest.longitude));
        put("e_lon", Double.toString(southEast.longitude));
        put("n_lat", Double.toString(northWest.latitude));
        put("s_lat", Double.toString(southEast.latitude));
    }

    /**
     * Adds the parameter, replacing an earlier value of the same key in its place.
     */
    public void put(@NonNull String key, @NonNull String value) {
        Preconditions.checkNotEmpty(key, "key cannot be empty");
        Preconditions.checkNotNull(value, "value cannot be null");
        parameters.put(key, value);
    }

    public void put(@NonNull String key, int value) {
        put(key, String.valueOf(value));
    }

    @Nullable
    public String get(@NonNull String key) {
        return parameters.get(key);
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (builder.length() > 0) builder.append('&');
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }
}
