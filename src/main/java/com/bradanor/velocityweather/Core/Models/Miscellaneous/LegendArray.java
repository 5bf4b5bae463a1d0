/*
 * Typed APIList of Legend objects; the list constructor passes its argument to APIList, the empty
 * one uses APIList's default constructor.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class LegendArray extends APIList<Legend> {
    public LegendArray(List<Legend> legends) {
        super(legends);
    }

    public LegendArray() {
    }
}
