/*
 * Holds one alert as four required strings: translation code, short type, full text and end time,
 * each null-checked when constructed. Instances are immutable and compare by value, so equal
 * alerts can be deduplicated in sets or used as map keys.
 */
package com.bradanor.velocityweather.Core.Models.NWS;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Objects;

/**
 * An alert.
 */

@SuppressWarnings("unused")
public final class Alert extends APIModel {

  /**
   * The ending timestamp of the alert.
   */
  @NonNull
  public final String validEnd;

  /**
   * The translation code of the alert.
   */
  @NonNull
  public final String code;

  /**
   * The short description of the alert.
   */
  @NonNull
  public final String type;

  /**
   * The full description of the alert.
   */
  @NonNull
  public final String text;

  /**
   * Arguments are checked in the order code, type, text, validEnd, and the first null one ends
   * construction with its message. validEnd is kept as the raw string, with no date parsing.
   */
  public Alert(@NonNull String code, @NonNull String type, @NonNull String text,
               @NonNull String validEnd) {
    this.code = Preconditions.checkNotNull(code, "code cannot be null");
    this.type = Preconditions.checkNotNull(type, "type cannot be null");
    this.text = Preconditions.checkNotNull(text, "text cannot be null");
    this.validEnd = Preconditions.checkNotNull(validEnd, "validEnd cannot be null");
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    Alert alert = (Alert) obj;
    return Objects.equals(code, alert.code) &&
      Objects.equals(type, alert.type) &&
      Objects.equals(text, alert.text) &&
      Objects.equals(validEnd, alert.validEnd);
  }

  @Override
  public int hashCode() {
    return Objects.hash(code, type, text, validEnd);
  }
}
