/*
 * An array of TropicalCyclone.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * Holds the joined storms; unlike the history and cone arrays it has no lookup by name, so callers
 * iterate it.
 */
public class TropicalCycloneArray extends APIList<TropicalCyclone> {
    public TropicalCycloneArray() {
    }

    public TropicalCycloneArray(List<TropicalCyclone> data) {
        super(data);
    }
}
