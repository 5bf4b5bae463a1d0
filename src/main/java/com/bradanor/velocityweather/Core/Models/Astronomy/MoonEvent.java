/*
 * Pairs a moon event type, one of the string constants, with the time the event occurs. Both are
 * required at construction and are fixed afterwards.
 */
package com.bradanor.velocityweather.Core.Models.Astronomy;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.Objects;

/**
 * Information about Moon event.
 */
public final class MoonEvent extends APIModel {
  /** No Data. */
  public static final String NO_DATA = "No data";

  /** Rise. */
  public static final String RISE = "Rise";

  /** Set. */
  public static final String SET = "Set";

  /** Transit. */
  public static final String TRANSIT = "Transit";

  /**
   * Moon event type: Rise, Set, Transit or No data.
   */
  @Type
  @NonNull
  public final String type;

  /** Time of the event. */
  @NonNull
  public final Date time;

  /**
   * Initialize the location's moon event information.
   *
   * @param type The type of moon event.
   * @param time The time of the event.
   */
  public MoonEvent(@NonNull @Type final String type, @NonNull final Date time) {
    // @Type has source retention and is checked only by tooling, so at runtime nothing limits type
    // to the four constants.
    this.type = Preconditions.checkNotNull(type, "type cannot be null");
    this.time = Preconditions.checkNotNull(time, "time cannot be null");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || MoonEvent.class != object.getClass()) {
      return false;
    }
    final MoonEvent moonEvent = (MoonEvent) object;
    // Two events are equal when both type and time match, and hashCode uses the same two fields,
    // so equal events share a hash.
    return (
        Objects.equals(type, moonEvent.type) && Objects.equals(time, moonEvent.time));
  }

  @Override
  public int hashCode() {
    return Objects.hash(time, type);
  }

  @StringDef({NO_DATA, RISE, SET, TRANSIT})
  @Retention(RetentionPolicy.SOURCE)
  public @interface Type {
  }
}
