/*
 * Typed APIList of Radar objects; the list constructor passes its argument to APIList, the empty
 * one uses APIList's default constructor.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class RadarArray extends APIList<Radar> {
    public RadarArray(List<Radar> radars) {
        super(radars);
    }

    public RadarArray() {
    }
}
