/*
 * Typed APIList of MarineForecast objects, handing the given list straight to the APIList
 * superclass constructor.
 */
package com.bradanor.velocityweather.Core.Models.MarineZone;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class MarineForecastArray extends APIList<MarineForecast> {
    public MarineForecastArray(List<MarineForecast> forecasts) {
        super(forecasts);
    }
}
