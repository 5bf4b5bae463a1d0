/*
 * Groups TFR records as an APIList, handing the given list unchanged to the APIList constructor.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class TFRArray extends APIList<TFR> {

  public TFRArray(List<TFR> objects) {
    super(objects);
  }

}
