/*
 * A list of area forecast zones.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * Adds no behaviour to APIList; it only fixes the element type to AreaForecastsZone.
 */
public class AreaForecastZonesArray extends APIList<AreaForecastsZone> {
  public AreaForecastZonesArray(List<AreaForecastsZone> items) {
    super(items);
  }
}
