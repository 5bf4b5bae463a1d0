/*
 * Specializes APIList for Buoy values; the constructor hands the given list to the base unchanged.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * An array of {@link Buoy}.
 */
public class BuoyArray extends APIList<Buoy> {

  public BuoyArray(List<Buoy> data) {
    super(data);
  }
}
