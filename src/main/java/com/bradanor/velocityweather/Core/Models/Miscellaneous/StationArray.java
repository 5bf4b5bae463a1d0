/*
 * Typed APIList of Station objects; the list constructor passes its argument to APIList, the empty
 * one uses APIList's default constructor.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class StationArray extends APIList<Station> {
    public StationArray(List<Station> items) {
        super(items);
    }

    public StationArray() {
    }
}
