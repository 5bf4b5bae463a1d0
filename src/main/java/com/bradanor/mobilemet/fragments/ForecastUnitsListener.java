/*
 * Saves the application's options through its singleton each time the forecast controller reports
 * that units were updated.
 */
package com.bradanor.mobilemet.fragments;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.sybemex.forecastsdk.controllers.BaronForecastListener;

class ForecastUnitsListener implements BaronForecastListener {

    ForecastUnitsListener(ForecastViewFragment fragment) { }

    @Override
    public void unitsUpdated() {
        SybeMexApplication.getInstance().saveOptions();
    }
}
