/*
 * Groups TAF records as an APIList, handing the given list unchanged to the APIList constructor.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class TAFArray extends APIList<TAF> {

  public TAFArray(List<TAF> objects) {
    super(objects);
  }

}
