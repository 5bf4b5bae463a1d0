/*
 * Immutable model of one local storm report: a required map coordinate and report type, plus
 * optional descriptive strings and an issue time. Instances are made only through the nested
 * Builder. The static builder method checks the two required values, chained setters fill in the
 * optional fields, and build copies everything into the final fields.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.Objects;

public final class LocalStormReport extends APIModel {
    @NonNull
    public final LatLng coordinate;
    @Nullable
    public final String source;
    @Nullable
    public final String magnitude;
    @NonNull
    public final String type;
    @Nullable
    public final String nwsOffice;
    @Nullable
    public final String text;
    @Nullable
    public final String county;
    @Nullable
    public final String city;
    @Nullable
    public final String state;
    @Nullable
    public final Date issueTime;

    /**
     * Mutable staging area for a report. Each setter overwrites its field and returns the same
     * builder, so calls chain in any order. Optional fields left unset stay null in the built
     * report.
     */
    public static final class Builder {
        private final LatLng coordinate;
        private final String type;

        private String source;
        private String magnitude;
        private String nwsOffice;
        private String text;
        private String county;
        private String city;
        private String state;
        private Date issueTime;

        /**
         * Package-private, so callers outside this package must go through
         * LocalStormReport.builder; a null coordinate or type fails here, before any report can
         * exist.
         */
        Builder(LatLng coordinate, String type) {
            this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
        }

        /**
         * Each call creates a new report from the builder's current field values, so one builder
         * can be changed and built again without affecting reports already built.
         */
        public LocalStormReport build(){
            return new LocalStormReport(this);
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder county(String county) {
            this.county = county;
            return this;
        }

        public Builder issueTime(Date issueTime) {
            this.issueTime = issueTime;
            return this;
        }

        public Builder magnitude(String magnitude) {
            this.magnitude = magnitude;
            return this;
        }

        public Builder nwsOffice(String nwsOffice) {
            this.nwsOffice = nwsOffice;
            return this;
        }

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public Builder state(String state) {
            this.state = state;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }
    }

    /**
     * Reads the builder's fields directly rather than through getters; the builder's constructor
     * has already enforced that coordinate and type are non-null.
     */
    LocalStormReport(Builder builder) {
        this.coordinate = builder.coordinate;
        this.source = builder.source;
        this.magnitude = builder.magnitude;
        this.type = builder.type;
        this.nwsOffice = builder.nwsOffice;
        this.text = builder.text;
        this.county = builder.county;
        this.city = builder.city;
        this.state = builder.state;
        this.issueTime = builder.issueTime;
    }

    /**
     * Only public entry point for creating a report; both arguments are required and are checked
     * in the Builder constructor.
     */
    public static Builder builder(@NonNull LatLng coordinate, @NonNull String type) {
        return new Builder(coordinate, type);
    }

    /**
     * Compares every field except issueTime, so two reports that differ only in issue time are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LocalStormReport that = (LocalStormReport) o;
        return Objects.equals(coordinate, that.coordinate) &&
                Objects.equals(source, that.source) &&
                Objects.equals(magnitude, that.magnitude) &&
                Objects.equals(type, that.type) &&
                Objects.equals(nwsOffice, that.nwsOffice) &&
                Objects.equals(text, that.text) &&
                Objects.equals(county, that.county) &&
                Objects.equals(city, that.city) &&
                Objects.equals(state, that.state);
    }

    /**
     * Hashes the same fields that equals compares, leaving out issueTime, which keeps equal
     * reports on equal hash codes.
     */
    @Override
    public int hashCode() {

        return Objects.hash(coordinate, source, magnitude, type, nwsOffice, text, county, city, state);
    }
}
