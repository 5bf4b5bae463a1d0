/*
 * Fills one home-screen widget's RemoteViews with the current condition plus three hourly and
 * three daily forecast slots for the widget's stored location, and pushes the result through
 * AppWidgetManager. The inherited constructor restores the location and creates remoteViews; if no
 * location was restored, the weather slots are blanked before the click intents are attached and
 * pushed. updateWeather stops early when the location is missing, when a current-location widget
 * has neither a fix nor location access, or when the coordinates are invalid. Otherwise it starts
 * a single refresh of daily, hourly and current data, handing a WidgetRefreshHandler this model,
 * the context and the caller's handler. updateWidgetViews renders the refreshed data, showError
 * swaps the weather layout for a message, and both end by pushing remoteViews.
 */
package com.bradanor.mobilemet.views.weather;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;

import com.bradanor.mobilemet.R;
import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.bradanor.mobilemet.utils.images.ImageUtil;
import com.sybemex.forecastsdk.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds the weather widget that can be viewed in the user's home screen.
 */
public class WeatherWidgetModel extends WidgetModel {
    /**
     * Guards against a second API refresh from this instance: it is set just before
     * refreshWeatherData is started, and while it is true updateWeather skips the whole request
     * block.
     */
    boolean weatherRequested = false;
    boolean showAllErrors = false;

    /**
     * super has already loaded the saved location and built remoteViews, so both can be used here.
     */
    WeatherWidgetModel(Context context, int widgetID) {
        super(context, widgetID);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // With no stored location, every slot is put into its placeholder state so the first
        // pushed update shows dashes and hidden icons.
        if (location == null) {
            resetWeatherViews();
        }

        // updateIntents ends with notifyWidgetOfUpdate, so this push also carries the placeholder
        // views set above.
        updateIntents(context, appWidgetManager);
    }

    public void setShowAllErrors(boolean showAllErrors) {
        this.showAllErrors = showAllErrors;
    }

    /**
     * The colour is applied by invoking setBackgroundColor on the background image view, and it
     * only reaches the screen on the next notifyWidgetOfUpdate.
     */
    public void updateBackgroundColor(int backgroundColor) {
        remoteViews.setInt(R.id.widget_background_image, "setBackgroundColor", backgroundColor);
    }

    /**
     * The caller's handler is only forwarded to WidgetRefreshHandler; on every early return below
     * it is never called.
     */
    @Override
    public void updateWeather(final Context context, final CompletionHandler handler) {

        if (location == null) {
            String err ="WidgetID " + widgetID + " Not updating widget due to null location";
            Logger.eLog(TAG, err, context);
            return;
        }

        // A current-location widget with no fix and no location access restarts location updates
        // so a fix can arrive later, then shows the error and stops. With access granted but no
        // fix yet, updates are restarted and the refresh continues using the coordinates already
        // held.
        if (isCurrentLocation && !GPSManager.getInstance().hasGPS() && !GPSManager.getInstance().checkLocationAccess()) {
            // Make sure we are pinging for the GPS
            GPSManager.getInstance().startRequestedLocationUpdates(true);
            showError(context, "This widget's location is your current location but location permissions for this app are disabled or location services are disabled. Please fix to display correct weather data.");
            Logger.eLog(TAG, "Weather to display error for no GPS", context);
            return;
        } else if (isCurrentLocation && !GPSManager.getInstance().hasGPS() && GPSManager.getInstance().checkLocationAccess()) {
            GPSManager.getInstance().startRequestedLocationUpdates(true);
        }
        // For current-location widgets, this swaps in the device's current valid fix when one
        // exists; saved-location widgets keep their coordinates.
        updateLocationIfDevice();

        // The log names the 0,0 case. Any location that fails hasValidCoordinates is never sent to
        // the API.
        if (!location.hasValidCoordinates()) {
            String err ="WidgetID " + widgetID + " Not updating widget due to 0,0 coords";
            Logger.eLog(TAG, err, context);
            return;
        }

        if (!weatherRequested) {
            String currentLocationStatus = location == null ? "null" : "not null";
            String isCurrentLocationStatus = isCurrentLocation ? "true" : "false";
            Logger.eLog(TAG,"Updating weather from API, Location is " + currentLocationStatus + " with coordinates (" + location.getLatitude() + "," + location.getLongitude() + "), and isCurrentLocation: " + isCurrentLocationStatus, context);//Output what we are trying to request

            // updatePlaceName reads getActualName right after geocodeName returns and pushes it at
            // once, so the widget shows whatever name the model holds at that moment, before any
            // weather data is drawn.
            if (isCurrentLocation) {
                Logger.eLog(TAG, "Geocoding Name...", context);
                location.geocodeName(true, context);
                updatePlaceName();
                notifyWidgetOfUpdate(context);
            }

            // Set before the refresh is started, so any later call on this instance skips this
            // block.
            weatherRequested = true;

            Logger.eLog(TAG,"Starting data refresh for widget " + widgetID + "...", context);

            // These three types match what updateWidgetViews reads: getDailyForecasts,
            // getHourlyForecasts and getCondition.
            List<BSWeatherLocationModel.BSWeatherType> requiredTypes = new ArrayList<>();

            requiredTypes.add(BSWeatherLocationModel.BSWeatherType.DAILY_FORECAST);
            requiredTypes.add(BSWeatherLocationModel.BSWeatherType.HOURLY_FORECAST);
            requiredTypes.add(BSWeatherLocationModel.BSWeatherType.CURRENT_CONDITIONS);
            location.refreshWeatherData(requiredTypes, true, new WidgetRefreshHandler(this,context, context, handler));
        }
    }

    /**
     * The clock view's time zone is set by a reflected setTimeZone call so it shows the location's
     * local time. Without a location or a timezone the clock is left unchanged.
     */
    public void updateWidgetClockTimezone() {
        if (location == null || location.getTimezone() == null) return;

        String tz = location.getTimezone().getID();
        remoteViews.setString(R.id.textClock, "setTimeZone", tz);
    }

    // Update the name of the location.
    final void updatePlaceName() {
        // Formatting with "%s" turns a null name into the text "null" instead of throwing. The
        // location itself must be non-null here.
        String name = String.format(Locale.US, "%s", location.getActualName());
        remoteViews.setTextViewText(R.id.placeName, name);
    }

    /**
     * Index 0 selects the first slot and 1 the second; any other value, including 2, falls through
     * to the third slot.
     */
    private void updateHourlyForecast(int hourIndex, HourlyForecast hourlyForecast) {
        int temperature_id;
        int weatherIcon_id;
        int timeTextId;

        switch (hourIndex) {
            case 0:
                timeTextId = R.id.hourOne_dateText;
                temperature_id = R.id.hourOne_tempText;
                weatherIcon_id = R.id.hourOne_weatherIcon;
                break;
            case 1:
                timeTextId = R.id.hourTwo_dateText;
                temperature_id = R.id.hourTwo_tempText;
                weatherIcon_id = R.id.hourTwo_weatherIcon;
                break;
            default:
                timeTextId = R.id.hourThree_dateText;
                temperature_id = R.id.hourThree_tempText;
                weatherIcon_id = R.id.hourThree_weatherIcon;
                break;
        }

        Units tempUnits = BaronForecast.getInstance().getTemperatureUnits();
        DataValue tempDataVal = hourlyForecast.temperature;

        if (tempDataVal != null) {
            // The value is rounded to the nearest whole degree in the units BaronForecast reports,
            // e.g. 71.6 becomes "72º".
            String temp = String.valueOf(Math.round(tempDataVal.getValue(tempUnits, tempUnits)));
            String tempDegree = temp + "º";
            remoteViews.setTextViewText(temperature_id, tempDegree);
        } else {
            remoteViews.setTextViewText(temperature_id, "---");
        }

        Date fDate = hourlyForecast.validBegin;
        if (fDate != null) {
            // The "h a" pattern gives the hour and an AM/PM marker, e.g. "3 PM". It is formatted
            // in the location's timezone so the label matches the place rather than the device.
            SimpleDateFormat timeFormat = new SimpleDateFormat("h a");
            timeFormat.setTimeZone(location.getTimezone());
            remoteViews.setTextViewText(timeTextId, timeFormat.format(fDate));
        } else {
            remoteViews.setTextViewText(timeTextId, "---");
        }

        try {
            // The second argument is true when the hour is not in daylight. A result of -1 means
            // no icon, so the slot is hidden, and any exception from the lookup hides it too.
            int wxIcon = ImageUtil.getSybeMexIcon(hourlyForecast.weatherCodeValue,!hourlyForecast.daylight);
            if (wxIcon != -1) {
                remoteViews.setImageViewResource(weatherIcon_id, wxIcon);
                remoteViews.setViewVisibility(weatherIcon_id, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(weatherIcon_id, View.INVISIBLE);
            }
            remoteViews.setImageViewResource(weatherIcon_id, wxIcon);
        }

        catch (Exception ignore) {
            remoteViews.setViewVisibility(weatherIcon_id, View.INVISIBLE);
        }
    }

    /**
     * Slots are chosen the same way as in updateHourlyForecast: 0, 1, then every other index goes
     * to the third day.
     */
    private void updateDailyForecast(int dayIndex, DailyForecast dailyForecast) {
        int tempId;
        int iconId;
        int dateId;

        switch (dayIndex) {
            case 0:
                tempId = R.id.dayOne_tempText;
                iconId = R.id.dayOne_weatherIcon;
                dateId = R.id.dayOne_dateText;
                break;
            case 1:
                tempId = R.id.dayTwo_tempText;
                iconId = R.id.dayTwo_weatherIcon;
                dateId = R.id.dayTwo_dateText;
                break;
            default:
                tempId = R.id.dayThree_tempText;
                iconId = R.id.dayThree_weatherIcon;
                dateId = R.id.dayThree_dateText;
                break;
        }

        Units tempUnits = BaronForecast.getInstance().getTemperatureUnits();
        //need to check if null
        String dailyTempString = "-- | ";
        if (dailyForecast.daytimeForecast != null) {
            dailyTempString = String.valueOf(Math.round(dailyForecast.daytimeForecast.temperature.getValue(tempUnits, tempUnits))) + "º" + " | ";
        }
        if (dailyForecast.nighttimeForecast != null) {
            dailyTempString += String.valueOf(Math.round(dailyForecast.nighttimeForecast.temperature.getValue(tempUnits, tempUnits))) + "º";
        } else {
            dailyTempString += "--";
        }
        remoteViews.setTextViewText(tempId, dailyTempString);

        // The weekday label comes from the daytime part's start, formatted in the location's
        // timezone with the default locale and upper-cased, e.g. "MON". Without a daytime part the
        // label is "---".
        Date fDate = dailyForecast.daytimeForecast != null ? dailyForecast.daytimeForecast.validBegin : null;
        if (fDate != null) {
            SimpleDateFormat timeFormat = new SimpleDateFormat("EEE");
            timeFormat.setTimeZone(location.getTimezone());
            remoteViews.setTextViewText(dateId, timeFormat.format(fDate).toUpperCase());
        } else {
            remoteViews.setTextViewText(dateId, "---");
        }

        try {
            // The daytime code is always looked up as the day variant. When daytimeForecast is
            // null this line throws, and the catch below hides the icon.
            int wxIcon = ImageUtil.getSybeMexIcon(dailyForecast.daytimeForecast.weatherCodeValue,false);
            if (wxIcon != -1) {
                remoteViews.setImageViewResource(iconId, wxIcon);
                remoteViews.setViewVisibility(iconId, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(iconId, View.INVISIBLE);
            }
            remoteViews.setImageViewResource(iconId, wxIcon);
        }

        catch (Exception ignore) {
            remoteViews.setViewVisibility(iconId, View.INVISIBLE);
        }
    }

    /**
     * Puts every weather slot into its placeholder state: icons hidden, temperatures dashed and
     * date labels empty. It does not push; the change reaches the screen on the next
     * notifyWidgetOfUpdate.
     */
    final void resetWeatherViews() {
        remoteViews.setViewVisibility(R.id.current_weatherIcon, View.INVISIBLE);

        remoteViews.setTextViewText(R.id.current_tempText, "---");

        //Day 1
        remoteViews.setViewVisibility(R.id.dayOne_weatherIcon, View.INVISIBLE);

        //Day 2
        remoteViews.setViewVisibility(R.id.dayTwo_weatherIcon, View.INVISIBLE);

        //Day 3
        remoteViews.setViewVisibility(R.id.dayThree_weatherIcon, View.INVISIBLE);

        remoteViews.setTextViewText(R.id.dayOne_dateText, "");
        remoteViews.setTextViewText(R.id.dayTwo_dateText, "");
        remoteViews.setTextViewText(R.id.dayThree_dateText, "");

        remoteViews.setTextViewText(R.id.dayOne_tempText, "--");
        remoteViews.setTextViewText(R.id.dayTwo_tempText, "--");
        remoteViews.setTextViewText(R.id.dayThree_tempText, "--");

        // Hourly
        remoteViews.setViewVisibility(R.id.hourOne_weatherIcon, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.hourTwo_weatherIcon, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.hourThree_weatherIcon, View.INVISIBLE);

        remoteViews.setTextViewText(R.id.hourOne_dateText, "");
        remoteViews.setTextViewText(R.id.hourTwo_dateText, "");
        remoteViews.setTextViewText(R.id.hourThree_dateText, "");

        remoteViews.setTextViewText(R.id.hourOne_tempText, "--");
        remoteViews.setTextViewText(R.id.hourTwo_tempText, "--");
        remoteViews.setTextViewText(R.id.hourThree_tempText, "--");
    }

    // method to show errors
    void showError(Context context, String error) {
        remoteViews.setViewVisibility(R.id.weatherLayout, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.error_text, View.VISIBLE);
        remoteViews.setTextViewText(R.id.placeName, "Error");
        remoteViews.setTextViewText(R.id.error_text, error);
        notifyWidgetOfUpdate(context);
    }

    // Shows the refreshed current conditions and forecasts on the widget
    void updateWidgetViews(Context context) {
        // The error state left by showError is cleared first and pushed on its own, so the widget
        // leaves the error display before the data is filled in.
        remoteViews.setViewVisibility(R.id.weatherLayout, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.error_text, View.INVISIBLE);
        remoteViews.setTextViewText(R.id.error_text, "");
        notifyWidgetOfUpdate(context);
        updatePlaceName();

        // When there is no current condition, the current slot keeps its previous contents
        // (placeholders or the last values) and the event is only logged.
        Condition condition = location.getCondition();
        if (condition == null) {
            Logger.eLog(TAG, "Widget didnt find metar data", ApplicationContextManager.getInstance().getAppContext());
        } else {
            Units tempUnits = BaronForecast.getInstance().getTemperatureUnits();
            remoteViews.setViewVisibility(R.id.current_weatherIcon, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.current_tempText, View.VISIBLE);

            DataValue tempDataVal = condition.temperature;
            if (tempDataVal != null) {
                String tempDegree = Math.round(tempDataVal.getValue(tempUnits, tempUnits)) + "º";
                remoteViews.setTextViewText(R.id.current_tempText, tempDegree);
            } else {
                remoteViews.setTextViewText(R.id.current_tempText, "---");
            }

            try {
                int wxIcon = ImageUtil.getSybeMexIcon(condition.weatherCodeValue, !condition.daylight);
                if (wxIcon != -1) {
                    remoteViews.setImageViewResource(R.id.current_weatherIcon, wxIcon);
                    remoteViews.setViewVisibility(R.id.current_weatherIcon, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.current_weatherIcon, View.INVISIBLE);
                }
                remoteViews.setImageViewResource(R.id.current_weatherIcon, wxIcon);
            }

            catch (Exception ignore) {
                remoteViews.setViewVisibility(R.id.current_weatherIcon, View.INVISIBLE);
            }
        }

        List<HourlyForecast> hourlyForecasts = location.getHourlyForecasts();
        // Hourly slots are filled only when at least three forecasts exist; otherwise they keep
        // what they showed before.
        if (hourlyForecasts.size() >= 3) {
            updateHourlyForecast(0, hourlyForecasts.get(0));
            updateHourlyForecast(1, hourlyForecasts.get(1));
            updateHourlyForecast(2, hourlyForecasts.get(2));
        }

        List<DailyForecast> dailyForecasts = location.getDailyForecasts();
        // Four days are required because the first may be skipped. If the first day's daytime part
        // has not yet passed its validEnd, days 0–2 are shown; if it has ended or has no daytime
        // part, days 1–3 are shown. Example: at 8 PM, a daytime part ending at 6 PM has passed, so
        // the widget starts from the next day.
        if (dailyForecasts.size() >= 4) {
            Date validEnd = dailyForecasts.get(0).daytimeForecast != null ? dailyForecasts.get(0).daytimeForecast.validEnd : null;
            if (validEnd != null && !new Date().after(validEnd)) {
                updateDailyForecast(0, dailyForecasts.get(0));
                updateDailyForecast(1, dailyForecasts.get(1));
                updateDailyForecast(2, dailyForecasts.get(2));
            } else {
                updateDailyForecast(0, dailyForecasts.get(1));
                updateDailyForecast(1, dailyForecasts.get(2));
                updateDailyForecast(2, dailyForecasts.get(3));
            }
        }

        // The spinner is hidden only after all the data is written, and this final push carries
        // every change made above.
        updateWidgetClockTimezone();
        remoteViews.setViewVisibility(R.id.progress_spinner, View.INVISIBLE);
        notifyWidgetOfUpdate(context);
    }
}
