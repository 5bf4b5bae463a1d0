/*
 * An array of HurricaneHunter.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * Adds no behaviour to APIList; it only fixes the element type to HurricaneHunter.
 */
public class HurricaneHunterArray extends APIList<HurricaneHunter> {

    public HurricaneHunterArray(List<HurricaneHunter> data) {
        super(data);
    }
}
