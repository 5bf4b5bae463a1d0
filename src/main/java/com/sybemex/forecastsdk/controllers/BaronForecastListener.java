package com.sybemex.forecastsdk.controllers;

/**
 * Listen and act upon forecast SDK updates.
 */

public interface BaronForecastListener {

    /**
     * Updates made to the SDK units
     */
    void unitsUpdated();
}
