/*
 * Describes the moon phase: a phase name from the string constants, the time of the last new moon,
 * and the illuminated amount as a DataValue. The constructor requires all three, but only type is
 * final; lastNewMoon and illuminated are public fields that can be reassigned later.
 */
package com.bradanor.velocityweather.Core.Models.Astronomy;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.Objects;

/**
 * Information about moon phase
 */
public final class MoonPhase extends APIModel {
  /** No Data. */
  public static final String NO_DATA = "No data";

  /** Waxing Crescent. */
  public static final String WAXING_CRESCENT = "Waxing Crescent";

  /** First Quarter. */
  public static final String FIRST_QUARTER = "First Quarter";

  /** Waxing Gibbous. */
  public static final String WAXING_GIBBOUS = "Waxing Gibbous";

  /** Full. */
  public static final String FULL = "Full";

  /** Waning Gibbous. */
  public static final String WANING_GIBBOUS = "Waning Gibbous";

  /** Last Quarter. */
  public static final String LAST_QUARTER = "Last Quarter";

  /** Waning Crescent. */
  public static final String WANING_CRESCENT = "Waning Crescent";

  /** New. */
  public static final String NEW = "New";

  /** Moon phase. */
  @Type
  @NonNull
  public final String type;

  /** Time of the last new moon. */
  @NonNull
  public Date lastNewMoon;

  /** Moon illumination. */
  @NonNull
  public DataValue illuminated;

  /**
   * @param type         Moon phase: New, Waxing Crescent, First Quarter, Waxing Gibbous, Full,
   *                     Waning Gibbous, Last Quarter, Waning Crescent.
   * @param lastNewMoon  Time of the last new moon.
   * @param illuminated  Moon illumination.
   */
  public MoonPhase(@NonNull @Type final String type, @NonNull final Date lastNewMoon,
                   @NonNull final DataValue illuminated) {
    // @Type has source retention and is checked only by tooling, so nothing here limits type to
    // the nine constants at runtime.
    this.type = Preconditions.checkNotNull(type, "type cannot be null");
    this.lastNewMoon = Preconditions.checkNotNull(lastNewMoon, "lastNewMoon cannot be null");
    this.illuminated = Preconditions.checkNotNull(illuminated, "illuminated cannot be null");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || MoonPhase.class != object.getClass()) {
      return false;
    }
    final MoonPhase moonPhase = (MoonPhase) object;
    // All three fields take part in equals and hashCode, so reassigning lastNewMoon or illuminated
    // changes both equality and the hash. An instance held as a hash key must not have these
    // fields reassigned.
    return (
        Objects.equals(type, moonPhase.type) && Objects.equals(lastNewMoon,
            moonPhase.lastNewMoon) && Objects.equals(illuminated, moonPhase.illuminated));
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, lastNewMoon, illuminated);
  }

  /**
   * The list includes NO_DATA alongside the eight phases, so a missing phase is still a valid type
   * value.
   */
  @StringDef({NO_DATA, WAXING_CRESCENT, FIRST_QUARTER, WAXING_GIBBOUS, FULL, WANING_GIBBOUS,
      LAST_QUARTER, WANING_CRESCENT, NEW})
  @Retention(RetentionPolicy.SOURCE)
  public @interface Type {
  }
}
