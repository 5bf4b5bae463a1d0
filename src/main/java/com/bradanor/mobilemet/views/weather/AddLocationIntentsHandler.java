/*
 * Second callback in the add-location chain, created by AddLocationHandler for updateWeather: on
 * success it logs and calls the model's updateIntents with the AppWidgetManager, and on failure it
 * only logs.
 */
package com.bradanor.mobilemet.views.weather;

import android.appwidget.AppWidgetManager;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.utils.Logger;

class AddLocationIntentsHandler implements CompletionHandler {
    final AddLocationHandler handler;

    AddLocationIntentsHandler(AddLocationHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess() {
        Logger.dLog("BaronWx:Widget", "updateWeather success", this.handler.context);
        // The manager is looked up from the application context of the context held by the first
        // handler.
        final AppWidgetManager appWidgets = AppWidgetManager.getInstance(this.handler.context.getApplicationContext());
        this.handler.model.updateIntents(this.handler.context, appWidgets);
    }

    @Override
    public void onFailure(Throwable t) {
        Logger.dLog("BaronWx:Widget", "updateWeather failure", this.handler.context);
    }

}
