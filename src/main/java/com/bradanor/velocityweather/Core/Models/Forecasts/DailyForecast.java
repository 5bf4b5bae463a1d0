/*
 * Holds one day's point forecast as an immutable value. It has a required minimum and maximum
 * temperature, an optional description, and optional daytime and nighttime parts of the nested
 * Forecast type. Callers get a Builder with the two temperatures, chain optional setters, then
 * call build(), which hands the builder to the package-private constructor that copies every field
 * once. Forecast uses the same pattern with one required temperature and many optional readings.
 * DailyForecast equality and hashing use the same five fields, so equal instances hash alike.
 */
package com.bradanor.velocityweather.Core.Models.Forecasts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Date;
import java.util.Objects;

/**
 * An individual forecast for a point for a daily (daytime and nighttime) forecast. A daily forecast has both high
 * and low {@link DataValue} for temperature.  It can also have specific
 * weather for the daytime and the nighttime.
 */
public final class DailyForecast extends APIModel {
    /**
     * Shortcut for new Builder(temperatureMin, temperatureMax); the null checks therefore run
     * here, before any optional field can be set.
     */
    public static Builder builder(@NonNull DataValue temperatureMin, @NonNull DataValue temperatureMax) {
        return new Builder(temperatureMin, temperatureMax);
    }
    
    /**
     * Mutable staging object: each setter overwrites its field and returns this for chaining, so
     * calling a setter twice keeps only the last value, and optional fields never set stay null.
     */
    public static final class Builder {
        private DataValue temperatureMin;
        private DataValue temperatureMax;
        private String description;
        private Forecast nighttimeForecast;
        private Forecast daytimeForecast;
        
        /**
         * The two temperatures are the only required values, so they are taken here rather than by
         * setters; with no setter for them afterwards they cannot later be replaced with null.
         */
        public Builder(@NonNull DataValue temperatureMin, @NonNull DataValue temperatureMax) {
            this.temperatureMin = Preconditions.checkNotNull(temperatureMin, "temperatureMin cannot be null");
            this.temperatureMax = Preconditions.checkNotNull(temperatureMax, "temperatureMax cannot be null");
        }
    
        /**
         * Each call makes a new DailyForecast from the builder's current values, so one builder
         * can produce several instances that share the same referenced objects; setter calls made
         * afterwards do not change instances already built.
         */
        public DailyForecast build() {
            return new DailyForecast(this);
        }
    
        public Builder daytimeForecast(Forecast daytimeForecast) {
            this.daytimeForecast = daytimeForecast;
            return this;
        }
    
        public Builder description(String description) {
            this.description = description;
            return this;
        }
    
        public Builder nighttimeForecast(Forecast nighttimeForecast) {
            this.nighttimeForecast = nighttimeForecast;
            return this;
        }
    }
    
    /**
     * Package-private, so code outside this package can only create instances through
     * Builder.build(); references are copied as they are, with no validation beyond the Builder
     * constructor's null checks.
     */
    DailyForecast(Builder builder) {
        description = builder.description;
        nighttimeForecast = builder.nighttimeForecast;
        daytimeForecast = builder.daytimeForecast;
        temperatureMax = builder.temperatureMax;
        temperatureMin = builder.temperatureMin;
    }
    
    /**
     * Public final fields are read directly rather than through getters; description,
     * nighttimeForecast and daytimeForecast are null whenever their setter was never called.
     */
    public final @Nullable String description;
    public final @Nullable Forecast nighttimeForecast;
    public final @Nullable Forecast daytimeForecast;
    public final @NonNull DataValue temperatureMax;
    public final @NonNull DataValue temperatureMin;
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes instead of using instanceof; because the class is final this only
        // separates null and foreign types, which both give false.
        if (o == null || DailyForecast.class != o.getClass()) return false;
        
        DailyForecast that = (DailyForecast) o;
        // Objects.equals counts two nulls as equal, so two forecasts with the same min and max and
        // both descriptions null are equal, while null against "Sunny" is not.
        return (Objects.equals(temperatureMax, that.temperatureMax)) &&
               (Objects.equals(temperatureMin, that.temperatureMin)) &&
               (Objects.equals(nighttimeForecast, that.nighttimeForecast)) &&
               (Objects.equals(daytimeForecast, that.daytimeForecast)) &&
               (Objects.equals(description, that.description));
    }
    
    @Override
    public int hashCode() {
        // Hashes exactly the five fields that equals compares, which keeps equal objects at equal
        // hashes; a null field contributes 0 through Objects.hash.
        return Objects.hash(temperatureMax, temperatureMin, nighttimeForecast, daytimeForecast, description);
    }
    
    /**
     * One period, daytime or nighttime, inside a DailyForecast; only temperature is required, and
     * every other reading is optional and set through the nested Builder.
     */
    public static class Forecast {
        public static Builder builder(@NonNull DataValue temperature) {
            return new Builder(temperature);
        }
        
        /**
         * Same staging pattern as the outer Builder: setters overwrite their field and return
         * this, and build() may be called repeatedly, each time giving a new instance.
         */
        public final static class Builder {
            private DataValue temperature;
            private String description;
            private Date validBegin;
            private Date validEnd;
            private DataValue dewPoint;
            private DataValue heatIndex;
            private DataValue windChill;
            private String cloudCoverText;
            private DataValue cloudCoverValue;
            private String weatherCodeText;
            private String weatherCodeValue;
            private DataValue relativeHumidity;
            private DataValue precipitationProbability;
            private DataValue precipitationSnow;
            private DataValue precipitationLiquid;
            private DataValue windSpeed;
            private DataValue windDirection;
            private DataValue windGust;
            private DataValue pressure;
            private DataValue pressureMax;
            private DataValue pressureMin;
            private String text;
    
            /**
             * Temperature is the one reading a period cannot lack, so it is checked here and has
             * no setter that could clear it later.
             */
            public Builder(@NonNull DataValue temperature) {
                this.temperature = Preconditions.checkNotNull(temperature, "temperature cannot be null");
            }
    
            public Forecast build() {
                return new Forecast(this);
            }
    
            public Builder cloudCoverText(String cloudCoverText) {
                this.cloudCoverText = cloudCoverText;
                return this;
            }
    
            public Builder cloudCoverValue(DataValue cloudCoverValue) {
                this.cloudCoverValue = cloudCoverValue;
                return this;
            }
    
            public Builder description(String description) {
                this.description = description;
                return this;
            }
    
            public Builder dewPoint(DataValue dewPoint) {
                this.dewPoint = dewPoint;
                return this;
            }
    
            public Builder heatIndex(DataValue heatIndex) {
                this.heatIndex = heatIndex;
                return this;
            }
    
            public Builder precipitationLiquid(DataValue precipitationLiquid) {
                this.precipitationLiquid = precipitationLiquid;
                return this;
            }
    
            public Builder precipitationProbability(DataValue precipitationProbability) {
                this.precipitationProbability = precipitationProbability;
                return this;
            }
    
            public Builder precipitationSnow(DataValue precipitationSnow) {
                this.precipitationSnow = precipitationSnow;
                return this;
            }
    
            public Builder pressure(DataValue pressure) {
                this.pressure = pressure;
                return this;
            }
    
            public Builder pressureMax(DataValue pressureMax) {
                this.pressureMax = pressureMax;
                return this;
            }
    
            public Builder pressureMin(DataValue pressureMin) {
                this.pressureMin = pressureMin;
                return this;
            }
    
            public Builder relativeHumidity(DataValue relativeHumidity) {
                this.relativeHumidity = relativeHumidity;
                return this;
            }
    
            public Builder text(String text) {
                this.text = text;
                return this;
            }
    
            /**
             * Stores the Date reference itself without copying it, so the Forecast built later
             * holds the same Date object the caller passed in.
             */
            public Builder validBegin(Date validBegin) {
                this.validBegin = validBegin;
                return this;
            }
    
            public Builder validEnd(Date validEnd) {
                this.validEnd = validEnd;
                return this;
            }
    
            public Builder weatherCodeText(String weatherCodeText) {
                this.weatherCodeText = weatherCodeText;
                return this;
            }
    
            public Builder weatherCodeValue(String weatherCodeValue) {
                this.weatherCodeValue = weatherCodeValue;
                return this;
            }
    
            public Builder windChill(DataValue windChill) {
                this.windChill = windChill;
                return this;
            }
    
            public Builder windDirection(DataValue windDirection) {
                this.windDirection = windDirection;
                return this;
            }
    
            public Builder windGust(DataValue windGust) {
                this.windGust = windGust;
                return this;
            }
    
            public Builder windSpeed(DataValue windSpeed) {
                this.windSpeed = windSpeed;
                return this;
            }
        }
    
        /**
         * Package-private; copies all builder fields one to one. No cross-field checks are made,
         * so validBegin is not compared with validEnd, nor pressureMin with pressureMax.
         */
        Forecast(Builder builder) {
            description = builder.description;
            validBegin = builder.validBegin;
            validEnd = builder.validEnd;
            temperature = builder.temperature;
            dewPoint = builder.dewPoint;
            heatIndex = builder.heatIndex;
            windChill = builder.windChill;
            cloudCoverText = builder.cloudCoverText;
            cloudCoverValue = builder.cloudCoverValue;
            weatherCodeText = builder.weatherCodeText;
            weatherCodeValue = builder.weatherCodeValue;
            relativeHumidity = builder.relativeHumidity;
            precipitationProbability = builder.precipitationProbability;
            precipitationSnow = builder.precipitationSnow;
            precipitationLiquid = builder.precipitationLiquid;
            windSpeed = builder.windSpeed;
            windDirection = builder.windDirection;
            windGust = builder.windGust;
            pressure = builder.pressure;
            pressureMax = builder.pressureMax;
            pressureMin = builder.pressureMin;
            text = builder.text;
        }
    
        /**
         * Start date for when this point forecast is valid
         */
        public final @Nullable java.util.Date validBegin;
    
        /**
         * End date for when this point forecast is valid
         */
        public final @Nullable java.util.Date validEnd;
        /**
         * The only field guaranteed non-null, because the Builder constructor checks it; every
         * other field below, text included, is null when its setter was not called.
         */
        public final @NonNull DataValue temperature;
        public final @Nullable DataValue dewPoint;
        public final @Nullable DataValue heatIndex;
        public final @Nullable DataValue windChill;
        /**
         * Cloud cover and weather code each come as a text form and a separate value form, set
         * independently, so either, both or neither may be present.
         */
        public final @Nullable String cloudCoverText;
        public final @Nullable DataValue cloudCoverValue;
        public final @Nullable String weatherCodeText;
        public final @Nullable String weatherCodeValue;
        public final @Nullable DataValue relativeHumidity;
        public final @Nullable DataValue precipitationProbability;
        public final @Nullable DataValue precipitationSnow;
        public final @Nullable DataValue precipitationLiquid;
        public final @Nullable DataValue windSpeed;
        public final @Nullable DataValue windDirection;
        public final @Nullable DataValue windGust;
        public final @Nullable DataValue pressure;
        public final @Nullable DataValue pressureMax;
        public final @Nullable DataValue pressureMin;
        public final String text;
        public final @Nullable String description;
    }
}
