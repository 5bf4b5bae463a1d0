/*
 * An array of TropicalConeForecast, searchable by storm name.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class TropicalConeForecastArray extends APIList<TropicalConeForecast> {
    public TropicalConeForecastArray() {
    }

    public TropicalConeForecastArray(List<TropicalConeForecast> data) {
        super(data);
    }

    /**
     * The cone of the storm with the name, or null.
     */
    public TropicalConeForecast getTropicalConeForecast(String name) {
        for (TropicalConeForecast cone : this) {
            if (cone.name.equals(name)) return cone;
        }
        return null;
    }
}
