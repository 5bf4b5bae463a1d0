/*
 * Describes one earthquake with a required identifier, coordinate, magnitude and time, plus an
 * optional depth. The static builder method takes all four required values and the Builder
 * null-checks them. depth is the only optional setter, and build copies everything into an
 * immutable Earthquake compared by value.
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
 * An earthquake.
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public final class Earthquake extends APIModel {

  /**
   * The coordinate of the earthquake.
   */
  @NonNull
  public final LatLng coordinate;

  /**
   * The unique identifier of the earthquake.
   */
  @NonNull
  public final String identifier;

  /**
   * The depth of the earthquake.
   */
  @Nullable
  public final DataValue depth;

  /**
   * The magnitude of the earthquake.
   */
  @NonNull
  public final DataValue magnitude;

  /**
   * The time when the earthquake occurred.
   */
  @NonNull
  public final Date issueTime;

  // Copies the builder's values; depth stays null when its setter was never called.
  Earthquake(Builder builder) {
    depth = builder.depth;
    magnitude = builder.magnitude;
    identifier = builder.identifier;
    coordinate = builder.coordinate;
    issueTime = builder.issueTime;
  }

  // All four required values must be supplied together; any null one fails in the Builder
  // constructor before depth can be set.
  public static Builder builder(@NonNull String identifier, @NonNull LatLng coordinate, @NonNull DataValue magnitude, @NonNull Date issueTime) {
    return new Builder(identifier, coordinate, magnitude, issueTime);
  }

  // Matches on all five fields via Objects.equals, so two earthquakes that both lack a depth can
  // still be equal.
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    Earthquake that = (Earthquake) obj;
    return Objects.equals(coordinate, that.coordinate) &&
      Objects.equals(depth, that.depth) &&
      Objects.equals(magnitude, that.magnitude) &&
      Objects.equals(identifier, that.identifier) &&
      Objects.equals(issueTime, that.issueTime);
  }

  // Hashes the same five fields that equals compares, so equal earthquakes share a hash.
  @Override
  public int hashCode() {
    return Objects.hash(coordinate, depth, magnitude, identifier, issueTime);
  }

  public static final class Builder {

    private String identifier;
    private LatLng coordinate;
    private DataValue depth;
    private DataValue magnitude;
    private Date issueTime;

    /**
     * Checks run in the order identifier, coordinate, magnitude, issueTime, and the first null
     * argument's message names it.
     */
    Builder(String identifier, LatLng coordinate, DataValue magnitude, Date issueTime) {
      this.identifier = Preconditions.checkNotNull(identifier, "identifier cannot be null");
      this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
      this.magnitude = Preconditions.checkNotNull(magnitude, "magnitude cannot be null");
      this.issueTime = Preconditions.checkNotNull(issueTime, "issueTime cannot be null");
    }

    public Earthquake build() {
      return new Earthquake(this);
    }

    /**
     * The only optional value; null clears a depth set earlier.
     */
    public Builder depth(DataValue depth) {
      this.depth = depth;
      return this;
    }
  }
}
