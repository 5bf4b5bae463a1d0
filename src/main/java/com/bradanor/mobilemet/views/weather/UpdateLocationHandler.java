/*
 * Callback handed to setupForLocation when a widget's location changes: on success it calls the
 * model's updateWeather with an UpdateLocationLogHandler built from this object, and onFailure
 * does nothing.
 */
package com.bradanor.mobilemet.views.weather;

import android.content.Context;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;

class UpdateLocationHandler implements CompletionHandler {
    final Context context;
    final WeatherWidgetModel model;

    UpdateLocationHandler(WeatherWidget widget, WeatherWidgetModel model, Context context) {
        this.model = model;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        // update widget
        model.updateWeather(context, new UpdateLocationLogHandler(this));
    }

    @Override
    public void onFailure(Throwable t) {
    }
}
