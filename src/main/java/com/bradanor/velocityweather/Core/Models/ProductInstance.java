/*
 * Holds one product time both as a UTC string and as a parsed Date, together with a creation time
 * that is kept only as a string. Either constructor fills all three fields: one parses the time
 * string, and the other formats both dates with the same pattern.
 */
package com.bradanor.velocityweather.Core.Models;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Utilities.Preconditions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Stores a product time and its creation time.
 */
public final class ProductInstance extends APIModel {
  /**
   * SimpleDateFormat is not thread-safe, so each thread gets its own copy. The pattern writes a
   * literal Z, and the GMT zone makes that suffix true.
   */
  private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
    @Override
    protected SimpleDateFormat initialValue() {
      final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
      format.setTimeZone(TimeZone.getTimeZone("GMT"));
      return format;
    }
  };

  /** Product time as a UTC string. */
  @NonNull
  public final String time;

  @NonNull
  public final Date date;

  /** Creation time as a UTC string. */
  @NonNull
  public final String created;

  public ProductInstance(@NonNull final String time, @NonNull final String created)
      throws ParseException {
    this.time = Preconditions.checkNotNull(time, "time cannot be null");
    this.created = Preconditions.checkNotNull(created, "created cannot be null");
    // Only the product time is parsed, and created is stored as given. A time string that does not
    // fit the pattern throws ParseException before the object exists.
    this.date = dateFormat.get().parse(time);
  }

  public ProductInstance(@NonNull final Date time, @NonNull final Date created) {
    Preconditions.checkNotNull(time, "time cannot be null");
    Preconditions.checkNotNull(created, "created cannot be null");

    this.date = time;
    // The pattern has no milliseconds, so a Date with 500 ms keeps them in date while time drops
    // them. equals then treats this instance as different from one built from the string.
    this.time = dateFormat.get().format(time);
    this.created = dateFormat.get().format(created);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || ProductInstance.class != o.getClass()) {
      return false;
    }
    final ProductInstance that = (ProductInstance) o;
    return Objects.equals(time, that.time) && Objects.equals(
        date, that.date) && Objects.equals(created, that.created);
  }

  @Override
  public int hashCode() {
    return Objects.hash(time, date, created);
  }

  @Override
  public String toString() {
    return "ProductInstance{" + time + ", " + created + '}';
  }
}
