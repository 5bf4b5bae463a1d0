/*
 * Immutable value model for one aircraft weather report: a location and identifier, optional
 * measured values, and three lists of nested sky, turbulence and icing conditions. Each class is
 * filled through its own fluent Builder. Its build() passes the builder to a package-private
 * constructor that copies every field once. The nested condition objects are built first and
 * handed to the outer builder as lists. Integer constants stand in for enumerated codes, with
 * NO_DATA (-1) marking a code that was never set. All four classes define equals and hashCode over
 * every field, so instances compare and hash by value.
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
 * Extends APIModel. Every field is public and final, so a built report can be read directly but
 * never reassigned.
 */
public final class AircraftReport extends APIModel {

  /**
   * Codes for reportType. NO_DATA is what the builder keeps when reportType() is never called.
   */
  public static final int AIREP = 0;
  public static final int PIREP = 1;
  public static final int UrgentPIREP = 2;
  public static final int NO_DATA = -1;

  public final int reportType;
  public final LatLng coordinate;
  /**
   * Plain int with no sentinel. If the builder's flightLevel() is not called this is 0, not
   * NO_DATA.
   */
  public final int flightLevel;
  public final String identifier;
  public final DataValue elevation;
  public final String rawText;
  public final String weatherEncoded;
  public final String weatherDecoded;
  public final DataValue temperature;
  public final DataValue visibility;
  public final DataValue windSpeed;
  public final DataValue windDirection;
  public final DataValue windVerticalGust;
  /**
   * The three condition lists are never null, because the constructor turns a missing list into an
   * empty one.
   */
  public final List<SkyCondition> skyConditions;
  public final List<TurbulenceCondition> turbulenceConditions;
  public final List<IcingCondition> icingConditions;

  //region Nested Classes
  public static final class IcingCondition {

    /**
     * Icing type codes, passed to builder(type) and stored in the type field.
     */
    public static final int RIME = 0;
    public static final int NEG = 0;
    public static final int NEGclr = 1;
    public static final int MIXED = 2;
    public static final int CLEAR = 1;
    public static final int TRC = 2;
    public static final int NO_DATA = -1;

    /**
     * SOURCE retention means this marker is discarded at compile time. It only documents which
     * constant group a parameter expects and adds no runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface IcingType {
    }

    /**
     * Intensity codes stored in the intensity field. When intensity() is never called on the
     * builder, the field keeps NO_DATA.
     */
    public static final int TRC_LIGHT = 3;
    public static final int LGT = 4;
    public static final int LGT_MOD = 5;
    public static final int MOD = 6;
    public static final int MOD_SEV = 7;
    public static final int HVY = 8;
    public static final int SEV = 9;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Intensity {
    }

    public final int type;
    public final int intensity;
    public final DataValue base;
    public final DataValue top;

    /**
     * Shortcut for new Builder(type). The type is the only required value and cannot change after
     * the builder is created.
     */
    public static Builder builder(@IcingType final int type) {
      return new Builder(type);
    }

    /**
     * Package-private, so outside code can only create instances through Builder.build().
     */
    IcingCondition(final Builder builder) {
      type = builder.type;
      intensity = builder.intensity;
      base = builder.base;
      top = builder.top;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      IcingCondition that = (IcingCondition) o;
      // Primitive codes are compared first. The DataValue fields use a null-safe pattern: two
      // nulls count as equal, and null against non-null is unequal.
      if (type != that.type) return false;
      if (intensity != that.intensity) return false;
      if (base != null ? !base.equals(that.base) : that.base != null) return false;
      return top != null ? top.equals(that.top) : that.top == null;
    }

    @Override
    public int hashCode() {
      // Worked example: type 0, intensity left at -1, base and top null gives 0, then 31*0 + (-1)
      // = -1, then -31, then -961.
      int result = type;
      result = 31 * result + intensity;
      result = 31 * result + (base != null ? base.hashCode() : 0);
      result = 31 * result + (top != null ? top.hashCode() : 0);
      return result;
    }

    public static final class Builder {
      private final int type;
      /**
       * Starts as NO_DATA so a condition built without intensity() still has a defined code.
       */
      private int intensity = NO_DATA;
      private DataValue base;
      private DataValue top;

      public Builder(@IcingType final int type) {
        this.type = type;
      }

      public Builder intensity(@Intensity final int val) {
        this.intensity = val;
        return this;
      }

      public Builder base(final DataValue val) {
        this.base = val;
        return this;
      }

      public Builder top(final DataValue val) {
        this.top = val;
        return this;
      }

      /**
       * Each call makes a new object from the builder's current state, so setters called
       * afterwards do not change objects already built.
       */
      public IcingCondition build() {
        return new IcingCondition(this);
      }
    }
  }

  /**
   * One sky-cover layer with optional base and top heights. skyCover is required and comes from
   * builder(skyCover).
   */
  public static final class SkyCondition {
    public static final int VMC = 0;
    public static final int VFR = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkyCover {
    }

    public static final int SKC = 2;
    public static final int CLR = 3;
    public static final int CAVOC = 4;
    public static final int FEW = 5;
    public static final int SCT = 6;
    public static final int BKN = 7;
    public static final int OVC = 8;
    public static final int OVX = 9;
    public static final int IFR = 10;
    public static final int IMC = 11;

    /**
     * Holds one of the integer codes declared above, from VMC (0) through IMC (11).
     */
    public final
    @SkyCover
    int skyCover;
    public final DataValue base;
    public final DataValue top;

    public static Builder builder(@SkyCover final int skyCover) {
      return new Builder(skyCover);
    }

    SkyCondition(final Builder builder) {
      skyCover = builder.skyCover;
      base = builder.base;
      top = builder.top;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      SkyCondition that = (SkyCondition) o;
      if (skyCover != that.skyCover) return false;
      if (base != null ? !base.equals(that.base) : that.base != null) return false;
      return top != null ? top.equals(that.top) : that.top == null;
    }

    @Override
    public int hashCode() {
      // Worked example: skyCover FEW (5) with null base and top gives 5, then 31*5 + 0 = 155, then
      // 31*155 + 0 = 4805.
      int result = skyCover;
      result = 31 * result + (base != null ? base.hashCode() : 0);
      result = 31 * result + (top != null ? top.hashCode() : 0);
      return result;
    }

    public static final class Builder {
      private final int skyCover;
      private DataValue base;
      private DataValue top;

      public Builder(@SkyCover final int skyCover) {
        this.skyCover = skyCover;
      }

      public Builder base(final DataValue val) {
        this.base = val;
        return this;
      }

      public Builder top(final DataValue val) {
        this.top = val;
        return this;
      }

      public SkyCondition build() {
        return new SkyCondition(this);
      }
    }
  }

  /**
   * One turbulence report. The type is required through builder(type), while frequency and
   * intensity default to NO_DATA until set.
   */
  public static final class TurbulenceCondition {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Frequency {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Intensity {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TurbulenceType {}

    /**
     * Frequency codes for the frequency field. NO_DATA is also the default for intensity.
     */
    public static final int NO_DATA = -1;
    public static final int ISOLATED = 0;
    public static final int OCCASIONAL = 1;
    public static final int CONTINUOUS = 2;

    // Intensities
    public static final int NEG = 0;
    public static final int SMTH_LGT = 1;

    public static final int LGT = 2;
    public static final int CHOP = 1;
    public static final int MWAVE = 3;
    public static final int LLWS = 2;
    public static final int LGT_MOD = 3;
    public static final int MOD = 4;
    public static final int MOD_SEV = 5;
    public static final int SEV = 6;
    public static final int SEV_EXTM = 7;
    public static final int EXTM = 8;
    public static final int CAT = 0;


    public final DataValue base;
    public final DataValue top;

    public static Builder builder(@TurbulenceType final int type) {
      return new Builder(type);
    }

    public final
    @Intensity
    int intensity;
    public final
    @Frequency
    int frequency;
    public final
    @TurbulenceType
    int type;

    /**
     * Copies all five builder fields. Adding a field means updating this constructor, equals and
     * hashCode together.
     */
    TurbulenceCondition(final Builder builder) {
      frequency = builder.frequency;
      intensity = builder.intensity;
      base = builder.base;
      top = builder.top;
      type = builder.type;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      TurbulenceCondition that = (TurbulenceCondition) o;
      if (frequency != that.frequency) return false;
      if (intensity != that.intensity) return false;
      if (type != that.type) return false;
      if (base != null ? !base.equals(that.base) : that.base != null) return false;
      return top != null ? top.equals(that.top) : that.top == null;
    }

    @Override
    public int hashCode() {
      // Mixes the same five fields that equals compares, so equal conditions always hash alike.
      // The mixing order only changes the resulting number.
      int result = frequency;
      result = 31 * result + intensity;
      result = 31 * result + (base != null ? base.hashCode() : 0);
      result = 31 * result + (top != null ? top.hashCode() : 0);
      result = 31 * result + type;
      return result;
    }

    public static final class Builder {
      private final int type;
      private int frequency = NO_DATA;
      private int intensity = NO_DATA;
      private DataValue base;
      private DataValue top;

      /**
       * Private, so the static builder(type) is the only way to start a TurbulenceCondition.
       */
      private Builder(@TurbulenceType final int type) {
        this.type = type;
      }

      public Builder frequency(@Frequency final int val) {
        this.frequency = val;
        return this;
      }

      public Builder intensity(@Intensity final int val) {
        this.intensity = val;
        return this;
      }

      public Builder base(final DataValue val) {
        this.base = val;
        return this;
      }

      public Builder top(final DataValue val) {
        this.top = val;
        return this;
      }

      public TurbulenceCondition build() {
        return new TurbulenceCondition(this);
      }
    }
  }

  /**
   * SOURCE-retention marker for the report-type codes AIREP, PIREP and UrgentPIREP used by
   * reportType.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Type {
  }

  /**
   * Coordinate and identifier are required through the constructor, and every other value is
   * optional. Unset references stay null, reportType stays NO_DATA and flightLevel stays 0.
   */
  public static final class Builder {
    private final LatLng coordinate;
    private final String identifier;
    private int reportType = NO_DATA;
    private DataValue elevation;
    private int flightLevel;
    private String rawText;
    private String weatherEncoded;
    private String weatherDecoded;
    private DataValue temperature;
    private DataValue visibility;
    private DataValue windSpeed;
    private DataValue windDirection;
    private DataValue windVerticalGust;
    private List<SkyCondition> skyConditions;
    private List<TurbulenceCondition> turbulenceConditions;
    private List<IcingCondition> icingConditions;

    public Builder(final LatLng coordinate, final String identifier) {
      this.coordinate = coordinate;
      this.identifier = identifier;
    }

    public Builder elevation(final DataValue val) {
      this.elevation = val;
      return this;
    }

    public Builder flightLevel(final int val) {
      this.flightLevel = val;
      return this;
    }

    public Builder reportType(@Type final int type) {
      this.reportType = type;
      return this;
    }

    public Builder rawText(final String val) {
      this.rawText = val;
      return this;
    }

    public Builder weatherEncoded(final String val) {
      this.weatherEncoded = val;
      return this;
    }

    public Builder weatherDecoded(final String val) {
      this.weatherDecoded = val;
      return this;
    }

    public Builder temperature(final DataValue val) {
      this.temperature = val;
      return this;
    }

    public Builder visibility(final DataValue val) {
      this.visibility = val;
      return this;
    }

    public Builder windSpeed(final DataValue val) {
      this.windSpeed = val;
      return this;
    }

    public Builder windDirection(final DataValue val) {
      this.windDirection = val;
      return this;
    }

    public Builder windVerticalGust(final DataValue val) {
      this.windVerticalGust = val;
      return this;
    }

    /**
     * The list reference is stored as given. Wrapping happens later, in the AircraftReport
     * constructor.
     */
    public Builder skyConditions(final List<SkyCondition> val) {
      this.skyConditions = val;
      return this;
    }

    public Builder turbulenceConditions(final List<TurbulenceCondition> val) {
      this.turbulenceConditions = val;
      return this;
    }

    public Builder icingConditions(final List<IcingCondition> val) {
      this.icingConditions = val;
      return this;
    }

    public AircraftReport build() {
      return new AircraftReport(this);
    }

  }
  //endregion

  //region Builder
  public static Builder builder(final LatLng coordinate, final String identifier) {
    // Same as new Builder(coordinate, identifier). These are the only inputs a report must have.
    return new Builder(coordinate, identifier);
  }
  //endregion

  AircraftReport(final Builder builder) {
    identifier = builder.identifier;
    coordinate = builder.coordinate;
    elevation = builder.elevation;
    reportType = builder.reportType;
    flightLevel = builder.flightLevel;
    rawText = builder.rawText;
    weatherEncoded = builder.weatherEncoded;
    weatherDecoded = builder.weatherDecoded;
    temperature = builder.temperature;
    visibility = builder.visibility;
    windSpeed = builder.windSpeed;
    windDirection = builder.windDirection;
    windVerticalGust = builder.windVerticalGust;
    // Collections.unmodifiableList returns a read-only view rather than a copy. Later changes the
    // caller makes to the list passed to the builder show through this field. A null list becomes
    // a shared empty list.
    skyConditions = builder.skyConditions != null ? Collections.unmodifiableList(builder.skyConditions) : Collections.<SkyCondition>emptyList();
    turbulenceConditions = builder.turbulenceConditions != null ? Collections.unmodifiableList(builder.turbulenceConditions) : Collections.<TurbulenceCondition>emptyList();
    icingConditions = builder.icingConditions != null ? Collections.unmodifiableList(builder.icingConditions) : Collections.<IcingCondition>emptyList();
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final AircraftReport that = (AircraftReport) o;

    // Cheap int comparisons come first. identifier and coordinate are dereferenced without null
    // checks, so equals expects both to be non-null.
    if (reportType != that.reportType) return false;
    if (flightLevel != that.flightLevel) return false;
    if (!identifier.equals(that.identifier)) return false;
    if (!coordinate.equals(that.coordinate)) return false;
    if (elevation != null ? !elevation.equals(that.elevation) : that.elevation != null)
      return false;
    if (rawText != null ? !rawText.equals(that.rawText) : that.rawText != null) return false;
    if (weatherEncoded != null ? !weatherEncoded.equals(that.weatherEncoded) : that.weatherEncoded != null)
      return false;
    if (weatherDecoded != null ? !weatherDecoded.equals(that.weatherDecoded) : that.weatherDecoded != null)
      return false;
    if (temperature != null ? !temperature.equals(that.temperature) : that.temperature != null)
      return false;
    if (visibility != null ? !visibility.equals(that.visibility) : that.visibility != null)
      return false;
    if (windSpeed != null ? !windSpeed.equals(that.windSpeed) : that.windSpeed != null)
      return false;
    if (windDirection != null ? !windDirection.equals(that.windDirection) : that.windDirection != null)
      return false;
    if (windVerticalGust != null ? !windVerticalGust.equals(that.windVerticalGust) : that.windVerticalGust != null)
      return false;
    if (skyConditions != null ? !skyConditions.equals(that.skyConditions) : that.skyConditions != null)
      return false;
    if (turbulenceConditions != null ? !turbulenceConditions.equals(that.turbulenceConditions) : that.turbulenceConditions != null)
      return false;
    return icingConditions != null ? icingConditions.equals(that.icingConditions) : that.icingConditions == null;
  }

  @Override
  public int hashCode() {
    // Seeds the hash from identifier and coordinate, then mixes each remaining field as 31 *
    // result + field hash. Null fields contribute 0, and int fields add their value directly.
    int result = identifier.hashCode();
    result = 31 * result + coordinate.hashCode();
    result = 31 * result + (elevation != null ? elevation.hashCode() : 0);
    result = 31 * result + reportType;
    result = 31 * result + flightLevel;
    result = 31 * result + (rawText != null ? rawText.hashCode() : 0);
    result = 31 * result + (weatherEncoded != null ? weatherEncoded.hashCode() : 0);
    result = 31 * result + (weatherDecoded != null ? weatherDecoded.hashCode() : 0);
    result = 31 * result + (temperature != null ? temperature.hashCode() : 0);
    result = 31 * result + (visibility != null ? visibility.hashCode() : 0);
    result = 31 * result + (windSpeed != null ? windSpeed.hashCode() : 0);
    result = 31 * result + (windDirection != null ? windDirection.hashCode() : 0);
    result = 31 * result + (windVerticalGust != null ? windVerticalGust.hashCode() : 0);
    result = 31 * result + (skyConditions != null ? skyConditions.hashCode() : 0);
    result = 31 * result + (turbulenceConditions != null ? turbulenceConditions.hashCode() : 0);
    result = 31 * result + (icingConditions != null ? icingConditions.hashCode() : 0);
    return result;
  }
}
