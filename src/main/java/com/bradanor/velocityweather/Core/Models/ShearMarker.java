/*
 * Describes one shear marker: a map coordinate with tilt and bti, optional shear and width values,
 * and an optional source. Instances are made only through builder(coordinate), whose chained
 * setters fill a mutable Builder that build copies into final fields. The nested Instance type
 * likewise turns a timestamp string into a parsed Date through its own builder.
 */
package com.bradanor.velocityweather.Core.Models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public final class ShearMarker extends APIModel {
  public final int tilt;

  @NonNull
  public final LatLng coordinate;

  public final double bti;

  @Nullable
  public final DataValue shear;

  @Nullable
  public final DataValue width;

  @Nullable
  public final String source;

  /**
   * Package-private, so code outside this package goes through builder. Fields never set on the
   * Builder arrive as 0 for tilt and bti and as null for the rest.
   */
  ShearMarker(final Builder builder) {
    tilt = builder.tilt;
    coordinate = builder.coordinate;
    bti = builder.bti;
    shear = builder.shear;
    width = builder.width;
    source = builder.source;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || ShearMarker.class != o.getClass()) {
      return false;
    }
    final ShearMarker that = (ShearMarker) o;
    // Objects.equals boxes tilt and bti, so bti is compared with Double.equals: two NaN values
    // count as equal, while 0.0 and -0.0 do not.
    return Objects.equals(tilt, that.tilt) && Objects.equals(bti, that.bti)
        && Objects.equals(coordinate, that.coordinate) && Objects.equals(
        shear, that.shear) && Objects.equals(source, that.source) && Objects.equals(
        width, that.width);
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, so equal markers always share a hash.
    return Objects.hash(tilt, coordinate, bti, shear, source, width);
  }

  public static final class Instance {
    /**
     * Gives each thread its own formatter because SimpleDateFormat is not thread-safe; GMT matches
     * the literal Z in the pattern.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
      @Override
      protected SimpleDateFormat initialValue() {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
      }
    };

    /** Timestamp as a UTC string. */
    @NonNull
    public final String timestamp;

    @NonNull
    public final Date timestampDate;

    Instance(Builder builder) throws ParseException {
      this.timestamp = builder.timestamp;
      // Parsing happens in the constructor, so Instance.Builder.build throws ParseException for a
      // timestamp that does not fit the pattern.
      this.timestampDate = dateFormat.get().parse(this.timestamp);
    }

    public static Builder builder(@NonNull final String timestamp) {
      return new Builder(timestamp);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || Instance.class != o.getClass()) {
        return false;
      }
      final Instance that = (Instance) o;
      // Only the timestamp string decides equality, since timestampDate follows from it.
      return Objects.equals(timestamp, that.timestamp);
    }

    @Override
    public int hashCode() {
      return Objects.hash(timestamp);
    }

    public static final class Builder {
      private String timestamp;

      Builder(final String timestamp) {
        this.timestamp = Preconditions.checkNotNull(timestamp, "timestamp cannot be null");
      }

      public Instance build() throws ParseException {
        return new Instance(this);
      }
    }
  }

  public static Builder builder(@NonNull final LatLng coordinate) {
    return new Builder(coordinate);
  }

  public static final class Builder {
    private int tilt;
    private LatLng coordinate;
    private double bti;
    private DataValue shear;
    private DataValue width;
    private String source;

    Builder(final LatLng coordinate) {
      // The coordinate is the only value required up front; the other setters can be called in any
      // order before build.
      this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
    }

    public Builder bti(final double bti) {
      this.bti = bti;
      return this;
    }

    public ShearMarker build() {
      return new ShearMarker(this);
    }

    public Builder coordinate(final LatLng coordinate) {
      this.coordinate = coordinate;
      return this;
    }

    public Builder shear(final DataValue shear) {
      this.shear = shear;
      return this;
    }

    public Builder source(final String source) {
      this.source = source;
      return this;
    }

    public Builder tilt(final int tilt) {
      this.tilt = tilt;
      return this;
    }

    public Builder width(final DataValue width) {
      this.width = width;
      return this;
    }
  }
}
