/*
 * Specializes APIList for Alert values; the constructor hands the given list unchanged to the base
 * constructor.
 */
package com.bradanor.velocityweather.Core.Models.NWS;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * An array of {@link Alert}.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class AlertArray extends APIList<Alert> {

  public AlertArray(List<Alert> data) {
    super(data);
  }
}
