/*
 * Groups SIGWX records as an APIList, handing the given list unchanged to the APIList constructor.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class SIGWXArray extends APIList<SIGWX> {

  public SIGWXArray(List<SIGWX> sigwxList) {
    super(sigwxList);
  }

}
