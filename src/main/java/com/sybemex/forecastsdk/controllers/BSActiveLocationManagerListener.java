/*
 * Callbacks that BSActiveLocationManager fires with the resolved model when the active or selected
 * location changes.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.models.BSLocationModel;

public interface BSActiveLocationManagerListener {
    void activeLocationChanged(BSLocationModel location);
    void selectedLocationChanged(BSLocationModel location);
}
