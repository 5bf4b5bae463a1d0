/*
 * Handles the result of one widget's weather refresh: it updates the WeatherWidgetModel's views
 * for the outcome, clears its weatherRequested flag, and then passes the outcome on to the wrapped
 * handler. A failure resets the views and shows a generic error. A success shows an error only
 * when showAllErrors is set and the location holds no condition, hourly or daily data; otherwise
 * it redraws the widget views. In both paths the wrapped handler is called last, after the widget
 * has been notified.
 */
package com.bradanor.mobilemet.views.weather;

import android.content.Context;

import com.bradanor.mobilemet.R;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.utils.Logger;

class WidgetRefreshHandler implements CompletionHandler {
    final WeatherWidgetModel widgetModel;
    final Context context;
    /**
     * appContext supplies the error strings, while context is what the model uses for drawing and
     * for notifying the widget.
     */
    final Context appContext;
    final CompletionHandler handler;

    WidgetRefreshHandler(WeatherWidgetModel widgetModel, Context context,
                         Context appContext, CompletionHandler handler){
        this.widgetModel = widgetModel;
        this.context = context;
        this.appContext = appContext;
        this.handler = handler;
    }
    @Override
    public void onFailure(Throwable cause) {
        widgetModel.resetWeatherViews();
        // The flag is cleared on both outcomes, before the outer handler hears of the result.
        widgetModel.weatherRequested = false;
        widgetModel.showError(context, appContext.getString(R.string.widgetErrorGeneric));
        widgetModel.notifyWidgetOfUpdate(context);
        handler.onFailure(cause);
    }

    @Override
    public void onSuccess() {
        widgetModel.weatherRequested = false;
        Logger.eLog("BaronWx:Widget", "Data refresh was successful for widget " + widgetModel.widgetID + ".", context);

        if (widgetModel.showAllErrors) {
            WidgetModel model = widgetModel;
            BSWeatherLocationModel location = model.location;
            // A null location never counts as an error here and falls through to
            // updateWidgetViews. For example, a null condition with an empty hourly list and null
            // daily forecasts gives isError true.
            boolean isError = false;
            // a location without any condition or forecast data means nothing was loaded
            if ((location != null && location.getCondition() == null)
                    && (model.location.getHourlyForecasts() == null || model.location.getHourlyForecasts().isEmpty())
                    && ((model.location.getDailyForecasts() == null || model.location.getDailyForecasts().isEmpty()))) {
                isError = true;
            }

            if (isError) {
                widgetModel.showError(context, appContext.getString(R.string.widgetErrorNoInternet));
                widgetModel.notifyWidgetOfUpdate(context);
            } else {
                widgetModel.updateWidgetViews(context);
            }
        }
        else {
            // Without showAllErrors, a success with empty data still just redraws the views.
            widgetModel.updateWidgetViews(context);
        }

        handler.onSuccess();
    }
}
