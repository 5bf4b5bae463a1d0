/*
 * Typed list wrapper that holds Ship items and passes the given list to APIList.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class ShipArray extends APIList<Ship> {
    public ShipArray(List<Ship> ships) {
        super(ships);
    }
}
