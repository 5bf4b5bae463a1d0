/*
 * Typed APIList of MarineZone objects, handing the given list straight to the APIList superclass
 * constructor.
 */
package com.bradanor.velocityweather.Core.Models.MarineZone;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class MarineZoneArray extends APIList<MarineZone> {
    public MarineZoneArray(List<MarineZone> forecasts) {
        super(forecasts);
    }
}
