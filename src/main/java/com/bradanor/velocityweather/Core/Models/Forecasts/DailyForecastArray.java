/*
 * Typed list of DailyForecast that adds no behaviour of its own; all list handling comes from
 * APIList.
 */
package com.bradanor.velocityweather.Core.Models.Forecasts;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of DailyForecast objects
 */
public class DailyForecastArray extends APIList<DailyForecast> {
    public DailyForecastArray(List<DailyForecast> items) {
        super(items);
    }
}
