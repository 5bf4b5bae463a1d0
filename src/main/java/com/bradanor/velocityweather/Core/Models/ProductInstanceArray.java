/*
 * Holds the product instances of a forecast as an APIList, with an optional issued-time string
 * that only the two-argument constructor sets.
 */
package com.bradanor.velocityweather.Core.Models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.List;

/**
 * The product instances of a forecast, optionally with the time the forecast was issued.
 */
public class ProductInstanceArray extends APIList<ProductInstance> {
  /** When the forecast was issued; null if not given. */
  @Nullable
  private String forecastIssuedTime;

  @Override
  @NonNull
  public String toString() {
    // Puts each instance's text on its own line, each followed by a newline; an empty list yields
    // an empty string.
    final StringBuilder builder = new StringBuilder();

    for (final ProductInstance productInstance : this) {
      builder.append(productInstance).append("\n");
    }

    return builder.toString();
  }

  public ProductInstanceArray(@NonNull final List<ProductInstance> items) {
    super(items);
    Preconditions.checkNotNull(items, "list cannot be null");
  }

  public ProductInstanceArray(@NonNull final List<ProductInstance> items,
                              @NonNull final String forecastIssuedTime) {
    super(items);
    Preconditions.checkNotNull(items, "list cannot be null");
    Preconditions.checkNotNull(forecastIssuedTime, "forecastIssuedTime cannot be null");
    // The one-argument constructor never assigns this field, so getForecastIssuedTime returns null
    // for such arrays.
    this.forecastIssuedTime = forecastIssuedTime;
  }

  @Nullable
  public String getForecastIssuedTime() {
    return forecastIssuedTime;
  }
}
