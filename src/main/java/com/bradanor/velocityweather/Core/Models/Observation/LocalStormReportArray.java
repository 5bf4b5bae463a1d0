/*
 * Typed list wrapper that holds LocalStormReport items and passes the given list unchanged to
 * APIList.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class LocalStormReportArray extends APIList<LocalStormReport> {
    public LocalStormReportArray(List<LocalStormReport> localstormreports) {
        super(localstormreports);
    }
}
