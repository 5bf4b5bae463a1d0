/*
 * Specializes APIList for LightningStrike values; the constructor passes the given list unchanged
 * to the base constructor.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * An array of {@link LightningStrike}.
 */
public class LightningStrikeArray extends APIList<LightningStrike> {

  public LightningStrikeArray(List<LightningStrike> data) {
    super(data);
  }
}
