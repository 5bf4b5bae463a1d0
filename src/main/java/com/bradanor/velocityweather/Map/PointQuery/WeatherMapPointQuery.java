/*
 * Point query over a whole weather map. WeatherMapbox creates one when it is built and keeps no
 * reference to it; the map's layers answer point queries themselves (MapboxLayer.getPointQuery), so
 * this holds nothing.
 */
package com.bradanor.velocityweather.Map.PointQuery;

public class WeatherMapPointQuery {
}
