/*
 * Holds one immutable aviation advisory record: its type, region, validity window, raw text,
 * altitudes, hazard kind and severity, movement and geometry. Callers start with builder(type),
 * chain the setters for whatever fields the source supplies, then call build(), which hands the
 * builder to the package-private constructor to copy every value into final fields. Integer
 * constants are grouped under the AirSigMetType, HazardType, HazardSeverity and GeometryType annotations,
 * and integer fields never set on the builder hold NO_DATA. equals and hashCode cover all sixteen
 * fields, so records compare by value.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.List;

/**
 * An Air SigMet.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class AirSigMet extends APIModel {

    // The builder uses this as the default for hazardType, hazardSeverity and geometryType, so an
    // unset field reads -1 rather than a real constant such as 0.
    @SuppressWarnings("unused")
    public static final int NO_DATA = -1;

    // Values for the AirSigMetType annotation, one of which must be passed to builder(type) or the Builder
    // constructor.
    public static final int AIRMET = 0;

    public static final int SIGMET = 1;

    public static final int OUTLOOK = 2;

    // Source retention means this marker is dropped at compile time and no check happens at
    // runtime, so any int can reach the type field.
    @Retention(RetentionPolicy.SOURCE)
    public @interface AirSigMetType {}

    // Values for HazardType start here; the numbers are not in declaration order, so compare
    // against the constants rather than relying on position.
    @SuppressWarnings("unused")
    public static final int NONE = 0;

    @SuppressWarnings("unused")
    public static final int IFR = 1;

    @SuppressWarnings("unused")
    public static final int MTN_OBSCN = 0;

    @SuppressWarnings("unused")
    public static final int TURB = 2;

    @SuppressWarnings("unused")
    public static final int ICE = 3;

    @SuppressWarnings("unused")
    public static final int ASH = 5;

    @SuppressWarnings("unused")
    public static final int DS = 6;

    @SuppressWarnings("unused")
    public static final int MTW = 7;

    @SuppressWarnings("unused")
    public static final int CONVECTIVE = 4;

    @SuppressWarnings("unused")
    public static final int RDOACT_CLD = 8;

    @SuppressWarnings("unused")
    public static final int SS = 9;

    @SuppressWarnings("unused")
    public static final int TC = 10;

    @SuppressWarnings("unused")
    public static final int TS = 11;

    @SuppressWarnings("unused")
    public static final int TSGR = 12;

    @SuppressWarnings("unused")
    public static final int UNKNOWN = 13;

    @Retention(RetentionPolicy.SOURCE)
    public @interface HazardType {}

    // Severity constants run from 1 to 4; an unset severity stays NO_DATA (-1).
    @SuppressWarnings("unused")
    public static final int LT_MOD = 1;

    @SuppressWarnings("unused")
    public static final int MOD = 2;

    @SuppressWarnings("unused")
    public static final int MOD_SEV = 3;

    @SuppressWarnings("unused")
    public static final int SEV = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface HazardSeverity {}

    // Geometry kinds for geometryType; an unset geometry stays NO_DATA (-1) instead of falling
    // back to POINT (0).
    @SuppressWarnings("unused")
    public static final int POINT = 0;

    @SuppressWarnings("unused")
    public static final int LINESTRING = 1;

    @SuppressWarnings("unused")
    public static final int POLYGON = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface GeometryType {}

    /**
     * The type of air sigmet.
     */
    @AirSigMetType
    public final int type;

    /**
     * The region ID.
     */
    public final String regionId;

    /**
     * The name of the region.
     */
    public final String regionName;

    /**
     * The ICAO ID.
     */
    public final String icaoId;

    /**
     * The time the sigmet becomes valid.
     */
    public final String validBegin;

    /**
     * The end time of the sigmet.
     */
    public final String validEnd;

    /**
     * The raw text of the sigmet.
     */
    public final String rawText;

    /**
     * The minimum altitude for the hazard.
     */
    public final DataValue altitudeMin;

    /**
     * The maximum altitude for the hazard.
     */
    public final DataValue altitudeMax;

    /**
     * The type of hazard.
     */
    @HazardType
    public final int hazardType;

    /**
     * The qualifier for the type of hazard.
     */
    public final String hazardQualifier;

    /**
     * The severity for the hazard.
     */
    @HazardSeverity
    public final int hazardSeverity;

    /**
     * The movement direction, if applicable.
     */
    public final DataValue movementDirection;

    /**
     * The movement speed, if applicable.
     */
    public final DataValue movementSpeed;

    /**
     * The geometry of the location/hazard.
     */
    @GeometryType
    public final int geometryType;

    /**
     * The coordinates for the area/hazard.
     */
    public final List<LatLng> geometryCoordinates;

    // Only the builder reaches this constructor because it is package-private; every field is
    // copied as is, with no validation or defaulting beyond the coordinates.
    AirSigMet(Builder builder) {
        type = builder.type;
        regionId = builder.regionId;
        regionName = builder.regionName;
        icaoId = builder.icaoId;
        validBegin = builder.validBegin;
        validEnd = builder.validEnd;
        rawText = builder.rawText;
        altitudeMin = builder.altitudeMin;
        altitudeMax = builder.altitudeMax;
        hazardType = builder.hazardType;
        hazardQualifier = builder.hazardQualifier;
        hazardSeverity = builder.hazardSeverity;
        movementDirection = builder.movementDirection;
        movementSpeed = builder.movementSpeed;
        geometryType = builder.geometryType;
        if (builder.geometryCoordinates != null) {
            // unmodifiableList is a read-only view, not a copy, so later changes to the list
            // passed to coordinates() still show through this field.
            geometryCoordinates = Collections.unmodifiableList(builder.geometryCoordinates);
        } else {
            // A builder that never received coordinates yields an empty list, so
            // geometryCoordinates is never null and callers can iterate without a check.
            geometryCoordinates = Collections.emptyList();
        }
    }

    /**
     * Get a builder for an AirSigMet.
     * @param type The type of AirSigMet.
     * @return The builder to use for building a AirSigMet.
     */
    public static Builder builder(@AirSigMetType int type) {
        // Equivalent to new Builder(type); the type is fixed here and cannot be changed later on
        // the builder.
        return new Builder(type);
    }

    /**
     * The builder for an air sig met.
     */
    public static final class Builder {
        /**
         * Final, so the advisory type is the one value every builder must supply up front.
         */
        @AirSigMetType private final int type;
        private String regionId;
        private String regionName;
        private String icaoId;
        private String validBegin;
        private String validEnd;
        private String rawText;
        private DataValue altitudeMin;
        private DataValue altitudeMax;
        /**
         * Starting at NO_DATA keeps an unset hazard apart from constants whose value is 0.
         */
        @HazardType private int hazardType = NO_DATA;
        private String hazardQualifier;
        @HazardSeverity private int hazardSeverity = NO_DATA;
        private DataValue movementDirection;
        private DataValue movementSpeed;
        @GeometryType private int geometryType = NO_DATA;
        private List<LatLng> geometryCoordinates;

        /**
         * Every other field starts null or NO_DATA until its setter runs.
         */
        public Builder(@AirSigMetType int type) { this.type = type; }

        public Builder altitudeMax(DataValue dataValue) {
            altitudeMax = dataValue;
            return this;
        }

        public Builder altitudeMin(DataValue dataValue) {
            altitudeMin = dataValue;
            return this;
        }

        /**
         * The builder can be reused: each call makes a new AirSigMet from the current values, and
         * all of them share the same coordinates list object.
         */
        public AirSigMet build() {
            return new AirSigMet(this);
        }

        /**
         * The list is stored by reference, not copied; passing null later gives an empty list in
         * the built object.
         */
        public Builder coordinates(List<LatLng> coordinates) {
            geometryCoordinates = coordinates;
            return this;
        }

        /**
         * Each setter overwrites the earlier value and returns this, so calls can be chained in
         * any order before build().
         */
        public Builder geometryType(@GeometryType int geometryType) {
            this.geometryType = geometryType;
            return this;
        }

        public Builder hazardQualifier(String qualifier) {
            hazardQualifier = qualifier;
            return this;
        }

        public Builder hazardSeverity(@HazardSeverity int severity) {
            hazardSeverity = severity;
            return this;
        }

        public Builder hazardType(@HazardType int hazardType) {
            this.hazardType = hazardType;
            return this;
        }

        public Builder icaoId(String id) {
            icaoId = id;
            return this;
        }

        public Builder movementDirection(DataValue dataValue) {
            movementDirection = dataValue;
            return this;
        }

        public Builder movementSpeed(DataValue dataValue) {
            movementSpeed = dataValue;
            return this;
        }

        public Builder rawText(String rawText) {
            this.rawText = rawText;
            return this;
        }

        public Builder regionId(String regionId) {
            this.regionId = regionId;
            return this;
        }

        public Builder regionName(String regionName) {
            this.regionName = regionName;
            return this;
        }

        public Builder validBegin(String validBegin) {
            this.validBegin = validBegin;
            return this;
        }

        public Builder validEnd(String validEnd) {
            this.validEnd = validEnd;
            return this;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Same instance is equal without checking fields.
        if (this == o) { return true; }
        // Requires the exact same runtime class; since AirSigMet is final, this also rejects a
        // null or a different type.
        if (o == null || getClass() != o.getClass()) { return false; }

        AirSigMet that = (AirSigMet) o;

        // The four int fields are checked first because they are cheap; the object fields that
        // follow are null-safe, so two nulls count as equal.
        if (type != that.type) { return false; }
        if (hazardType != that.hazardType) { return false; }
        if (hazardSeverity != that.hazardSeverity) { return false; }
        if (geometryType != that.geometryType) { return false; }
        if (regionId != null ? !regionId.equals(that.regionId) : that.regionId != null) { return false; }
        if (regionName != null ? !regionName.equals(that.regionName) : that.regionName != null) {
            return false;
        }
        if (icaoId != null ? !icaoId.equals(that.icaoId) : that.icaoId != null) { return false; }
        if (validBegin != null ? !validBegin.equals(that.validBegin) : that.validBegin != null) {
            return false;
        }
        if (validEnd != null ? !validEnd.equals(that.validEnd) : that.validEnd != null) {
            return false;
        }
        if (rawText != null ? !rawText.equals(that.rawText) : that.rawText != null) { return false; }
        if (altitudeMin != null ? !altitudeMin.equals(that.altitudeMin) : that.altitudeMin != null) {
            return false;
        }
        if (altitudeMax != null ? !altitudeMax.equals(that.altitudeMax) : that.altitudeMax != null) {
            return false;
        }
        if (hazardQualifier != null
            ? !hazardQualifier.equals(that.hazardQualifier)
            : that.hazardQualifier != null) {
            return false;
        }
        if (movementDirection != null ? !movementDirection
                                             .equals(that.movementDirection)
                                      : that.movementDirection != null) {
            return false;
        }
        if (movementSpeed != null ? !movementSpeed.equals(that.movementSpeed) : that.movementSpeed != null) {
            return false;
        }
        // The constructor never leaves this null, so in practice this is List.equals, which
        // compares sizes and then LatLng elements in order.
        return geometryCoordinates != null
               ? geometryCoordinates.equals(that.geometryCoordinates)
               : that.geometryCoordinates == null;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the same fields equals uses, so equal records get equal
        // hashes; ints overflow and wrap silently. Example: with type SIGMET (1) and a null
        // regionId, the second step gives 31 * 1 + 0 = 31.
        int result = type;
        result = 31 * result + (regionId != null ? regionId.hashCode() : 0);
        result = 31 * result + (regionName != null ? regionName.hashCode() : 0);
        result = 31 * result + (icaoId != null ? icaoId.hashCode() : 0);
        result = 31 * result + (validBegin != null ? validBegin.hashCode() : 0);
        result = 31 * result + (validEnd != null ? validEnd.hashCode() : 0);
        result = 31 * result + (rawText != null ? rawText.hashCode() : 0);
        result = 31 * result + (altitudeMin != null ? altitudeMin.hashCode() : 0);
        result = 31 * result + (altitudeMax != null ? altitudeMax.hashCode() : 0);
        // Int fields are added directly, so an unset NO_DATA contributes -1.
        result = 31 * result + hazardType;
        result = 31 * result + (hazardQualifier != null ? hazardQualifier.hashCode() : 0);
        result = 31 * result + hazardSeverity;
        result = 31 * result + (movementDirection != null ? movementDirection.hashCode() : 0);
        result = 31 * result + (movementSpeed != null ? movementSpeed.hashCode() : 0);
        result = 31 * result + geometryType;
        // Never null after construction, so this is the list's element-based hash.
        result = 31 * result + (geometryCoordinates != null ? geometryCoordinates.hashCode() : 0);
        return result;
    }
}
