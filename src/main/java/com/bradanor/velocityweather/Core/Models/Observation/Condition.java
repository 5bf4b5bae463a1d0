/*
 * Describes current weather at a station: a required temperature, optional DataValue readings and
 * text fields, a daylight flag, a flight category and the raw METAR text. The nested Builder takes
 * the required temperature up front, chained setters fill optional values, and build copies them
 * into an immutable Condition. Flight category is an int that the FlightCategory annotation limits
 * to four constants, ordered from best to worst flying weather.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Station;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

/**
 * The current condition of a station.
 */

@SuppressWarnings({"unused", "WeakerAccess"})
public final class Condition extends APIModel {

  /**
   * VFR (Visual Flight Rules) - The weather condition is favorable to fly.
   */
  public static final int VFR = 0;

  /**
   * MVFR (Marginal Visual Flight Rules) - The weather condition is suboptimal to fly.
   */
  public static final int MVFR = 1;

  /**
   * IFR (Instrument Flight Rule) - The weather condition is unfavorable to fly.
   */
  public static final int IFR = 2;

  /**
   * LIFR (Low Instrument Flight Rules) - The weather condition is adverse to fly.
   */
  public static final int LIFR = 3;

  /**
   * The current temperature.
   */
  @NonNull
  public final DataValue temperature;

  /**
   * The station's altimeter (describes current barometric pressure).
   */
  @Nullable
  public final DataValue pressure;

  /**
   * The wind direction.
   */
  @Nullable
  public final DataValue windDirection;

  /**
   * The wind speed.
   */
  @Nullable
  public final DataValue windSpeed;

  /**
   * The wind chill value which is the "felt temperature" while moving.
   */
  @Nullable
  public final DataValue windChill;

  /**
   * The wind gust.
   */
  @Nullable
  public final DataValue windGust;

  /**
   * The cloud ceiling.
   */
  @Nullable
  public final DataValue cloudCeiling;

  /**
   * The approximate percentage of the sky that is covered by clouds.
   */
  @Nullable
  public final DataValue cloudCover;

  /**
   * The dew point temperature which is the temperature at which water vapor is equal to water vapor saturation.
   */
  @Nullable
  public final DataValue dewPoint;

  /**
   * The heat index value which is the "felt temperature" while stationary.
   */
  @Nullable
  public final DataValue heatIndex;

  /**
   * The relative humidity which is the ratio of partial pressure to the equilibrium vapor pressure of water at a given temperature.
   */
  @Nullable
  public final DataValue relativeHumidity;

  /**
   * The range of forward visibility in the local area as reported by the station operator.
   */
  @Nullable
  public final DataValue visibility;

  /**
   * A text description of the cloud cover.
   */
  @Nullable
  public final String cloudCoverText;

  /**
   * A translation description of the current weather condition.
   */
  @Nullable
  public final String weatherCodeText;

  /**
   * A code representing the current weather condition.
   */
  @Nullable
  public final String weatherCodeValue;

  /**
   * A flag representing whether it is currently day light.
   */
  public final boolean daylight;

  /**
   * The flight category of the airport which tells us if an area is at:
   * * VFR
   * * MVFR
   * * IFR
   * * LIFR
   */
  @FlightCategory
  public final int flightCategory;

  /**
   * The timestamp of when this condition occurred.
   */
  @Nullable
  public final String issueTime;

  /**
   * The METAR data providing a short description of the weather condition.
   * The format is almost universal but has a local flavor and is used by pilots and meteorologists.
   * METAR observations are made recurrently, most often once an hour.
   */
  @Nullable
  public final String rawMetar;

  /**
   * The weather station that captured the data.
   */
  @Nullable
  public final Station station;

  // Copies every builder field into its final counterpart; unset references stay null, daylight
  // stays false and flightCategory stays 0, which equals VFR.
  Condition(Builder builder) {
    temperature = builder.temperature;
    weatherCodeText = builder.weatherCodeText;
    weatherCodeValue = builder.weatherCodeValue;
    windChill = builder.windChill;
    windDirection = builder.windDirection;
    windGust = builder.windGust;
    windSpeed = builder.windSpeed;
    station = builder.station;
    rawMetar = builder.rawMetar;
    cloudCeiling = builder.cloudCeiling;
    cloudCover = builder.cloudCover;
    heatIndex = builder.heatIndex;
    flightCategory = builder.flightCategory;
    issueTime = builder.issueTime;
    visibility = builder.visibility;
    daylight = builder.daylight;
    pressure = builder.pressure;
    cloudCoverText = builder.cloudCoverText;
    dewPoint = builder.dewPoint;
    relativeHumidity = builder.relativeHumidity;
  }

  // Only way in from outside the package, since the Builder constructor is package-private; it
  // fails right away on a null temperature.
  public static Builder builder(@NonNull DataValue temperature) {
    return new Builder(temperature);
  }

  // Same runtime class and matching compared fields, checked with Objects.equals so two nulls
  // match; the int and boolean fields are boxed for that call, which then compares their values.
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    Condition condition = (Condition) obj;
    return Objects.equals(temperature, condition.temperature) &&
      Objects.equals(weatherCodeText, condition.weatherCodeText) &&
      Objects.equals(weatherCodeValue, condition.weatherCodeValue) &&
      Objects.equals(windChill, condition.windChill) &&
      Objects.equals(windDirection, condition.windDirection) &&
      Objects.equals(windGust, condition.windGust) &&
      Objects.equals(windSpeed, condition.windSpeed) &&
      Objects.equals(station, condition.station) &&
      Objects.equals(rawMetar, condition.rawMetar) &&
      Objects.equals(cloudCeiling, condition.cloudCeiling) &&
      Objects.equals(cloudCover, condition.cloudCover) &&
      Objects.equals(heatIndex, condition.heatIndex) &&
      Objects.equals(flightCategory, condition.flightCategory) &&
      Objects.equals(issueTime, condition.issueTime) &&
      Objects.equals(visibility, condition.visibility) &&
      Objects.equals(pressure, condition.pressure) &&
      Objects.equals(cloudCoverText, condition.cloudCoverText) &&
      Objects.equals(dewPoint, condition.dewPoint) &&
      Objects.equals(relativeHumidity, condition.relativeHumidity) &&
      Objects.equals(daylight, condition.daylight);
  }

  // Combines field values through Objects.hash; null fields contribute 0 and the primitive fields
  // are boxed first.
  @Override
  public int hashCode() {
    return Objects.hash(
      temperature,
      weatherCodeText,
      weatherCodeValue,
      windChill,
      windDirection,
      windGust,
      windSpeed,
      station,
      rawMetar,
      cloudCeiling,
      cloudCover,
      cloudCoverText,
      heatIndex,
      flightCategory,
      issueTime,
      visibility,
      pressure,
      daylight
    );
  }

  // Source retention means lint checks callers at build time only; at run time any int is
  // accepted, so the stored category is not bound to 0 through 3.
  @IntDef(value = {VFR, MVFR, IFR, LIFR})
  @Retention(RetentionPolicy.SOURCE)
  public @interface FlightCategory {}

  // Gathers values for one Condition; each setter stores its argument unchanged and returns this,
  // so calls chain in any order. build may run more than once, each time yielding a new Condition.
  public static final class Builder {

    /**
     * The only required value, set once by the constructor; all other fields start at their Java
     * defaults.
     */
    private final DataValue temperature;
    private DataValue cloudCeiling;
    private DataValue cloudCover;
    private DataValue dewPoint;
    private DataValue heatIndex;
    private DataValue pressure;
    private DataValue relativeHumidity;
    private DataValue visibility;
    private DataValue windChill;
    private DataValue windDirection;
    private DataValue windGust;
    private DataValue windSpeed;
    private String weatherCodeText;
    private String weatherCodeValue;
    /**
     * Defaults to false, so a Condition built without calling daylight reports no daylight.
     */
    private boolean daylight;
    private Station station;
    private String rawMetar;
    /**
     * Left unset, this 0 reads as VFR, so a missing category cannot be told apart from a favorable
     * one.
     */
    @FlightCategory
    private int flightCategory;
    /**
     * Kept as a String, unlike the Date issue times of Buoy and Earthquake; no parsing is done.
     */
    private String issueTime;
    private String cloudCoverText;

    /**
     * Rejects a null temperature at once, so every built Condition has one.
     */
    Builder(DataValue temperature) {
      this.temperature = Preconditions.checkNotNull(temperature, "temperature cannot be null");
    }

    /**
     * Performs no checks beyond the constructor's; the category and optional fields pass through
     * as set.
     */
    public Condition build() {
      return new Condition(this);
    }

    public Builder cloudCeiling(DataValue cloudCeiling) {
      this.cloudCeiling = cloudCeiling;
      return this;
    }

    public Builder cloudCover(DataValue cloudCover) {
      this.cloudCover = cloudCover;
      return this;
    }

    public Builder cloudCoverText(String cloudCoverText) {
      this.cloudCoverText = cloudCoverText;
      return this;
    }

    /**
     * Primitive, so it cannot be cleared to null; calling with false restores the default.
     */
    public Builder daylight(boolean daylight) {
      this.daylight = daylight;
      return this;
    }

    public Builder dewPoint(DataValue dewPoint) {
      this.dewPoint = dewPoint;
      return this;
    }

    /**
     * The annotation lets lint flag values other than VFR, MVFR, IFR and LIFR; flightCategory(5),
     * for example, is flagged by lint but still stored as 5.
     */
    public Builder flightCategory(@FlightCategory int flightCategory) {
      this.flightCategory = flightCategory;
      return this;
    }

    public Builder heatIndex(DataValue heatIndex) {
      this.heatIndex = heatIndex;
      return this;
    }

    /**
     * The timestamp text is stored as received, without validation.
     */
    public Builder issueTime(String issueTime) {
      this.issueTime = issueTime;
      return this;
    }

    public Builder pressure(DataValue pressure) {
      this.pressure = pressure;
      return this;
    }

    /**
     * Stores the METAR text verbatim; no field is extracted from it here.
     */
    public Builder rawMetar(String rawMetar) {
      this.rawMetar = rawMetar;
      return this;
    }

    public Builder relativeHumidity(DataValue relativeHumidity) {
      this.relativeHumidity = relativeHumidity;
      return this;
    }

    /**
     * The Station reference is stored as given and later shared with the Condition.
     */
    public Builder station(Station station) {
      this.station = station;
      return this;
    }

    public Builder visibility(DataValue visibility) {
      this.visibility = visibility;
      return this;
    }

    /**
     * Text and value for the weather code are set separately; nothing here ties one to the other.
     */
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

    /**
     * Any setter may be called again; the last value before build wins.
     */
    public Builder windSpeed(DataValue windSpeed) {
      this.windSpeed = windSpeed;
      return this;
    }
  }
}
