/*
 * Specializes APIList for Condition values; the constructor passes the list to the base unchanged.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * An array of {@link Condition}.
 */
public class ConditionArray extends APIList<Condition> {

  public ConditionArray(List<Condition> data) {
    super(data);
  }
}
