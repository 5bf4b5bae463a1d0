/*
 * Records one lightning strike: a required coordinate, an int intensity and an optional date. The
 * Builder takes the coordinate, optional setters add the rest, and build copies them into an
 * immutable LightningStrike that compares by all three fields.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.Objects;

/**
 * Provide details about a lightning strike.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class LightningStrike extends APIModel {
  /**
   * The coordinate of the strike.
   */
  @NonNull
  public final LatLng coordinate;
  /**
   * The numeric scale indicating how powerful the strike was.
   */
  public final int intensity;

  /**
   * The time when the strike occurred.
   */
  @Nullable
  public final Date date;

  // intensity is 0 and date is null when their setters were never called.
  LightningStrike(Builder builder) {
    coordinate = builder.coordinate;
    intensity = builder.intensity;
    date = builder.date;
  }

  public static Builder builder(@NonNull LatLng coordinate) {
    return new Builder(coordinate);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    LightningStrike that = (LightningStrike) obj;
    return Objects.equals(coordinate, that.coordinate) &&
      Objects.equals(intensity, that.intensity) &&
      Objects.equals(date, that.date);
  }

  // Hashes the three fields that equals compares, with intensity boxed and a null date counting as
  // 0.
  @Override
  public int hashCode() {
    return Objects.hash(coordinate, intensity, date);
  }

  public static final class Builder {

    private final LatLng coordinate;
    private int intensity;
    private Date date;

    /**
     * Fails on a null coordinate before anything is stored, so every strike has a location.
     */
    Builder(LatLng coordinate) {
      Preconditions.checkNotNull(coordinate, "coordinate cannot be null");

      this.coordinate = coordinate;
    }

    public LightningStrike build() {
      return new LightningStrike(this);
    }

    public Builder date(Date date) {
      this.date = date;
      return this;
    }

    /**
     * No range check: any int, negative included, is stored as given.
     */
    public Builder intensity(int intensity) {
      this.intensity = intensity;
      return this;
    }
  }
}
