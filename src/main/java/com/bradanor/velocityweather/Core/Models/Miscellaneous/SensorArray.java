/*
 * Typed APIList of Sensor objects; the list constructor passes its argument to APIList, the empty
 * one uses APIList's default constructor.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class SensorArray extends APIList<Sensor> {
    public SensorArray(List<Sensor> items) {
        super(items);
    }

    public SensorArray() {
    }
}
