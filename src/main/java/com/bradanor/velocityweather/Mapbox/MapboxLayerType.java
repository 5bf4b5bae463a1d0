/*
 * The three bands a WeatherMapbox keeps its style layers in: filled data (rasters, polygons) lowest,
 * then lines, then points. Each band starts at a helper layer, and addLayer orders a layer within
 * its band by weight.
 */
package com.bradanor.velocityweather.Mapbox;

public enum MapboxLayerType {
    FilledData,
    LineData,
    PointData
}
