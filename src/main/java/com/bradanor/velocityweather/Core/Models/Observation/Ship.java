/*
 * Immutable model of one ship observation: a required coordinate, an optional issue time, and
 * optional measured quantities held as DataValue objects, plus a primitive pressure tendency. It
 * is built the same way as the other observation models, with a static builder that checks the
 * coordinate, chained setters and a build call that copies the fields.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.Objects;

public final class Ship extends APIModel {
    @Nullable
    public final Date issueTime;
    @NonNull
    public final LatLng coordinate;
    @Nullable public final DataValue pressure;
    @Nullable public final DataValue dewPoint;
    /**
     * Primitive rather than nullable, so a ship built without calling pressureTendency reports
     * 0.0, and a missing value cannot be told apart from a real zero.
     */
    public final double pressureTendency;
    @Nullable public final DataValue temperature;
    @Nullable public final DataValue windSpeed;
    @Nullable public final DataValue windDirection;
    @Nullable public final DataValue waveHeight;
    @Nullable public final DataValue waveDomPeriod;
    @Nullable public final DataValue waterTemperature;
    @Nullable public final DataValue visibility;

    /**
     * Chainable setters each overwrite one field and return this; any DataValue that is never set
     * stays null in the built Ship.
     */
    public static final class Builder {
        private final LatLng coordinate;
        private Date issueTime;
        private DataValue pressure;
        private DataValue dewPoint;
        private double pressureTendency;
        private DataValue temperature;
        private DataValue windSpeed;
        private DataValue windDirection;
        private DataValue waveHeight;
        private DataValue waveDomPeriod;
        private DataValue waterTemperature;
        private DataValue visibility;


        /**
         * Package-private, so Ship.builder is the only way in from outside the package; the null
         * check means every Ship carries a coordinate.
         */
        Builder(LatLng coordinate) {
            Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
            this.coordinate = coordinate;
        }

        /**
         * Builds a new Ship from the builder's current values on every call, so the builder can be
         * reused for another ship.
         */
        public Ship build(){
            return new Ship(this);
        }

        public Builder dewPoint(DataValue dewPoint) {
            this.dewPoint = dewPoint;
            return this;
        }

        public Builder issueTime(Date issueTime) {
            this.issueTime = issueTime;
            return this;
        }

        public Builder pressure(DataValue pressure) {
            this.pressure = pressure;
            return this;
        }

        public Builder pressureTendency(double pressureTendency) {
            this.pressureTendency = pressureTendency;
            return this;
        }

        public Builder temperature(DataValue temperature) {
            this.temperature = temperature;
            return this;
        }

        public Builder visibility(DataValue visibility) {
            this.visibility = visibility;
            return this;
        }

        public Builder waterTemperature(DataValue waterTemperature) {
            this.waterTemperature = waterTemperature;
            return this;
        }

        public Builder waveDomPeriod(DataValue waveDomPeriod) {
            this.waveDomPeriod = waveDomPeriod;
            return this;
        }

        public Builder waveHeight(DataValue waveHeight) {
            this.waveHeight = waveHeight;
            return this;
        }

        public Builder windDirection(DataValue windDirection) {
            this.windDirection = windDirection;
            return this;
        }

        public Builder windSpeed(DataValue windSpeed) {
            this.windSpeed = windSpeed;
            return this;
        }
    }

    /**
     * Copies each builder field as is; nothing is validated here because the builder constructor
     * already checked the coordinate.
     */
    Ship(Builder builder) {
        this.issueTime = builder.issueTime;
        this.coordinate = builder.coordinate;
        this.pressure = builder.pressure;
        this.dewPoint = builder.dewPoint;
        this.pressureTendency = builder.pressureTendency;
        this.temperature = builder.temperature;
        this.windSpeed = builder.windSpeed;
        this.windDirection = builder.windDirection;
        this.waveHeight = builder.waveHeight;
        this.waveDomPeriod = builder.waveDomPeriod;
        this.waterTemperature = builder.waterTemperature;
        this.visibility = builder.visibility;
    }

    /**
     * Public factory for the builder; coordinate is the only required value.
     */
    public static Builder builder(@NonNull LatLng coordinate) {
        return new Builder(coordinate);
    }

    /**
     * All fields, issueTime included, must match for two ships to be equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Ship ship = (Ship) o;
        // pressureTendency is boxed to Double for this comparison, so Double.equals rules apply:
        // NaN equals NaN, while 0.0 and -0.0 are not equal.
        return Objects.equals(coordinate, ship.coordinate) &&
                Objects.equals(issueTime, ship.issueTime) &&
                Objects.equals(pressure, ship.pressure) &&
                Objects.equals(pressureTendency, ship.pressureTendency) &&
                Objects.equals(dewPoint, ship.dewPoint) &&
                Objects.equals(temperature, ship.temperature) &&
                Objects.equals(windDirection, ship.windDirection) &&
                Objects.equals(windSpeed, ship.windSpeed) &&
                Objects.equals(waveHeight, ship.waveHeight) &&
                Objects.equals(waveDomPeriod, ship.waveDomPeriod) &&
                Objects.equals(waterTemperature, ship.waterTemperature) &&
                Objects.equals(visibility, ship.visibility);
    }

    /**
     * Leaves pressure out of the hash. The hash still agrees with equals, because ships that are
     * equal have equal values in every hashed field; ships that differ only in pressure simply
     * share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(coordinate,
                issueTime,
                pressureTendency,
                dewPoint,
                temperature,
                windDirection,
                windSpeed,
                waveHeight,
                waveDomPeriod,
                waterTemperature,
                visibility);
    }
}
