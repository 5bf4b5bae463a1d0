/*
 * An APIList of moon events. The constructor copies the given list, so later edits to that list
 * leave this array unchanged.
 */
package com.bradanor.velocityweather.Core.Models.Astronomy;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * Contains a moon event list.
 */
public class MoonEventArray extends APIList<MoonEvent> {
  /**
   * The location's moon event List information.
   *
   * @param moonEvents List of moon events
   */
  public MoonEventArray(@NonNull final List<MoonEvent> moonEvents) {
    super(moonEvents);
  }
}
