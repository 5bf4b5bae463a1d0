/*
 * An array of SpaghettiPlot.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * Adds no behaviour to APIList; it only fixes the element type to SpaghettiPlot.
 */
public class SpaghettiPlotArray extends APIList<SpaghettiPlot> {

    public SpaghettiPlotArray(List<SpaghettiPlot> data) {
        super(data);
    }
}
