/*
 * Last callback in the update-location chain: it only writes a debug log of the updateWeather
 * outcome, using the context held by the UpdateLocationHandler that created it; WeatherWidget
 * calls updateIntents directly for this action.
 */
package com.bradanor.mobilemet.views.weather;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.utils.Logger;

class UpdateLocationLogHandler implements CompletionHandler {
    final UpdateLocationHandler handler;

    UpdateLocationLogHandler(UpdateLocationHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess() {
        Logger.dLog("BaronWx:Widget", "updateWeather success", this.handler.context);
    }

    @Override
    public void onFailure(Throwable t) {
        Logger.dLog("BaronWx:Widget", "updateWeather failure", this.handler.context);
    }

}
