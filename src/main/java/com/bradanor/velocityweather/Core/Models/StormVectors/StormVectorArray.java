/*
 * Wraps a list of storm vectors in the shared APIList type by passing it straight to the
 * superclass.
 */
package com.bradanor.velocityweather.Core.Models.StormVectors;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class StormVectorArray extends APIList<StormVector> {
    public StormVectorArray(final List<StormVector> list) {
        super(list);
    }
}
