/*
 * Typed APIList of AircraftReport objects, passing the given list straight to the APIList
 * constructor.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class AircraftReportsArray extends APIList<AircraftReport> {
  public AircraftReportsArray(final List<AircraftReport> elements) {
    super(elements);
  }
}
