/*
 * Wraps a raw, untyped list in the shared APIList container by handing it unchanged to the parent
 * constructor.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class VolcanicEruptionArray extends APIList<VolcanicEruption> {

  public VolcanicEruptionArray(List volcanicEruptions) {
    super(volcanicEruptions);
  }

}
