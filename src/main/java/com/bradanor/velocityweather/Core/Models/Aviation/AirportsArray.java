/*
 * A list of airports.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * Adds no behaviour to APIList; it only fixes the element type to Airport.
 */
public class AirportsArray extends APIList<Airport> {
  public AirportsArray(List<Airport> items) {
    super(items);
  }
}
