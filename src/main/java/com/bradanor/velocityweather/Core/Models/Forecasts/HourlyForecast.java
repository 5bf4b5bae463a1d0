/*
 * Holds one hour's point forecast as an immutable value whose only required reading is
 * temperature. Callers get a Builder with that temperature and chain optional setters for dew
 * point, wind, cloud cover, weather code, precipitation probability, pressure and the daylight
 * flag. They then call build(), which passes the builder to the package-private constructor.
 * Optional references are null when not set, while daylight defaults to false. equals and hashCode
 * use the same set of fields, so equal instances hash alike.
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
 * An individual forecast for a point for a specific hour.  Hourly forecasts include temperature,
 * wind and more.
 */
public class HourlyForecast extends APIModel {
    public static Builder builder(@NonNull DataValue temperature) {
        return new Builder(temperature);
    }
    
    /**
     * Mutable staging object: each setter overwrites its field and returns this for chaining, so
     * the last call for a field wins.
     */
    public static final class Builder {
        private DataValue temperature;
        private Date validBegin;
        private DataValue dewPoint;
        private DataValue heatIndex;
        private DataValue windChill;
        private String cloudCoverText;
        private DataValue cloudCoverValue;
        private String weatherCodeText;
        private String weatherCodeValue;
        private DataValue relativeHumidity;
        private DataValue precipitationProbability;
        private DataValue windSpeed;
        private DataValue windDirection;
        private DataValue windGust;
        private DataValue pressure;
        /**
         * Primitive, so it is false unless daylight(true) is called; unlike the other optional
         * fields it can never be null.
         */
        private boolean daylight;
        
        /**
         * Temperature is the only required value, so it is checked here, before any setter runs,
         * and has no setter that could replace it.
         */
        public Builder(@NonNull DataValue temperature) {
            this.temperature = Preconditions.checkNotNull(temperature, "temperature cannot be null");
        }
        
        /**
         * Each call builds a new HourlyForecast from the current builder values; instances already
         * built keep the values they had when they were made.
         */
        public HourlyForecast build() {
            return new HourlyForecast(this);
        }
        
        public Builder cloudCoverText(String cloudCoverText) {
            this.cloudCoverText = cloudCoverText;
            return this;
        }
        
        public Builder cloudCoverValue(DataValue cloudCoverValue) {
            this.cloudCoverValue = cloudCoverValue;
            return this;
        }
        
        public Builder daylight(boolean daylight) {
            this.daylight = daylight;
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
        
        public Builder precipitationProbability(DataValue precipitationProbability) {
            this.precipitationProbability = precipitationProbability;
            return this;
        }
        
        public Builder pressure(DataValue pressure) {
            this.pressure = pressure;
            return this;
        }
        
        public Builder relativeHumidity(DataValue relativeHumidity) {
            this.relativeHumidity = relativeHumidity;
            return this;
        }
        
        /**
         * The Date reference is stored as given, not copied, and the built forecast shares it.
         */
        public Builder validBegin(Date validBegin) {
            this.validBegin = validBegin;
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
     * Package-private, so outside this package instances only come from Builder.build(); fields
     * are copied one to one without further checks.
     */
    HourlyForecast(Builder builder) {
        daylight = builder.daylight;
        validBegin = builder.validBegin;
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
        windSpeed = builder.windSpeed;
        windDirection = builder.windDirection;
        windGust = builder.windGust;
        pressure = builder.pressure;
    }
    
    /**
     * Public final fields are read directly; daylight is false and the reference fields are null
     * when their setters were not called.
     */
    public final boolean daylight;
    public final @Nullable Date validBegin;
    public final @NonNull DataValue temperature;
    public final @Nullable DataValue dewPoint;
    public final @Nullable DataValue heatIndex;
    public final @Nullable DataValue windChill;
    public final @Nullable String cloudCoverText;
    public final @Nullable DataValue cloudCoverValue;
    public final @Nullable String weatherCodeText;
    public final @Nullable String weatherCodeValue;
    public final @Nullable DataValue relativeHumidity;
    public final @Nullable DataValue precipitationProbability;
    public final @Nullable DataValue windSpeed;
    public final @Nullable DataValue windDirection;
    public final @Nullable DataValue windGust;
    public final @Nullable DataValue pressure;
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match: the class is not final, so a subclass instance with identical fields
        // still compares unequal to a plain HourlyForecast, in both directions, which keeps equals
        // symmetric.
        if (o == null || HourlyForecast.class != o.getClass()) return false;
        
        HourlyForecast that = (HourlyForecast) o;
        // Every comparison goes through Objects.equals, with daylight autoboxed to Boolean; two
        // nulls count as equal, so hours that both lack windGust can still match.
        return !(!Objects.equals(daylight, that.daylight)) && !(!Objects.equals(validBegin, that.validBegin)) &&
               !(!Objects.equals(temperature, that.temperature)) &&
               !(!Objects.equals(dewPoint, that.dewPoint)) &&
               !(!Objects.equals(heatIndex, that.heatIndex)) &&
               !(!Objects.equals(windChill, that.windChill)) &&
               !(!Objects.equals(cloudCoverText, that.cloudCoverText)) &&
               !(!Objects.equals(cloudCoverValue, that.cloudCoverValue)) &&
               !(!Objects.equals(weatherCodeText, that.weatherCodeText)) &&
               !(!Objects.equals(weatherCodeValue, that.weatherCodeValue)) &&
               !(!Objects.equals(relativeHumidity, that.relativeHumidity)) &&
               !(!Objects.equals(precipitationProbability, that.precipitationProbability)) &&
               !(!Objects.equals(windSpeed, that.windSpeed)) &&
               !(!Objects.equals(windGust, that.windGust)) &&
               !(!Objects.equals(windDirection, that.windDirection)) &&
               !(!Objects.equals(pressure, that.pressure));
    }
    
    @Override
    public int hashCode() {
        // Uses the same fields that equals compares, so equal forecasts give equal hashes;
        // daylight is boxed and null fields hash to 0.
        return Objects.hash(daylight, validBegin, temperature, dewPoint, heatIndex, windChill, cloudCoverText,
                cloudCoverValue, weatherCodeText, weatherCodeValue, relativeHumidity, precipitationProbability,
                windSpeed, windDirection, windGust, pressure);
    }
}
