/*
 * An APIList of shear markers, holding a copy of the given list.
 */
package com.bradanor.velocityweather.Core.Models;

import java.util.List;

public class ShearMarkerArray extends APIList<ShearMarker> {
  public ShearMarkerArray(final List<ShearMarker> items) {
    super(items);
  }
}
