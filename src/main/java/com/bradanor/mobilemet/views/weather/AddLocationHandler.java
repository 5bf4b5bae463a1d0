/*
 * Completion callback handed to setupForLocation when a location is added: on success it calls the
 * model's updateWeather with an AddLocationIntentsHandler that reuses this object's context and
 * model, and on failure it only logs.
 */
package com.bradanor.mobilemet.views.weather;

import android.content.Context;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.utils.Logger;

class AddLocationHandler implements CompletionHandler {
    final Context context;
    final WeatherWidgetModel model;

    AddLocationHandler(WeatherWidget widget, WeatherWidgetModel model, Context context) {
        this.model = model;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        // update widget
        model.updateWeather(context, new AddLocationIntentsHandler(this));
    }

    @Override
    public void onFailure(Throwable t) {
        Logger.dLog("BaronWx:Widget", "updateWeather failure", context);
    }
}
