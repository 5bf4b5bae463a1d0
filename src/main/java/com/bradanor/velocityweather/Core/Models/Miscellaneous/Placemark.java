/*
 * A named place from the geocoding reports: a city with its state or province, country and
 * coordinate. fullName is the place's complete display name and rank its size class (larger is
 * more prominent). State and country may be missing.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

public final class Placemark extends APIModel {
    /**
     * A state or province: its name ("Texas") and short code ("TX").
     */
    public static final class State {
        @Nullable
        private final String name;
        @Nullable
        private final String shortName;

        public State(@Nullable String name, @Nullable String shortName) {
            this.name = name;
            this.shortName = shortName;
        }

        @Nullable
        public String getName() {
            return name;
        }

        @Nullable
        public String getShortName() {
            return shortName;
        }

        /**
         * The name, or the short name when there is no name.
         */
        @Override
        public String toString() {
            return name != null ? name : String.valueOf(shortName);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof State)) return false;
            State state = (State) o;
            return Objects.equals(name, state.name) && Objects.equals(shortName, state.shortName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, shortName);
        }
    }

    @NonNull
    public final LatLng coordinate;
    @NonNull
    public final String city;
    @Nullable
    public final State state;
    @Nullable
    public final String country;
    @NonNull
    public final String fullName;
    public final int rank;

    public Placemark(@NonNull LatLng coordinate, @NonNull String city, @Nullable State state,
                     @Nullable String country, @NonNull String fullName, int rank) {
        this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        this.city = Preconditions.checkNotNull(city, "city cannot be null");
        this.state = state;
        this.country = country;
        this.fullName = Preconditions.checkNotNull(fullName, "fullName cannot be null");
        this.rank = rank;
    }

    @Override
    public String toString() {
        return fullName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Placemark that = (Placemark) o;
        return rank == that.rank && coordinate.equals(that.coordinate) && city.equals(that.city)
                && Objects.equals(state, that.state) && Objects.equals(country, that.country)
                && fullName.equals(that.fullName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(coordinate, city, state, country, fullName, rank);
    }
}
