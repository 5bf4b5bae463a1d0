/*
 * Holds one aviation forecast report (TAF) as a tree of value objects. The top-level TAF carries
 * identity, location, times and raw text, plus a list of Forecast periods. Each Forecast in turn
 * holds lists of SkyCondition, IcingCondition and TurbulenceCondition entries. Every model class
 * is created through its own nested Builder: callers chain setters, then call build(), and the
 * constructor copies the builder's fields into public final fields. Lists given to a builder are
 * wrapped read-only rather than copied, and a null list becomes an empty one, so readers never
 * meet a null list. Each model class defines equals and hashCode over all of its fields, so whole
 * forecast trees compare by value.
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
 * Instances come only from builder(coordinate, identifier), because the constructor is
 * package-private. Every field other than identifier, coordinate and forecasts stays null when its
 * setter is never called.
 */
@SuppressWarnings("unused")
public final class TAF extends APIModel {

    public final String identifier;
    public final LatLng coordinate;
    public final DataValue elevation;
    public final String remarks;
    public final String rawText;
    public final String bulletinTime;
    public final String issueTime;
    public final String validBegin;
    public final String validEnd;
    /**
     * Never null after construction: the constructor substitutes an empty list, so callers can
     * iterate without a null check.
     */
    public final List<Forecast> forecasts;

    /**
     * Reads the builder's fields at the moment build() runs, so one builder can produce several
     * TAF objects if setters are called between builds.
     */
    TAF(Builder builder) {

        identifier = builder.identifier;
        coordinate = builder.coordinate;
        elevation = builder.elevation;
        remarks = builder.remarks;
        rawText = builder.rawText;
        bulletinTime = builder.bulletinTime;
        issueTime = builder.issueTime;
        validBegin = builder.validBegin;
        validEnd = builder.validEnd;
        // unmodifiableList returns a read-only view backed by the caller's list, not a copy, so
        // elements added to that list later still show up through this field.
        forecasts = null == builder.forecasts
                ? Collections.<Forecast>emptyList() : Collections.unmodifiableList(builder.forecasts);
    }

    /**
     * Takes the coordinate first and the identifier second. Neither argument is checked for null;
     * equals and hashCode tolerate a null in either field.
     */
    public static Builder builder(LatLng coordinate, String identifier) {

        return new Builder(coordinate, identifier);
    }

    /**
     * Value equality over all ten fields. The getClass test rejects null and any other type before
     * the cast.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;

        final TAF taf = (TAF) o;

        // Each term is true when both values are null, and otherwise delegates to the field's
        // equals. Forecasts are compared element by element through Forecast.equals. A TAF built
        // with forecasts(null) therefore equals one built with an empty ArrayList, since both hold
        // empty lists.
        return (null != identifier ? identifier.equals(taf.identifier) : taf.identifier == null)
                && (null != coordinate ? coordinate.equals(taf.coordinate) : taf.coordinate == null)
                && (null != elevation ? elevation.equals(taf.elevation) : taf.elevation == null)
                && (null != remarks ? remarks.equals(taf.remarks) : taf.remarks == null)
                && (null != rawText ? rawText.equals(taf.rawText) : taf.rawText == null)
                && (null != bulletinTime ? bulletinTime.equals(taf.bulletinTime) : taf.bulletinTime == null)
                && (null != issueTime ? issueTime.equals(taf.issueTime) : taf.issueTime == null)
                && (null != validBegin ? validBegin.equals(taf.validBegin) : taf.validBegin == null)
                && (null != validEnd ? validEnd.equals(taf.validEnd) : taf.validEnd == null)
                && (null != forecasts ? forecasts.equals(taf.forecasts) : taf.forecasts == null);

    }

    @Override
    public int hashCode() {

        // Folds the same ten fields as equals, multiplying the running value by 31 before adding
        // each hash and using 0 for null. Equal TAFs therefore hash alike. If only identifier
        // (hash h) is set, the nine later steps give h times 31 to the ninth power plus 1, because
        // the empty forecasts list hashes to 1. Int overflow simply wraps.
        int result = null != identifier ? identifier.hashCode() : 0;
        result = 31 * result + (null != coordinate ? coordinate.hashCode() : 0);
        result = 31 * result + (null != elevation ? elevation.hashCode() : 0);
        result = 31 * result + (null != remarks ? remarks.hashCode() : 0);
        result = 31 * result + (null != rawText ? rawText.hashCode() : 0);
        result = 31 * result + (null != bulletinTime ? bulletinTime.hashCode() : 0);
        result = 31 * result + (null != issueTime ? issueTime.hashCode() : 0);
        result = 31 * result + (null != validBegin ? validBegin.hashCode() : 0);
        result = 31 * result + (null != validEnd ? validEnd.hashCode() : 0);
        result = 31 * result + (null != forecasts ? forecasts.hashCode() : 0);
        return result;
    }

    // region [Classes]

    public static final class Forecast {

        /**
         * Codes stored in changeIndicatorValue. NO_DATA (-1) is what the builder holds until
         * changeIndicatorValue is called, and the other four codes run from 0 to 3.
         */
        public final static int NO_DATA = -1;
        public final static int TEMPORARY = 0;
        public final static int BECOMING = 1;
        public final static int FROM = 2;
        public final static int PROBABILITY = 3;

        public final int changeIndicatorValue;
        public final DataValue windSpeed;
        public final DataValue windDirection;
        /**
         * A primitive float, unlike the DataValue wind fields, so it has no null state and reads 0
         * when the builder's setter is never called.
         */
        public final float windGust;
        public final DataValue windShear;
        public final DataValue windShearHeight;
        public final DataValue windShearDirection;
        public final DataValue visibility;
        public final DataValue temperatureSurface;
        public final DataValue temperatureMin;
        public final DataValue temperatureMax;
        public final DataValue altimeter;
        public final List<SkyCondition> skyConditions;
        public final List<IcingCondition> icingConditions;
        public final List<TurbulenceCondition> turbulenceConditions;
        public final String temperatureTime;
        public final String validBegin;
        public final String validEnd;
        public final String undecodedRawText;
        public final String weatherEncoded;
        public final String weatherDecoded;
        public final String changeIndicatorTime;
        public final DataValue changeIndicatorProbability;
        /**
         * Defaults to 0 from the builder, not to NO_DATA, since the builder gives this field no
         * initial value.
         */
        public final int flightCategory;

        /**
         * Copies the builder's current values. As in TAF, the three condition lists are wrapped as
         * read-only views of the builder's lists, and null lists become empty ones.
         */
        Forecast(Builder builder) {

            undecodedRawText = builder.undecodedRawText;
            weatherEncoded = builder.weatherEncoded;
            weatherDecoded = builder.weatherDecoded;
            changeIndicatorValue = builder.changeIndicatorValue;
            changeIndicatorTime = builder.changeIndicatorTime;
            changeIndicatorProbability = builder.changeIndicatorProbability;
            windSpeed = builder.windSpeed;
            windDirection = builder.windDirection;
            windGust = builder.windGust;
            windShear = builder.windShear;
            windShearHeight = builder.windShearHeight;
            windShearDirection = builder.windShearDirection;
            visibility = builder.visibility;
            temperatureTime = builder.temperatureTime;
            temperatureSurface = builder.temperatureSurface;
            temperatureMin = builder.temperatureMin;
            temperatureMax = builder.temperatureMax;
            altimeter = builder.altimeter;
            validBegin = builder.validBegin;
            validEnd = builder.validEnd;
            flightCategory = builder.flightCategory;
            // After these three assignments none of the condition lists is null, which is why
            // readers and equals can treat an unset list and an empty one alike.
            skyConditions = null == builder.skyConditions
                    ? Collections.<SkyCondition>emptyList() : Collections.unmodifiableList(builder.skyConditions);
            icingConditions = null == builder.icingConditions
                    ? Collections.<IcingCondition>emptyList() : Collections.unmodifiableList(builder.icingConditions);
            turbulenceConditions = null == builder.turbulenceConditions
                    ? Collections.<TurbulenceCondition>emptyList() : Collections.unmodifiableList(builder.turbulenceConditions);
        }

        public static Builder builder() {

            return new Builder();
        }

        /**
         * Compares all 24 fields, starting with the three primitives and then the condition lists
         * element by element.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (null == o || getClass() != o.getClass()) return false;

            final Forecast forecast = (Forecast) o;

            // Float.compare is used for windGust, so two NaN gusts count as equal while 0.0f and
            // -0.0f count as different.
            return changeIndicatorValue == forecast.changeIndicatorValue
                    && Float.compare(forecast.windGust, windGust) == 0
                    && flightCategory == forecast.flightCategory
                    && (null != skyConditions ? skyConditions.equals(forecast.skyConditions) : forecast.skyConditions == null)
                    && (null != icingConditions ? icingConditions.equals(forecast.icingConditions) : forecast.icingConditions == null)
                    && (null != turbulenceConditions ? turbulenceConditions.equals(forecast.turbulenceConditions) : forecast.turbulenceConditions == null)
                    && (null != undecodedRawText ? undecodedRawText.equals(forecast.undecodedRawText) : forecast.undecodedRawText == null)
                    && (null != weatherEncoded ? weatherEncoded.equals(forecast.weatherEncoded) : forecast.weatherEncoded == null)
                    && (null != weatherDecoded ? weatherDecoded.equals(forecast.weatherDecoded) : forecast.weatherDecoded == null)
                    && (null != changeIndicatorTime ? changeIndicatorTime.equals(forecast.changeIndicatorTime) : forecast.changeIndicatorTime == null)
                    && (null != changeIndicatorProbability ? changeIndicatorProbability.equals(forecast.changeIndicatorProbability) : forecast.changeIndicatorProbability == null)
                    && (null != windSpeed ? windSpeed.equals(forecast.windSpeed) : forecast.windSpeed == null)
                    && (null != windDirection ? windDirection.equals(forecast.windDirection) : forecast.windDirection == null)
                    && (null != windShear ? windShear.equals(forecast.windShear) : forecast.windShear == null)
                    && (null != windShearHeight ? windShearHeight.equals(forecast.windShearHeight) : forecast.windShearHeight == null)
                    && (null != windShearDirection ? windShearDirection.equals(forecast.windShearDirection) : forecast.windShearDirection == null)
                    && (null != visibility ? visibility.equals(forecast.visibility) : forecast.visibility == null)
                    && (null != temperatureTime ? temperatureTime.equals(forecast.temperatureTime) : forecast.temperatureTime == null)
                    && (null != temperatureSurface ? temperatureSurface.equals(forecast.temperatureSurface) : forecast.temperatureSurface == null)
                    && (null != temperatureMin ? temperatureMin.equals(forecast.temperatureMin) : forecast.temperatureMin == null)
                    && (null != temperatureMax ? temperatureMax.equals(forecast.temperatureMax) : forecast.temperatureMax == null)
                    && (null != altimeter ? altimeter.equals(forecast.altimeter) : forecast.altimeter == null)
                    && (null != validBegin ? validBegin.equals(forecast.validBegin) : forecast.validBegin == null)
                    && (null != validEnd ? validEnd.equals(forecast.validEnd) : forecast.validEnd == null);

        }

        @Override
        public int hashCode() {

            // Starts from skyConditions and follows a different order from equals, but covers the
            // same 24 fields, so equal forecasts still hash alike.
            int result = null != skyConditions ? skyConditions.hashCode() : 0;
            result = 31 * result + (null != icingConditions ? icingConditions.hashCode() : 0);
            result = 31 * result + (null != turbulenceConditions ? turbulenceConditions.hashCode() : 0);
            result = 31 * result + (null != undecodedRawText ? undecodedRawText.hashCode() : 0);
            result = 31 * result + (null != weatherEncoded ? weatherEncoded.hashCode() : 0);
            result = 31 * result + (null != weatherDecoded ? weatherDecoded.hashCode() : 0);
            result = 31 * result + changeIndicatorValue;
            result = 31 * result + (null != changeIndicatorTime ? changeIndicatorTime.hashCode() : 0);
            result = 31 * result + (null != changeIndicatorProbability ? changeIndicatorProbability.hashCode() : 0);
            result = 31 * result + (null != windSpeed ? windSpeed.hashCode() : 0);
            result = 31 * result + (null != windDirection ? windDirection.hashCode() : 0);
            // floatToIntBits is used only for a non-zero gust. Because -0.0f != +0.0f is false,
            // both zeros hash to 0; that is still consistent, since unequal objects may share a
            // hash. NaN is not equal to 0, so it goes through floatToIntBits, which gives every
            // NaN the same bits, matching Float.compare treating NaNs as equal.
            result = 31 * result + (windGust != +0.0f ? Float.floatToIntBits(windGust) : 0);
            result = 31 * result + (null != windShear ? windShear.hashCode() : 0);
            result = 31 * result + (null != windShearHeight ? windShearHeight.hashCode() : 0);
            result = 31 * result + (null != windShearDirection ? windShearDirection.hashCode() : 0);
            result = 31 * result + (null != visibility ? visibility.hashCode() : 0);
            result = 31 * result + (null != temperatureTime ? temperatureTime.hashCode() : 0);
            result = 31 * result + (null != temperatureSurface ? temperatureSurface.hashCode() : 0);
            result = 31 * result + (null != temperatureMin ? temperatureMin.hashCode() : 0);
            result = 31 * result + (null != temperatureMax ? temperatureMax.hashCode() : 0);
            result = 31 * result + (null != altimeter ? altimeter.hashCode() : 0);
            result = 31 * result + (null != validBegin ? validBegin.hashCode() : 0);
            result = 31 * result + (null != validEnd ? validEnd.hashCode() : 0);
            result = 31 * result + flightCategory;
            return result;
        }

        /**
         * A marker for changeIndicatorValue arguments. Source retention drops it at compile time,
         * and it lists no allowed values, so any int is accepted.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ChangeIndicator {

        }

        /**
         * One sky condition entry: a sky cover code, a base value and a cloud type code, each set
         * through its Builder.
         */
        public static final class SkyCondition {

            /**
             * Two code groups share this class: CB, CU and TCU (0 to 2) for cloudType, and NSC
             * through OVX (0 to 7) for skyCover. Values repeat across the groups; for example, CU
             * and SKC are both 1. An int therefore has meaning only together with the field it is
             * stored in. NO_DATA (-1) lies outside both ranges.
             */
            public final static int NO_DATA = -1;
            public final static int CB = 0;
            public final static int CU = 1;
            public final static int TCU = 2;
            public static final int SKC = 1;
            public static final int NSC = 0;
            public static final int CLR = 2;
            public static final int FEW = 3;
            public static final int SCT = 4;
            public static final int BKN = 5;
            public static final int OVC = 6;
            public static final int OVX = 7;

            // Sky cover
            public final int skyCover;
            public final DataValue base;
            // Cloud type
            public final int cloudType;

            SkyCondition(Builder builder) {

                skyCover = builder.skyCover;
                base = builder.base;
                cloudType = builder.cloudType;
            }

            public static Builder builder() {

                return new Builder();
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (null == o || getClass() != o.getClass()) return false;

                final SkyCondition condition = (SkyCondition) o;

                // Equal when both codes match and the bases are both null or equal by
                // DataValue.equals.
                return skyCover == condition.skyCover
                        && cloudType == condition.cloudType
                        && (null != base ? base.equals(condition.base) : condition.base == null);

            }

            @Override
            public int hashCode() {

                // Worked case: skyCover BKN (5), null base and cloudType NO_DATA (-1) give 5, then
                // 31*5+0 = 155, then 31*155-1 = 4804.
                int result = skyCover;
                result = 31 * result + (null != base ? base.hashCode() : 0);
                result = 31 * result + cloudType;
                return result;
            }

            /**
             * Source-only marker for skyCover values; it carries no list of allowed codes, so
             * nothing checks the int at compile or run time.
             */
            @Retention(RetentionPolicy.SOURCE)
            public @interface SkyCover {

            }

            /**
             * Source-only marker for cloudType values, with the same lack of checking as SkyCover.
             */
            @Retention(RetentionPolicy.SOURCE)
            public @interface CloudType {

            }

            /**
             * Both codes start at NO_DATA, so a condition built without setting them reads -1,
             * which differs from NSC and CB, both 0.
             */
            public final static class Builder {

                @SkyCover
                private int skyCover = NO_DATA;
                private DataValue base;
                @CloudType
                private int cloudType = NO_DATA;

                public Builder skyCover(@SkyCover int skyCover) {
                    this.skyCover = skyCover;
                    return this;
                }

                public Builder base(DataValue base) {
                    this.base = base;
                    return this;
                }

                public Builder cloudType(@CloudType int cloudType) {
                    this.cloudType = cloudType;
                    return this;
                }

                public SkyCondition build() {

                    return new SkyCondition(this);
                }
            }
        }

        /**
         * One icing entry: an intensity plus a minimum and maximum altitude. The intensity has no
         * named codes or NO_DATA default, so an unset intensity reads 0.
         */
        public static final class IcingCondition {

            public final int intensity;
            public final DataValue altitudeMin;
            public final DataValue altitudeMax;

            IcingCondition(Builder builder) {

                intensity = builder.intensity;
                altitudeMin = builder.altitudeMin;
                altitudeMax = builder.altitudeMax;
            }

            public static Builder builder() {
                return new Builder();
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (null == o || getClass() != o.getClass()) return false;

                final IcingCondition condition = (IcingCondition) o;

                // Compares the int intensity directly, then each altitude null-safely through
                // DataValue.equals.
                return intensity == condition.intensity
                        && (null != altitudeMin ? altitudeMin.equals(condition.altitudeMin) : condition.altitudeMin == null)
                        && (null != altitudeMax ? altitudeMax.equals(condition.altitudeMax) : condition.altitudeMax == null);

            }

            @Override
            public int hashCode() {

                // Same 31-multiplier fold as the other model classes over the three fields equals
                // uses, with 0 for a null altitude.
                int result = intensity;
                result = 31 * result + (null != altitudeMin ? altitudeMin.hashCode() : 0);
                result = 31 * result + (null != altitudeMax ? altitudeMax.hashCode() : 0);
                return result;
            }

            @SuppressWarnings("unused")
            public final static class Builder {

                /**
                 * Starts at 0 because no initializer is given. Nothing here stops altitudeMin from
                 * exceeding altitudeMax; values are stored as passed.
                 */
                private int intensity;
                private DataValue altitudeMin;
                private DataValue altitudeMax;

                public Builder intensity(int intensity) {
                    this.intensity = intensity;
                    return this;
                }

                public Builder altitudeMin(DataValue altitudeMin) {
                    this.altitudeMin = altitudeMin;
                    return this;
                }

                public Builder altitudeMax(DataValue altitudeMax) {
                    this.altitudeMax = altitudeMax;
                    return this;
                }

                /**
                 * Each call creates a new IcingCondition from the builder's current values, so the
                 * builder can be reused.
                 */
                public IcingCondition build() {

                    return new IcingCondition(this);
                }
            }
        }

        /**
         * One turbulence entry. The intensity is kept as both an encoded and a decoded string, set
         * independently; nothing here derives one from the other, so they can disagree if a caller
         * sets only one.
         */
        public static final class TurbulenceCondition {

            public final String intensityEncoded;
            public final String intensityDecoded;
            public final DataValue altitudeMin;
            public final DataValue altitudeMax;

            TurbulenceCondition(Builder builder) {

                intensityEncoded = builder.intensityEncoded;
                intensityDecoded = builder.intensityDecoded;
                altitudeMin = builder.altitudeMin;
                altitudeMax = builder.altitudeMax;
            }

            public static Builder builder() {
                return new Builder();
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (null == o || getClass() != o.getClass()) return false;

                final TurbulenceCondition condition = (TurbulenceCondition) o;

                // Equal only when all four fields match null-safely, so two conditions with the
                // same encoded intensity but different decoded text are unequal.
                return (null != intensityEncoded ? intensityEncoded.equals(condition.intensityEncoded) : condition.intensityEncoded == null)
                        && (null != intensityDecoded ? intensityDecoded.equals(condition.intensityDecoded) : condition.intensityDecoded == null)
                        && (null != altitudeMin ? altitudeMin.equals(condition.altitudeMin) : condition.altitudeMin == null)
                        && (null != altitudeMax ? altitudeMax.equals(condition.altitudeMax) : condition.altitudeMax == null);

            }

            @Override
            public int hashCode() {

                // Folds the four fields in declaration order with the 31 multiplier, using 0 for
                // any null.
                int result = null != intensityEncoded ? intensityEncoded.hashCode() : 0;
                result = 31 * result + (null != intensityDecoded ? intensityDecoded.hashCode() : 0);
                result = 31 * result + (null != altitudeMin ? altitudeMin.hashCode() : 0);
                result = 31 * result + (null != altitudeMax ? altitudeMax.hashCode() : 0);
                return result;
            }

            @SuppressWarnings("unused")
            public static final class Builder {

                private String intensityEncoded;
                private String intensityDecoded;
                private DataValue altitudeMin;
                private DataValue altitudeMax;

                public Builder intensityEncoded(String intensityEncoded) {
                    this.intensityEncoded = intensityEncoded;
                    return this;
                }

                public Builder intensityDecoded(String intensityDecoded) {
                    this.intensityDecoded = intensityDecoded;
                    return this;
                }

                public Builder altitudeMin(DataValue altitudeMin) {
                    this.altitudeMin = altitudeMin;
                    return this;
                }

                public Builder altitudeMax(DataValue altitudeMax) {
                    this.altitudeMax = altitudeMax;
                    return this;
                }

                /**
                 * Returns a fresh TurbulenceCondition on each call, reading whatever the setters
                 * last stored.
                 */
                public TurbulenceCondition build() {

                    return new TurbulenceCondition(this);
                }
            }
        }

        /**
         * Reached through Forecast.builder(). Every setter stores its argument as given and
         * returns this for chaining, and unset fields keep Java defaults, except
         * changeIndicatorValue.
         */
        @SuppressWarnings("unused")
        public final static class Builder {

            private List<SkyCondition> skyConditions;
            private List<IcingCondition> icingConditions;
            private List<TurbulenceCondition> turbulenceConditions;
            private String undecodedRawText;
            private String weatherEncoded;
            private String weatherDecoded;
            /**
             * Starts at NO_DATA (-1) rather than 0, because 0 is the TEMPORARY code and would
             * otherwise be indistinguishable from an unset indicator.
             */
            private int changeIndicatorValue = NO_DATA;
            private String changeIndicatorTime;
            private DataValue changeIndicatorProbability;
            private DataValue windSpeed;
            private DataValue windDirection;
            /**
             * Starts at 0f, which hashCode folds in as 0, the same as an explicit -0.0f gust.
             */
            private float windGust;
            private DataValue windShear;
            private DataValue windShearHeight;
            private DataValue windShearDirection;
            private DataValue visibility;
            private String temperatureTime;
            private DataValue temperatureSurface;
            private DataValue temperatureMin;
            private DataValue temperatureMax;
            private DataValue altimeter;
            private String validBegin;
            private String validEnd;
            /**
             * Unlike changeIndicatorValue, this has no NO_DATA initializer, so an unset flight
             * category reads 0.
             */
            private int flightCategory;

            /**
             * Stored by reference; build() wraps it read-only without copying, so later changes to
             * this list are seen by every Forecast built from it.
             */
            public Builder skyConditions(List<SkyCondition> skyConditions) {
                this.skyConditions = skyConditions;
                return this;
            }

            public Builder icingConditions(List<IcingCondition> icingConditions) {
                this.icingConditions = icingConditions;
                return this;
            }

            public Builder turbulenceConditions(List<TurbulenceCondition> turbulenceConditions) {
                this.turbulenceConditions = turbulenceConditions;
                return this;
            }

            public Builder undecodedRawText(String undecodedRawText) {
                this.undecodedRawText = undecodedRawText;
                return this;
            }

            public Builder weatherEncoded(String weatherEncoded) {
                this.weatherEncoded = weatherEncoded;
                return this;
            }

            public Builder weatherDecoded(String weatherDecoded) {
                this.weatherDecoded = weatherDecoded;
                return this;
            }

            /**
             * The annotation marks the intended codes, but the argument is not checked; any int,
             * including NO_DATA, is stored.
             */
            public Builder changeIndicatorValue(@ChangeIndicator int changeIndicatorValue) {
                this.changeIndicatorValue = changeIndicatorValue;
                return this;
            }

            public Builder changeIndicatorTime(String changeIndicatorTime) {
                this.changeIndicatorTime = changeIndicatorTime;
                return this;
            }

            public Builder changeIndicatorProbability(DataValue changeIndicatorProbability) {
                this.changeIndicatorProbability = changeIndicatorProbability;
                return this;
            }

            public Builder windSpeed(DataValue windSpeed) {
                this.windSpeed = windSpeed;
                return this;
            }

            public Builder windDirection(DataValue windDirection) {
                this.windDirection = windDirection;
                return this;
            }

            /**
             * Takes a raw float with no unit or range check; NaN and negative values are stored as
             * passed and handled by Float.compare in equals.
             */
            public Builder windGust(float windGust) {
                this.windGust = windGust;
                return this;
            }

            public Builder windShear(DataValue windShear) {
                this.windShear = windShear;
                return this;
            }

            public Builder windShearHeight(DataValue windShearHeight) {
                this.windShearHeight = windShearHeight;
                return this;
            }

            public Builder windShearDirection(DataValue windShearDirection) {
                this.windShearDirection = windShearDirection;
                return this;
            }

            public Builder visibility(DataValue visibility) {
                this.visibility = visibility;
                return this;
            }

            public Builder temperatureTime(String temperatureTime) {
                this.temperatureTime = temperatureTime;
                return this;
            }

            public Builder temperatureSurface(DataValue temperatureSurface) {
                this.temperatureSurface = temperatureSurface;
                return this;
            }

            public Builder temperatureMin(DataValue temperatureMin) {
                this.temperatureMin = temperatureMin;
                return this;
            }

            public Builder temperatureMax(DataValue temperatureMax) {
                this.temperatureMax = temperatureMax;
                return this;
            }

            public Builder altimeter(DataValue altimeter) {
                this.altimeter = altimeter;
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

            /**
             * Stores any int as passed; there are no named flight category codes in this class.
             */
            public Builder flightCategory(int flightCategory) {
                this.flightCategory = flightCategory;
                return this;
            }

            /**
             * Can be called repeatedly. Each call builds a new Forecast whose lists are views over
             * whatever lists this builder currently holds.
             */
            public Forecast build() {
                return new Forecast(this);
            }
        }
    }

    /**
     * Holds the values for one TAF until build() is called.
     */
    public final static class Builder {

        /**
         * Final and set only by the constructor, so these two cannot change for the life of the
         * builder. Every other field is optional and may stay null.
         */
        private final String identifier;
        private final LatLng coordinate;
        private DataValue elevation;
        private String remarks;
        private String rawText;
        private String bulletinTime;
        private String issueTime;
        private String validBegin;
        private String validEnd;
        private List<Forecast> forecasts;

        /**
         * Package-private, so callers outside the package go through TAF.builder, which passes the
         * coordinate first.
         */
        Builder(LatLng coordinate, String identifier) {

            this.identifier = identifier;
            this.coordinate = coordinate;
        }

        public Builder elevation(DataValue elevation) {
            this.elevation = elevation;
            return this;
        }

        public Builder remarks(String remarks) {
            this.remarks = remarks;
            return this;
        }

        public Builder rawText(String rawText) {
            this.rawText = rawText;
            return this;
        }

        public Builder bulletinTime(String bulletinTime) {
            this.bulletinTime = bulletinTime;
            return this;
        }

        public Builder issueTime(String issueTime) {
            this.issueTime = issueTime;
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

        /**
         * Same rule as the Forecast lists: build() wraps this list rather than copying it, and
         * null yields an empty forecasts list.
         */
        public Builder forecasts(List<Forecast> forecasts) {
            this.forecasts = forecasts;
            return this;
        }

        /**
         * Creates a new TAF from the current builder state; calling it again after more setters
         * yields a separate TAF with the updated values.
         */
        public TAF build() {
            return new TAF(this);
        }
    }
    // endregion
}
