/*
 * Records the sun's state for a day, one of the string constants, plus optional dawn, rise, noon,
 * set and dusk times. Only the state is set by the constructor; the times are public fields filled
 * in afterwards, and each stays null when not assigned.
 */
package com.bradanor.velocityweather.Core.Models.Astronomy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.Objects;

/**
 * Information about daily events for the Sun.
 */
public final class SunEvents extends APIModel {
  /** No data. */
  public static final String NO_DATA = "No data";

  /** Regular. */
  public static final String REGULAR = "Regular";

  /** Polar day. */
  public static final String POLAR_DAY = "Polar day";

  /** Polar twilight. */
  public static final String POLAR_TWILIGHT = "Polar twilight";
  /** Polar night. */
  public static final String POLAR_NIGHT = "Polar night";

  /** Sun state type. */
  @SunType
  @NonNull
  public final String type;

  /** Time of sunset. */
  @Nullable
  public Date setTime;

  /** Time of sunrise. */
  @Nullable
  public Date riseTime;

  /** Time of dawn. */
  @Nullable
  public Date dawnTime;

  /** Time of dusk. */
  @Nullable
  public Date duskTime;

  /** Noon time. */
  @Nullable
  public Date noonTime;

  /**
   * Initialize the model.
   *
   * @param type The current sun state type.
   */
  public SunEvents(@NonNull @SunType final String type) {
    // Every time field starts null here, so a caller must assign the ones it has after
    // construction. The state string is not checked against the constants at runtime.
    this.type = Preconditions.checkNotNull(type, "type cannot be null");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || SunEvents.class != object.getClass()) {
      return false;
    }
    SunEvents sunEvents = (SunEvents) object;
    // Compares the state and all five times. Objects.equals treats two null times as equal, so two
    // objects with the same state and no times assigned are equal.
    return (
        Objects.equals(type, sunEvents.type) && Objects.equals(setTime,
            sunEvents.setTime) && Objects.equals(riseTime, sunEvents.riseTime) && Objects.equals(
            dawnTime, sunEvents.dawnTime) && Objects.equals(duskTime,
            sunEvents.duskTime) && Objects.equals(noonTime, sunEvents.noonTime));
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields, so assigning a time after the object is placed in a hash set
    // changes its hash.
    return Objects.hash(type, setTime, riseTime, dawnTime, duskTime, noonTime);
  }

  @StringDef({NO_DATA, REGULAR, POLAR_DAY, POLAR_TWILIGHT, POLAR_NIGHT})
  @Retention(RetentionPolicy.SOURCE)
  public @interface SunType {
  }
}
