/*
 * Holds one eruption advisory as an immutable value: advisory text and metadata, the volcano's
 * identity and position, and lists of observed and forecast areas, each made of raw text plus a
 * polygon of LatLng points. All three classes are built the same way. A caller sets values on a
 * mutable Builder, build() passes the builder to a private constructor, and that constructor
 * copies each value into a public final field. Null observation, forecast or polygon lists become
 * empty lists, so readers can iterate without null checks. VolcanicEruption, Observation and
 * Forecast define value equality with matching hash codes over all their fields.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Final, with only a private constructor, so Builder.build() is the only way to create an
 * instance; fields are read directly rather than through getters.
 */
public final class VolcanicEruption
        extends APIModel
{
    /**
     * Kept as text, so it is compared and hashed as a string; like every object field here it is
     * null when the builder never set it.
     */
    public final String advisoryNumber;
    public final String advisorySource;
    public final String advisoryAviationColorCode;
    public final String advisoryEruptionRawText;
    /**
     * Holds the very Date instance given to the builder, so mutating that Date afterwards changes
     * what equals and hashCode report for this object.
     */
    public final Date advisoryEruptionTime;
    public final String advisoryRemarks;
    public final String advisoryNext;
    public final String volcanoName;
    /**
     * Defaults to 0 when the builder's volcanoNumber setter is never called, so 0 cannot be told
     * apart from an unset value.
     */
    public final int volcanoNumber;
    public final String volcanoArea;
    public final LatLng volcanoCoordinate;
    public final DataValue volcanoSummitElevation;
    /**
     * Never null, because the constructor substitutes an empty list; forecasts follows the same
     * rule.
     */
    public final List<com.bradanor.velocityweather.Core.Models.Aviation.VolcanicEruption.Observation> observations;
    public final List<com.bradanor.velocityweather.Core.Models.Aviation.VolcanicEruption.Forecast> forecasts;

    /**
     * Each call returns a new Builder with every field unset: null for objects and 0 for
     * volcanoNumber.
     */
    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Reads the builder's current values at the moment build() runs; setters called on the builder
     * later do not reach models already built.
     */
    private VolcanicEruption(Builder builder)
    {
        advisoryNumber = builder.advisoryNumber;
        advisorySource = builder.advisorySource;
        advisoryAviationColorCode = builder.advisoryAviationColorCode;
        advisoryEruptionRawText = builder.advisoryEruptionRawText;
        advisoryEruptionTime = builder.advisoryEruptionTime;
        advisoryRemarks = builder.advisoryRemarks;
        advisoryNext = builder.advisoryNext;
        volcanoName = builder.volcanoName;
        volcanoNumber = builder.volcanoNumber;
        volcanoArea = builder.volcanoArea;
        volcanoCoordinate = builder.volcanoCoordinate;
        volcanoSummitElevation = builder.volcanoSummitElevation;
        // Collections.unmodifiableList wraps rather than copies, so add and remove are refused
        // through this field, but changes made to the list originally passed to the builder still
        // show through here.
        observations = builder.observations != null ? Collections.unmodifiableList(builder.observations) : Collections.emptyList();
        forecasts = builder.forecasts != null ? Collections.unmodifiableList(builder.forecasts) : Collections.emptyList();
    }

    /**
     * Two eruptions are equal only when they are the same class and all fourteen fields match;
     * object fields use null-safe equals, so two nulls count as a match.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this != obj) {
            // Because the class is final, this getClass comparison only rejects null and objects
            // of other types.
            if (obj != null && VolcanicEruption.class == obj.getClass()) {
                if (volcanoNumber != ((VolcanicEruption) (obj)).volcanoNumber) {
                    return false;
                }
                if (advisoryNumber != null ? !advisoryNumber.equals(((VolcanicEruption) (obj)).advisoryNumber) : ((VolcanicEruption) (obj)).advisoryNumber != null) {
                    return false;
                }
                if (advisorySource != null ? !advisorySource.equals(((VolcanicEruption) (obj)).advisorySource) : ((VolcanicEruption) (obj)).advisorySource != null) {
                    return false;
                }
                if (advisoryAviationColorCode != null ? !advisoryAviationColorCode.equals(((VolcanicEruption) (obj)).advisoryAviationColorCode) : ((VolcanicEruption) (obj)).advisoryAviationColorCode != null) {
                    return false;
                }
                if (advisoryEruptionRawText != null ? !advisoryEruptionRawText.equals(((VolcanicEruption) (obj)).advisoryEruptionRawText) : ((VolcanicEruption) (obj)).advisoryEruptionRawText != null) {
                    return false;
                }
                if (advisoryEruptionTime != null ? !advisoryEruptionTime.equals(((VolcanicEruption) (obj)).advisoryEruptionTime) : ((VolcanicEruption) (obj)).advisoryEruptionTime != null) {
                    return false;
                }
                if (advisoryRemarks != null ? !advisoryRemarks.equals(((VolcanicEruption) (obj)).advisoryRemarks) : ((VolcanicEruption) (obj)).advisoryRemarks != null) {
                    return false;
                }
                if (advisoryNext != null ? !advisoryNext.equals(((VolcanicEruption) (obj)).advisoryNext) : ((VolcanicEruption) (obj)).advisoryNext != null) {
                    return false;
                }
                if (volcanoName != null ? !volcanoName.equals(((VolcanicEruption) (obj)).volcanoName) : ((VolcanicEruption) (obj)).volcanoName != null) {
                    return false;
                }
                if (volcanoArea != null ? !volcanoArea.equals(((VolcanicEruption) (obj)).volcanoArea) : ((VolcanicEruption) (obj)).volcanoArea != null) {
                    return false;
                }
                if (volcanoCoordinate != null ? !volcanoCoordinate.equals(((VolcanicEruption) (obj)).volcanoCoordinate) : ((VolcanicEruption) (obj)).volcanoCoordinate != null) {
                    return false;
                }
                if (volcanoSummitElevation != null ? !volcanoSummitElevation.equals(((VolcanicEruption) (obj)).volcanoSummitElevation) : ((VolcanicEruption) (obj)).volcanoSummitElevation != null) {
                    return false;
                }
                // List equality compares elements pairwise in order, and both Observation and
                // Forecast elements compare by value.
                if (observations != null ? !observations.equals(((VolcanicEruption) (obj)).observations) : ((VolcanicEruption) (obj)).observations != null) {
                    return false;
                }
                // The last field decides the result directly: true when the forecasts lists are
                // equal or both null, false otherwise.
                if (forecasts != null)
                {
                    if (forecasts.equals(((VolcanicEruption) (obj)).forecasts))
                    {
                        return true;
                    }
                } else
                if (((VolcanicEruption) (obj)).forecasts == null)
                {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Combines the same fields that equals compares, multiplying by 31 at each step and using 0
     * for null, so equal objects always hash equally; int overflow simply wraps around.
     * Observation elements add their value hash codes.
     */
    @Override
    public int hashCode()
    {
        int result = advisoryNumber != null ? advisoryNumber.hashCode() : 0;
        result = result * 31 + (advisorySource != null ? advisorySource.hashCode() : 0);
        result = result * 31 + (advisoryAviationColorCode != null ? advisoryAviationColorCode.hashCode() : 0);
        result = result * 31 + (advisoryEruptionRawText != null ? advisoryEruptionRawText.hashCode() : 0);
        result = result * 31 + (advisoryEruptionTime != null ? advisoryEruptionTime.hashCode() : 0);
        result = result * 31 + (advisoryRemarks != null ? advisoryRemarks.hashCode() : 0);
        result = result * 31 + (advisoryNext != null ? advisoryNext.hashCode() : 0);
        result = result * 31 + (volcanoName != null ? volcanoName.hashCode() : 0);
        // The raw int value is added, which is 0 when it was never set.
        result = result * 31 + volcanoNumber;
        result = result * 31 + (volcanoArea != null ? volcanoArea.hashCode() : 0);
        result = result * 31 + (volcanoCoordinate != null ? volcanoCoordinate.hashCode() : 0);
        result = result * 31 + (volcanoSummitElevation != null ? volcanoSummitElevation.hashCode() : 0);
        result = result * 31 + (observations != null ? observations.hashCode() : 0);
        result = result * 31 + (forecasts != null ? forecasts.hashCode() : 0);
        return result;
    }

    /**
     * Mutable and unvalidated: each setter stores its argument and returns this for chaining, and
     * build() accepts any combination, including all fields unset.
     */
    public static final class Builder
    {

        private String advisoryNumber;
        private String advisorySource;
        private String advisoryAviationColorCode;
        private String advisoryEruptionRawText;
        private Date advisoryEruptionTime;
        private String advisoryRemarks;
        private String advisoryNext;
        private String volcanoName;
        private int volcanoNumber;
        private String volcanoArea;
        private LatLng volcanoCoordinate;
        private DataValue volcanoSummitElevation;
        private List<VolcanicEruption.Observation> observations;
        private List<VolcanicEruption.Forecast> forecasts;

        public Builder advisoryAviationColorCode(String s)
        {
            advisoryAviationColorCode = s;
            return this;
        }

        public Builder advisoryEruptionRawText(String s)
        {
            advisoryEruptionRawText = s;
            return this;
        }

        public Builder advisoryEruptionTime(Date date)
        {
            advisoryEruptionTime = date;
            return this;
        }

        public Builder advisoryNext(String s)
        {
            advisoryNext = s;
            return this;
        }

        public Builder advisoryNumber(String s)
        {
            advisoryNumber = s;
            return this;
        }

        public Builder advisoryRemarks(String s)
        {
            advisoryRemarks = s;
            return this;
        }

        public Builder advisorySource(String s)
        {
            advisorySource = s;
            return this;
        }

        /**
         * May be called repeatedly; each call makes a new model from the builder's current values,
         * and two models built from an unchanged builder are equal.
         */
        public VolcanicEruption build()
        {
            return new VolcanicEruption(this);
        }

        public Builder forecasts(List<VolcanicEruption.Forecast> list)
        {
            forecasts = list;
            return this;
        }

        public Builder observations(List<VolcanicEruption.Observation> list)
        {
            observations = list;
            return this;
        }

        public Builder volcanoArea(String s)
        {
            volcanoArea = s;
            return this;
        }

        public Builder volcanoCoordinate(LatLng latlng)
        {
            volcanoCoordinate = latlng;
            return this;
        }

        public Builder volcanoName(String s)
        {
            volcanoName = s;
            return this;
        }

        public Builder volcanoNumber(int i)
        {
            volcanoNumber = i;
            return this;
        }

        public Builder volcanoSummitElevation(DataValue datavalue)
        {
            volcanoSummitElevation = datavalue;
            return this;
        }

    }

    /**
     * Built the same way as the outer class, with equals and hashCode over issueTime, rawText and
     * polygon, so observations with the same values are equal.
     */
    public static final class Observation
    {

        /**
         * Stored as the string given to the builder, with no parsing into a Date, unlike
         * advisoryEruptionTime.
         */
        public final String issueTime;
        public final String rawText;
        public final List<LatLng> polygon;

        private Observation(Builder builder)
        {
            rawText = builder.rawText;
            issueTime = builder.issueTime;
            // A null polygon becomes an empty list, so this field is never null; a non-null list
            // is wrapped, not copied.
            if (builder.polygon != null)
            {
                polygon = Collections.unmodifiableList(builder.polygon);
                return;
            } else
            {
                polygon = Collections.emptyList();
                return;
            }
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj) {
                return true;
            }
            if (obj == null || Observation.class != obj.getClass()) {
                return false;
            }
            Observation other = (Observation) obj;
            return (issueTime != null ? issueTime.equals(other.issueTime) : other.issueTime == null)
                    && (rawText != null ? rawText.equals(other.rawText) : other.rawText == null)
                    && (polygon != null ? polygon.equals(other.polygon) : other.polygon == null);
        }

        @Override
        public int hashCode()
        {
            int result = issueTime != null ? issueTime.hashCode() : 0;
            result = result * 31 + (rawText != null ? rawText.hashCode() : 0);
            result = result * 31 + (polygon != null ? polygon.hashCode() : 0);
            return result;
        }

        public static Builder builder()
        {
            return new Builder();
        }

        /**
         * Declares no constructor, so its implicit public one lets code call new
         * Observation.Builder() directly as well as Observation.builder().
         */
        public static final class Builder
        {

            private String rawText;
            private String issueTime;
            private List<LatLng> polygon;

            public Observation build()
            {
                return new Observation(this);
            }

            public Builder issueTime(String s)
            {
                issueTime = s;
                return this;
            }

            public Builder polygon(List<LatLng> list)
            {
                polygon = list;
                return this;
            }

            public Builder rawText(String s)
            {
                rawText = s;
                return this;
            }

        }

    }


    /**
     * Value type whose equals and hashCode cover rawText, validTime and polygon, so forecasts with
     * the same text, time and points count as equal in the outer eruption's forecasts comparison.
     */
    public static final class Forecast
    {

        public final String rawText;
        /**
         * Kept as the raw string from the builder; nothing here parses or checks it.
         */
        public final String validTime;
        public final java.util.List<LatLng> polygon;

        public static Builder builder()
        {
            return new Builder();
        }

        private Forecast(Builder builder)
        {
            rawText = builder.rawText;
            validTime = builder.validTime;
            if (builder.polygon != null)
            {
                polygon = Collections.unmodifiableList(builder.polygon);
                return;
            } else
            {
                polygon = Collections.emptyList();
                return;
            }
        }

        /**
         * Checks rawText, then validTime, and then lets the polygon comparison decide; List.equals
         * compares the LatLng points pairwise in order, so the same points in a different order do
         * not match.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this != obj) {
                if (obj != null && Forecast.class == obj.getClass()) {
                    if (rawText != null ? !rawText.equals(((Forecast) (obj)).rawText) : ((Forecast) (obj)).rawText != null) {
                        return false;
                    }
                    if (validTime != null ? !validTime.equals(((Forecast) (obj)).validTime) : ((Forecast) (obj)).validTime != null) {
                        return false;
                    }
                    if (polygon != null)
                    {
                        if (polygon.equals(((Forecast) (obj)).polygon))
                        {
                            return true;
                        }
                    } else
                    if (((Forecast) (obj)).polygon == null)
                    {
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return true;
        }

        /**
         * i, j and k are the hashes of rawText, validTime and polygon, each 0 when null, combined
         * as (i*31 + j)*31 + k. For example, hashes 1, 2 and 3 give (1*31 + 2)*31 + 3 = 33*31 + 3
         * = 1026. An empty polygon adds the empty list's hash, which is 1.
         */
        @Override
        public int hashCode()
        {
            int i;
            int j;
            int k;
            if (rawText != null)
            {
                i = rawText.hashCode();
            } else
            {
                i = 0;
            }
            if (validTime != null)
            {
                j = validTime.hashCode();
            } else
            {
                j = 0;
            }
            if (polygon != null)
            {
                k = polygon.hashCode();
            } else
            {
                k = 0;
            }
            return (i * 31 + j) * 31 + k;
        }

        public static final class Builder
        {

            private String rawText;
            private String validTime;
            private List<LatLng> polygon;

            public Forecast build()
            {
                return new Forecast(this);
            }

            public Builder polygon(List<LatLng> list)
            {
                polygon = list;
                return this;
            }

            public Builder rawText(String s)
            {
                rawText = s;
                return this;
            }

            public Builder validTime(String s)
            {
                validTime = s;
                return this;
            }

            /**
             * Private, so Forecast.builder() is the only way to get one.
             */
            private Builder()
            {
            }

        }

    }

}
