/*
 * Weather station model built through a Builder that takes the coordinate up front and lets id,
 * name, elevation and priority be set by chained calls. The Builder's constructor is the only
 * place coordinate is checked for null, and Station's constructor copies every builder field as
 * is, so id, name and elevation may be null. priority is 0 when never set.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

public final class Station extends APIModel {
    @Nullable
    public final String stationId, name;

    @Nullable
    public final DataValue elevation;

    @NonNull
    public final LatLng coordinate;

    public final int priority;

    /**
     * Package-private, so builder(coordinate) is the only path to an instance from outside the
     * package.
     */
    Station(Builder builder) {
        name = builder.name;
        stationId = builder.stationId;
        elevation = builder.elevation;
        priority = builder.priority;
        coordinate = builder.coordinate;
    }

    public static Builder builder(@NonNull LatLng coordinate) {
        return new Builder(coordinate);
    }

    public static final class Builder {
        private final LatLng coordinate;
        private String name, stationId;
        private DataValue elevation;
        private int priority;

        /**
         * Checking here fails at builder creation, before any other setter runs, rather than later
         * at build.
         */
        Builder(LatLng coordinate) {
            this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        }

        public Station build() {
            return new Station(this);
        }

        public Builder elevation(DataValue elevation) {
            this.elevation = elevation;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder stationId(String stationId) {
            this.stationId = stationId;
            return this;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Station station = (Station) o;
        // priority takes no part in equals or hashCode, so stations differing only in priority are
        // equal and share a hash.
        return Objects.equals(stationId, station.stationId) &&
                Objects.equals(coordinate, station.coordinate) &&
                Objects.equals(name, station.name) &&
                Objects.equals(elevation, station.elevation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(coordinate, name, elevation, stationId);
    }
}
