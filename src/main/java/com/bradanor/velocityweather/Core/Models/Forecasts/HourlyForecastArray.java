/*
 * Typed list of HourlyForecast that adds no behaviour of its own; all list handling comes from
 * APIList.
 */
package com.bradanor.velocityweather.Core.Models.Forecasts;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of HourlyForecast objects
 */
public class HourlyForecastArray extends APIList<HourlyForecast> {
    public HourlyForecastArray(List<HourlyForecast> items) {
        super(items);
    }
}
