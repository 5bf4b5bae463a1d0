/*
 * A list of NOTAM stations.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * Adds no behaviour to APIList; its elements are NOTAMStation objects, each holding its own NOTAM
 * list.
 */
public class NOTAMArray extends APIList<NOTAMStation> {
  public NOTAMArray(List<NOTAMStation> items) {
    super(items);
  }
}
