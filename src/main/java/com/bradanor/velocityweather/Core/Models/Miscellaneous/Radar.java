/*
 * Radar site model pairing a map coordinate with an identifier string, each rejected when null by
 * the constructor through Preconditions. Two radars are equal when both identifier and coordinate
 * match.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

public final class Radar extends APIModel {
    @NonNull
    public final LatLng coordinate;

    @NonNull
    public final String identifier;

    public Radar(@NonNull LatLng coordinate, @NonNull String identifier) {
        this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        this.identifier = Preconditions.checkNotNull(identifier, "identifier cannot be null");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Radar radar = (Radar) o;
        return Objects.equals(identifier, radar.identifier) &&
                Objects.equals(coordinate, radar.coordinate);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal radars always share a hash
        // even though the argument order differs.
        return Objects.hash(coordinate, identifier);
    }
}
