/*
 * Models an alert area as a polygon of at least three coordinates plus code, type, text and end
 * time. The constructor validates the inputs, computes the rectangle enclosing the points, and
 * looks up display colors for the code. Equality and hashing use only the input fields; bounds and
 * colors are computed from them and are left out.
 */
package com.bradanor.velocityweather.Core.Models.NWS;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * An alert polygon.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class AlertPolygon extends APIModel {
  /**
   * The ending timestamp of the alert polygon.
   */
  @NonNull
  public final Date validEnd;
  /**
   * The polygon area. The size cannot be under 3.
   */
  @Size(min = 3)
  @NonNull
  public final List<LatLng> points;
  /**
   * The translation code of the alert polygon.
   */
  @NonNull
  public final String code;
  /**
   * The short description of the alert polygon.
   */
  @NonNull
  public final String type;
  /**
   * The full description of the alert polygon.
   */
  @NonNull
  public final String text;
  /**
   * The calculated rectangle boundaries or the best fit rectangle that will surround the list of points.
   */
  @NonNull
  public final LatLngBounds bounds;
  /**
   * The stroke color of the alert polygon.
   * The color is calculated using the {@link AlertPolygon#code}.
   * <p>
   * If {@link AlertPolygon#code} is unknown, the {@link AlertPolygon#strokeColor} is set to the default color black.
   * As a side note, the value for black is {@code 0}.
   */
  @SuppressWarnings("DanglingJavadoc")
  public int strokeColor;
  /**
   * The fill color of the alert polygon which is the mixed transparency and RGB data.
   * The color is calculated using the {@link AlertPolygon#code}.
   * <p>
   * If {@link AlertPolygon#code} is unknown, the {@link AlertPolygon#fillColor} is set to the default color transparent.
   */
  @SuppressWarnings("DanglingJavadoc")
  public int fillColor;

  public AlertPolygon(@NonNull String code, @NonNull String type, @NonNull String text,
                      @NonNull @Size(min = 3) List<LatLng> points, @NonNull Date validEnd) {
    this.code = Preconditions.checkNotNull(code, "code cannot be null");
    this.type = Preconditions.checkNotNull(type, "type cannot be null");
    this.text = Preconditions.checkNotNull(text, "text cannot be null");
    this.validEnd = Preconditions.checkNotNull(validEnd, "validEnd cannot be null");
    // The check's message states the rule: a null list or fewer than three points fails here,
    // which also means the bounds builder below is never built with no points, a case
    // LatLngBounds.Builder rejects.
    this.points = Preconditions.checkNotNullOrSize(points, 3, "points cannot be null or has size < 3");

    // Including every point grows the rectangle to the smallest one holding them all; for points
    // at latitudes 30, 31 and 32 the bounds span latitude 30 to 32.
    LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
    for (LatLng point : this.points) boundsBuilder.include(point);
    bounds = boundsBuilder.build();

    // Apply color from code
    Integer color = Resources.alertColors.get(code);
    // An unknown code gives null, so neither color is assigned and both keep the int default of 0.
    if (color != null) {
      strokeColor = color;
      // Keeps the stroke's RGB bits and forces alpha to 0x80, about half opacity: a stroke of
      // 0xFFFF0000 gives a fill of 0x80FF0000, and the stroke's own alpha is dropped.
      fillColor = (strokeColor & 0x00FFFFFF) | 0x80000000;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    AlertPolygon that = (AlertPolygon) obj;
    return Objects.equals(code, that.code) &&
      Objects.equals(type, that.type) &&
      Objects.equals(text, that.text) &&
      Objects.equals(validEnd, that.validEnd) &&
      Objects.equals(points, that.points);
  }

  @Override
  public int hashCode() {
    return Objects.hash(code, type, text, validEnd, points);
  }
}
