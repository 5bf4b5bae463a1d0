/*
 * Wraps a raw list of winds-and-temperatures models in the shared APIList type by passing it
 * straight to the parent constructor.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class WindsAndTemperaturesArray extends APIList<WindsAndTemperaturesAloft> {

  public WindsAndTemperaturesArray(List windsAndTemperaturesAlofts) {
    super(windsAndTemperaturesAlofts);
  }

}
