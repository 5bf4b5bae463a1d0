/*
 * Wraps a list of AirSigMet records in the shared APIList container, passing the items straight to
 * its constructor.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 A list of sigmet/airsigmets.
 */
public class AirSigMetArray extends APIList<AirSigMet> {
    public AirSigMetArray(List<AirSigMet> items) {
        super(items);
    }
}
