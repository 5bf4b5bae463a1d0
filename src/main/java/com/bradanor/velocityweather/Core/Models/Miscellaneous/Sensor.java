/*
 * Sensor site model with a required coordinate and identifier, both checked for null at
 * construction, plus a public mutable priority that defaults to 0. Equality and hashing include
 * priority, so changing it alters both.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

public final class Sensor extends APIModel {
    @NonNull
    public final LatLng coordinate;

    @NonNull
    public final String identifier;

    /**
     * Because priority feeds hashCode, change it only while the sensor is not held as a key in a
     * hash-based set or map, or later lookups will miss it.
     */
    public int priority;

    public Sensor(@NonNull LatLng coordinate, @NonNull String identifier) {
        this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        this.identifier = Preconditions.checkNotNull(identifier, "identifier cannot be null");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Sensor sensor = (Sensor) o;
        return Objects.equals(identifier, sensor.identifier) &&
                Objects.equals(coordinate, sensor.coordinate) &&
                Objects.equals(priority, sensor.priority);
    }

    @Override
    public int hashCode() {
        return Objects.hash(coordinate, identifier, priority);
    }
}
