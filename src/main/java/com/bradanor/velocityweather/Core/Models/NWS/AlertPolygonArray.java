/*
 * Specializes APIList for AlertPolygon values; the constructor hands the given list unchanged to
 * the base constructor.
 */
package com.bradanor.velocityweather.Core.Models.NWS;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * An array of {@link AlertPolygon}.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class AlertPolygonArray extends APIList<AlertPolygon> {

  public AlertPolygonArray(List<AlertPolygon> data) {
    super(data);
  }
}
