/*
 * Specializes APIList for Earthquake values; the constructor hands the given list to the base
 * unchanged.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * An array of {@link Earthquake}.
 */
public class EarthquakeArray extends APIList<Earthquake> {

  public EarthquakeArray(List<Earthquake> data) {
    super(data);
  }
}
