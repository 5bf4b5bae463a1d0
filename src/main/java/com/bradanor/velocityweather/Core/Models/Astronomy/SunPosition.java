/*
 * Holds the sun's elevation and azimuth as DataValues plus a daylight flag, all fixed at
 * construction.
 */
package com.bradanor.velocityweather.Core.Models.Astronomy;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Objects;

/**
 * Contains sun position.
 */
public final class SunPosition extends APIModel {
  /** Sun elevation above (positive) or below (negative) horizon. */
  @NonNull
  public final DataValue elevation;

  /** Direction to the Sun. */
  @NonNull
  public final DataValue azimuth;

  /** Is there daylight or not. */
  public final boolean daylight;

  /**
   * @param elevation Sun elevation above (positive) or below (negative) horizon.
   * @param azimuth   Sun azimuth, the direction to the Sun.
   * @param daylight  Is there daylight or not.
   */
  public SunPosition(@NonNull final DataValue elevation, @NonNull final DataValue azimuth,
                     final boolean daylight) {
    this.elevation = Preconditions.checkNotNull(elevation, "elevation cannot be null");
    this.azimuth = Preconditions.checkNotNull(azimuth, "azimuth cannot be null");
    // daylight is stored as given; nothing here derives it from elevation.
    this.daylight = daylight;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || SunPosition.class != object.getClass()) {
      return false;
    }
    final SunPosition sunPosition = (SunPosition) object;
    // Objects.equals boxes daylight to a Boolean. Equality needs the flag and both DataValues to
    // match, and hashCode uses the same three fields.
    return (Objects.equals(daylight, sunPosition.daylight) && Objects.equals(elevation,
        sunPosition.elevation) && Objects.equals(azimuth, sunPosition.azimuth));
  }

  @Override
  public int hashCode() {
    return Objects.hash(daylight, elevation, azimuth);
  }
}
