package com.bradanor.velocityweather.Core.Methods;

import com.bradanor.velocityweather.Core.Models.ShearMarkerArray;
import com.bradanor.velocityweather.Core.Parsers.ShearMarkers.ShearMarkerParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;

/**
 * Shear marker reports.
 */
public class APIShearMarkers extends APIBase {
    /**
     * Returns all current shear markers.
     *
     * @return An HTTPRequest used to retrieve the shear markers. Will return a {@link ShearMarkerArray}
     */
    public TextProductRequest<ShearMarkerArray> getShearMarkers() {
        return new TextProductRequest<>("reports/shearmarker/all.json", null, new ShearMarkerParser());
    }
}
