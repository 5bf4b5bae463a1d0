/*
 * Describes one buoy station: a required identifier and coordinate, an optional name and issue
 * time, and many optional DataValue readings that are null when not reported. Instances come only
 * from the nested Builder, reached through the static builder method, which enforces the two
 * required fields up front. Chained setters fill in the rest, and build copies the current values
 * into an immutable Buoy. Equality and hashing compare field values.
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

/**
 * A Buoy station.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class Buoy extends APIModel {

  /**
   * A coordinate of a place.
   */
  @NonNull
  public final LatLng coordinate;

  /**
   * The elevation of this station.
   */
  @Nullable
  public final DataValue elevation;
  /**
   * The air temperature of this station.
   */
  @Nullable
  public final DataValue temperature;
  /**
   * The dew point value of this station.
   */
  @Nullable
  public final DataValue dewPoint;
  /**
   * The heat index of this station.
   */
  @Nullable
  public final DataValue heatIndex;
  /**
   * The atmospheric pressure of this station.
   */
  @Nullable
  public final DataValue pressure;
  /**
   * The wind chill of this station.
   */
  @Nullable
  public final DataValue windChill;
  /**
   * The tide value of this station.
   */
  @Nullable
  public final DataValue tide;
  /**
   * The wind direction of this station.
   */
  @Nullable
  public final DataValue windDirection;
  /**
   * The wind gust of this station.
   */
  @Nullable
  public final DataValue windGust;
  /**
   * The wind speed of this station.
   */
  @Nullable
  public final DataValue windSpeed;
  /**
   * The wave height of this station.
   */
  @Nullable
  public final DataValue waveHeight;
  /**
   * The wave dominant period of this station.
   */
  @Nullable
  public final DataValue waveDomPeriod;
  /**
   * The water temperature of this station.
   */
  @Nullable
  public final DataValue waterTemperature;
  /**
   * The relative humidity of this station.
   */
  @Nullable
  public final DataValue relativeHumidity;
  /**
   * The name of this station.
   */
  @Nullable
  public final String name;
  /**
   * The identifier of this station.
   */
  @NonNull
  public final String identifier;

  /**
   * The time when the last data about this buoy was gathered.
   */
  @Nullable
  public final Date issueTime;

  // Copies each builder field into the matching final field, so later builder calls do not change
  // a Buoy already built; the DataValue objects themselves are shared by reference.
  Buoy(Builder builder) {
    coordinate = builder.coordinate;
    identifier = builder.identifier;
    elevation = builder.elevation;
    name = builder.name;
    pressure = builder.pressure;
    dewPoint = builder.dewPoint;
    windChill = builder.windChill;
    heatIndex = builder.heatIndex;
    temperature = builder.temperature;
    relativeHumidity = builder.relativeHumidity;
    windGust = builder.windGust;
    windSpeed = builder.windSpeed;
    windDirection = builder.windDirection;
    waveHeight = builder.waveHeight;
    waveDomPeriod = builder.waveDomPeriod;
    waterTemperature = builder.waterTemperature;
    tide = builder.tide;
    // issueTime is copied like the rest and stays null when the builder never set it.
    issueTime = builder.issueTime;
  }

  // Public entry point, since the Builder constructor is package-private; a null identifier or
  // coordinate fails here before any optional field can be set.
  public static Builder builder(@NonNull String identifier, @NonNull LatLng coordinate) {
    return new Builder(identifier, coordinate);
  }

  // Equal only for the same runtime class with matching compared fields; Objects.equals treats two
  // nulls as equal, so a missing reading matches another missing reading.
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    Buoy buoy = (Buoy) obj;
    return Objects.equals(coordinate, buoy.coordinate) &&
      Objects.equals(identifier, buoy.identifier) &&
      Objects.equals(pressure, buoy.pressure) &&
      Objects.equals(dewPoint, buoy.dewPoint) &&
      Objects.equals(temperature, buoy.temperature) &&
      Objects.equals(windDirection, buoy.windDirection) &&
      Objects.equals(windSpeed, buoy.windSpeed) &&
      Objects.equals(waveHeight, buoy.waveHeight) &&
      Objects.equals(waveDomPeriod, buoy.waveDomPeriod) &&
      Objects.equals(waterTemperature, buoy.waterTemperature) &&
      Objects.equals(elevation, buoy.elevation) &&
      Objects.equals(name, buoy.name) &&
      Objects.equals(windChill, buoy.windChill) &&
      Objects.equals(heatIndex, buoy.heatIndex) &&
      Objects.equals(relativeHumidity, buoy.relativeHumidity) &&
      Objects.equals(windGust, buoy.windGust) &&
      Objects.equals(tide, buoy.tide) &&
      Objects.equals(waterTemperature, buoy.waterTemperature);
  }

  // Mixes the field values through Objects.hash, where each null reading contributes 0 instead of
  // failing.
  @Override
  public int hashCode() {
    return Objects.hash(
      coordinate,
      identifier,
      dewPoint,
      temperature,
      windDirection,
      windSpeed,
      waveHeight,
      waveDomPeriod,
      waterTemperature,
      elevation,
      name,
      pressure,
      heatIndex,
      relativeHumidity,
      windGust,
      windChill,
      tide
    );
  }

  // Collects values for one Buoy; each setter stores its argument as given, null included, and
  // returns this for chaining. One builder may call build repeatedly, each time producing a new
  // Buoy from its current values.
  public static final class Builder {

    /**
     * Required and final, fixed by the constructor; every other field starts null.
     */
    private final String identifier;
    private String name;
    private final LatLng coordinate;
    private DataValue windChill;
    private DataValue heatIndex;
    private DataValue pressure;
    private DataValue elevation;
    private DataValue temperature;
    private DataValue windGust;
    private DataValue relativeHumidity;
    private DataValue dewPoint;
    private DataValue windSpeed;
    private DataValue windDirection;
    private DataValue waveHeight;
    private DataValue waveDomPeriod;
    private DataValue waterTemperature;
    private DataValue tide;
    private Date issueTime;

    /**
     * Checks both required values first, so a builder never holds a null identifier or coordinate.
     */
    Builder(String identifier, LatLng coordinate) {
      this.identifier = Preconditions.checkNotNull(identifier, "identifier cannot be null");
      this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
    }

    /**
     * No further validation happens here; optional fields never set stay null in the result.
     */
    public Buoy build() {
      return new Buoy(this);
    }

    /**
     * Passing null clears a dew point set earlier; the other setters behave the same way.
     */
    public Builder dewPoint(DataValue dewPoint) {
      this.dewPoint = dewPoint;
      return this;
    }

    public Builder elevation(DataValue elevation) {
      this.elevation = elevation;
      return this;
    }

    public Builder heatIndex(DataValue heatIndex) {
      this.heatIndex = heatIndex;
      return this;
    }

    /**
     * Issue time is a Date here, unlike the String used by Condition.
     */
    public Builder issueTime(Date issueTime) {
      this.issueTime = issueTime;
      return this;
    }

    /**
     * The name may stay null; only the identifier is required.
     */
    public Builder name(String name) {
      this.name = name;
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

    public Builder temperature(DataValue temperature) {
      this.temperature = temperature;
      return this;
    }

    public Builder tide(DataValue tide) {
      this.tide = tide;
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
     * Each setter writes only its own field, so the order of setter calls does not change the
     * result.
     */
    public Builder windSpeed(DataValue windSpeed) {
      this.windSpeed = windSpeed;
      return this;
    }
  }
}
