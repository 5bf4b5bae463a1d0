/*
 * Caches weather data for one coordinate (current conditions, today's forecast, daily and hourly
 * forecasts, alerts, sun events and moon phase) and refreshes each kind from VelocityWeatherAPI or
 * METARHelper. Every refresh method follows one path. It calls back at once when the last
 * successful update is younger than its interval and force is false, or when a fetch of that kind
 * is already running. Otherwise it sets that kind's fetching flag and starts an asynchronous
 * request. On response it stores the result, stamps the update time, clears the flag and calls
 * back. Getters return the stored objects and the same lists that refreshes clear and refill.
 */
package com.sybemex.forecastsdk.models;

import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Methods.METARHelper;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecastArray;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecastArray;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.NWS.AlertArray;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds one location's data, with a timestamp and an in-flight flag per data kind; the kinds share
 * only the coordinate.
 */
class BSWeatherModel implements Serializable {

    //region Static Members
    private static final SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.US);
    /**
     * Interval in seconds, to match secondsBetween: 20 * 60000 ms / 1000 = 1200 s. It is used by
     * every kind except alerts.
     */
    private static final long refreshTime = (DateUtils.MINUTE_IN_MILLIS * 20) / 1000; //20 minutes
    /**
     * Alerts expire after 60000 / 1000 = 60 s, so they can be refetched far more often than the
     * other kinds.
     */
    private static final long alertRefreshTime = (DateUtils.MINUTE_IN_MILLIS) / 1000; //1 minute
    private static final String TAG = "BSForecastSDK:Weather";
    //endregion

    //region Public Callback Interface
    public interface RequestCallback {
        /**
         * Receives null on success and also when the request was skipped as fresh or already
         * running; it receives the service Error only when a request fails.
         */
        void onComplete(Throwable throwable);
    }
    //endregion

    //region Member Fields
    private final List<DailyForecast> dailyForecasts = new ArrayList<>();
    /**
     * Like dailyForecasts, this list is final and is refilled in place, so a list obtained from a
     * getter reflects later refreshes.
     */
    private final List<HourlyForecast> hourlyForecasts = new ArrayList<>();
    private final List<Alert> alerts = new ArrayList<>();
    private LatLng coordinate;
    /**
     * The last*Update stamps stay null until the first successful response and are set only on
     * success, so a failed fetch never delays the next attempt.
     */
    private Date lastCurrentUpdate;
    private Date lastForecastUpdate;
    private Date lastSunUpdate;
    private Date lastMoonUpdate;
    private Date lastDailyUpdate;
    private Date lastHourlyUpdate;
    private Date lastAlertsUpdate;
    /**
     * The fetching* flags stop a second request of the same kind from starting while one is
     * pending; both the error and the response path reset them.
     */
    private Boolean fetchingDaily = false;
    private Boolean fetchingHourly = false;
    private Boolean fetchingSun = false;
    private Boolean fetchingCurrent = false;
    private Boolean fetchingForecast = false;
    private Boolean fetchingMoon = false;
    private Boolean fetchingAlerts = false;
    private Condition condition;
    private DailyForecast todayForecast;
    private SunEvents sun;
    private MoonPhase moon;
    private final String requestDateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    //endregion

    //region Constructor

    public BSWeatherModel(double lat, double lon) {
        // The coordinate is the only location input; every refresh reads it when the request is
        // built.
        this.coordinate = new LatLng(lat, lon);
    }

    //endregion

    //region private Utility Methods
    private void evaluateDailyForecasts() {
        // With an empty list there are no pairs to compare.
        if (dailyForecasts.size() == 0) return;

        // i tracks fc's position so the inner loop can skip comparing an entry with itself.
        int i = 0;
        int j;
        // Every ordered pair is visited, so one clash between two entries is logged twice. For 8
        // forecasts that makes 8 * 7 = 56 comparisons.
        for (DailyForecast fc : dailyForecasts) {
            for (j = 0; j < dailyForecasts.size(); j++) {
                if (i == j) continue;
                DailyForecast fc2 = dailyForecasts.get(j);
                // Pairs with a missing daytime part or a missing begin or end are not checked at
                // all.
                if (fc.daytimeForecast != null && fc2.daytimeForecast != null
                        && fc.daytimeForecast.validBegin != null && fc2.daytimeForecast.validBegin != null
                        && fc.daytimeForecast.validEnd != null && fc2.daytimeForecast.validEnd != null) {
                    if (fc.daytimeForecast.validBegin.equals(fc2.daytimeForecast.validBegin)) {
                        Logger.eLog(TAG, "After Daily weather fetch, we have two locations with the same daytimeForecast validBegin", null);
                    }
                    if (fc.daytimeForecast.validEnd.equals(fc2.daytimeForecast.validEnd)) {
                        Logger.eLog(TAG, "After Daily weather fetch, we have two locations with the same daytimeForecast validEnd", null);
                    }
                    // Beyond exact Date equality, the pair is also checked at calendar-day
                    // granularity, both through Calendar fields and through the formatted yyyyMMdd
                    // string.
                    if (sameDay(fc.daytimeForecast.validBegin, fc2.daytimeForecast.validBegin)) {
                        Logger.eLog(TAG, "After Daily weather fetch, we have two locations whose validBegin compare same using Calendar.", null);
                    }
                    if (sameDay(fc.daytimeForecast.validEnd, fc2.daytimeForecast.validEnd)) {
                        Logger.eLog(TAG, "After Daily weather fetch, we have two locations whose validEnd compare same using Calendar.", null);
                    }
                    if (sameDayString(fc.daytimeForecast.validBegin, fc2.daytimeForecast.validBegin)) {
                        Logger.eLog(TAG, "After Daily weather fetch, we have two locations whose validBegin compare same using Date Formatted String.", null);
                    }
                    if (sameDayString(fc.daytimeForecast.validEnd, fc2.daytimeForecast.validEnd)) {
                        Logger.eLog(TAG, "After Daily weather fetch, we have two locations whose validEnd compare same using Date Formatted String.", null);
                    }
                }
            }
            i++;
        }
    }

    /**
     * Compares the year and the day of the year in the default time zone. For example, 23:00 and
     * 01:00 on the same local date match even though the Dates differ.
     */
    private boolean sameDay(Date date1, Date date2) {

        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        calendar1.setTime(date1);
        calendar2.setTime(date2);

        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Compares both dates as yyyyMMdd strings using the shared formatter, in that formatter's time
     * zone.
     */
    private boolean sameDayString(Date date1, Date date2) {
        return fmt.format(date1).equals(fmt.format(date2));
    }

    /**
     * The absolute difference means argument order does not matter. Integer division truncates, so
     * 1,199,999 ms gives 1199 s, which is still under refreshTime.
     */
    private long secondsBetween(final Date firstDate, final Date secondDate) {
        return Math.abs(secondDate.getTime() - firstDate.getTime()) / 1000;
    }
    //endregion

    //region Fetch Methods

    List<Alert> getAlerts() {
        // This is the live list that refreshAlerts replaces wholesale on each successful response.
        return this.alerts;
    }

    Condition getCondition() {
        // This stays null until a current-weather response arrives, and it can be null afterwards
        // as well.
        return this.condition;
    }

    List<DailyForecast> getDailyForecasts() {
        return this.dailyForecasts;
    }

    List<HourlyForecast> getHourlyForecasts() {
        return this.hourlyForecasts;
    }

    MoonPhase getMoonPhase() {
        return this.moon;
    }

    SunEvents getSunEvents() {
        return this.sun;
    }

    DailyForecast getTodayForecast() {
        return this.todayForecast;
    }

    /**
     * Uses the 60 s alertRefreshTime instead of refreshTime. Once lastAlertsUpdate is set, force
     * must be non-null, because !force unboxes it.
     */
    void refreshAlerts(Boolean force, final RequestCallback callback) {
        Date currentTime = new Date();
        if (lastAlertsUpdate != null && !force && secondsBetween(lastAlertsUpdate, currentTime) < alertRefreshTime) {
            callback.onComplete(null);
            return;
        }

        // A caller arriving during a fetch is told it completed at once, so it sees the old alerts
        // rather than waiting for the pending result.
        if (fetchingAlerts) {
            callback.onComplete(null);
            return;
        }

        fetchingAlerts = true;
        VelocityWeatherAPI.nwsAlerts().getAlerts(coordinate).executeAsync(new UIThreadAPICallback<AlertArray>() {

            @Override
            public void onError(@NonNull Error error) {
                fetchingAlerts = false;
                callback.onComplete(error);
            }

            @Override
            public void onResponse(@NonNull AlertArray alertArray) {
                fetchingAlerts = false;
                // Clearing before addAll replaces the old alerts instead of accumulating them.
                alerts.clear();
                alerts.addAll(alertArray);
                lastAlertsUpdate = new Date();
                callback.onComplete(null);
            }
        });
    }

    void refreshCurrentWeather(Boolean force, final RequestCallback callback) {
        Date currentTime = new Date();
        if (lastCurrentUpdate != null && !force && secondsBetween(lastCurrentUpdate, currentTime) < refreshTime) {
            callback.onComplete(null);
            return;
        }
        // return if we're fetching this type of data already.
        if (fetchingCurrent) {
            callback.onComplete(null);
            return;
        }

        fetchingCurrent = true;

        Logger.dLog(TAG, "Updating Current Weather.... for (" + coordinate.toString() + ")", null);

        // Requests the observation nearest the coordinate with the argument 90 passed through
        // unchanged.
        METARHelper.getMETAR(coordinate, 90).executeAsync(new UIThreadAPICallback<Condition>() {

            @Override
            public void onError(@NonNull Error error) {
                fetchingCurrent = false;
                callback.onComplete(error);
                Logger.eLog(TAG, "Updated Current Weather, received error: " + error.getLocalizedMessage(), null);
            }

            @Override
            public void onResponse(@NonNull Condition result) {
                fetchingCurrent = false;
                // A null result is logged but still stored and time-stamped, so getCondition
                // returns null until the interval passes or a forced refresh runs.
                if (result == null) {
                    Logger.eLog(TAG, "Updated Current Weather, received null result: ", null);
                }
                condition = result;
                lastCurrentUpdate = new Date();
                callback.onComplete(null);
                Logger.dLog(TAG, "Updated Current Weather, Success ", null);
            }
        });
    }

    void refreshDailyForecast(Boolean force, final RequestCallback callback) {
        // Passes no country or area, so this overload always takes the point-forecast branch, for
        // 8 days.
        refreshDailyForecast(8, null, null, force, callback);
    }

    void refreshHourlyForecast(Boolean force, final RequestCallback callback) {
        Date current = new Date();
        Date endTime = new Date(current.getTime());
        // Both values are handed on as the hour count and start time of the four-argument
        // overload.
        refreshHourlyForecast(26, endTime, force, callback);
    }

    void refreshMoonPhase(Boolean force, final RequestCallback callback) {

        Date currentTime = new Date();
        if (lastMoonUpdate != null && !force && secondsBetween(lastMoonUpdate, currentTime) < refreshTime) {
            callback.onComplete(null);
            return;
        }

        if (fetchingMoon) {
            callback.onComplete(null);
            return;
        }

        fetchingMoon = true;
        Date date = new Date();

        // The moon phase depends only on the date, not on the coordinate.
        VelocityWeatherAPI.astronomy().getMoonPhase(date).executeAsync(new UIThreadAPICallback<MoonPhase>() {

            @Override
            public void onError(@NonNull Error error) {
                fetchingMoon = false;
                callback.onComplete(error);
            }

            @Override
            public void onResponse(@NonNull MoonPhase result) {
                fetchingMoon = false;
                moon = result;
                lastMoonUpdate = new Date();
                callback.onComplete(null);
            }
        });
    }

    void refreshSunPositions(Boolean force, final RequestCallback callback) {

        Date currentTime = new Date();
        if (lastSunUpdate != null && !force && secondsBetween(lastSunUpdate, currentTime) < refreshTime) {
            callback.onComplete(null);
            return;
        }

        if (fetchingSun) {
            callback.onComplete(null);
            return;
        }

        fetchingSun = true;
        Date date = new Date();

        // Unlike the moon phase, sun events are requested for both the date and the coordinate.
        VelocityWeatherAPI.astronomy().getSunEvents(date, coordinate).executeAsync(new UIThreadAPICallback<SunEvents>() {

            @Override
            public void onError(@NonNull Error error) {
                fetchingSun = false;
                callback.onComplete(error);
            }

            @Override
            public void onResponse(@NonNull SunEvents result) {
                fetchingSun = false;
                sun = result;
                lastSunUpdate = new Date();
                callback.onComplete(null);
            }
        });
    }

    void refreshTodaysForecast(Boolean force, final RequestCallback callback) {
        Date currentTime = new Date();
        if (lastForecastUpdate != null && !force && secondsBetween(lastForecastUpdate, currentTime) < refreshTime) {
            callback.onComplete(null);
            return;
        }

        if (fetchingForecast) {
            callback.onComplete(null);
            return;
        }

        fetchingForecast = true;
        Date date = new Date();
        // Uses the single-day point forecast call, so the result is one DailyForecast rather than
        // an array.
        VelocityWeatherAPI.pointForecast().getPointForecastBasic(coordinate, date).executeAsync(new UIThreadAPICallback<DailyForecast>() {

            @Override
            public void onError(@NonNull Error error) {
                fetchingForecast = false;
                callback.onComplete(error);
            }

            @Override
            public void onResponse(@NonNull DailyForecast result) {
                fetchingForecast = false;
                todayForecast = result;
                lastForecastUpdate = new Date();
                callback.onComplete(null);
            }
        });
    }

    //endregion

    void setCoordinate(double lat, double lon) {
        // Timestamps are not reset here, so a non-forced refresh within its interval reports
        // success while still holding data for the previous coordinate.
        this.coordinate = new LatLng(lat, lon);
    }

    void refreshDailyForecast(String countryName, String administrativeArea, Boolean force, final RequestCallback callback) {
        refreshDailyForecast(8, countryName, administrativeArea, force, callback);
    }

    /**
     * Shares the 1200 s throttle and the fetchingDaily flag with both shorter overloads.
     */
    void refreshDailyForecast(int nDays, String countryName, String administrativeArea, Boolean force, final RequestCallback callback) {
        Date currentTime = new Date();
        if (lastDailyUpdate != null && !force && secondsBetween(lastDailyUpdate, currentTime) < refreshTime) {
            callback.onComplete(null);
            return;
        }

        if (fetchingDaily) {
            callback.onComplete(null);
            return;
        }

        fetchingDaily = true;

        Date date = new Date();
        // The units setting picks the measurement-system locale tag: Standard gives the ussystem
        // variant, and anything else gives metric.
        String locale = BaronForecast.getInstance().getUnits() == BaronForecast.BSForecastUnits.Standard ? "en-US-u-ms-ussystem" : "en-US-u-ms-metric";
        // Takes the UDFD call only for a country of US or United States (case-insensitive) with a
        // non-null area other than AK or HI. For example, United States with AK, or a null
        // country, goes to getPointForecastBasic.
        if (countryName != null && (countryName.equalsIgnoreCase("US") || countryName.equalsIgnoreCase("United States")) && administrativeArea != null && !(administrativeArea.equalsIgnoreCase("AK") || administrativeArea.equalsIgnoreCase("HI"))) {
            VelocityWeatherAPI.pointForecast().getUDFDBasic(coordinate, date, nDays, locale).executeAsync(new UIThreadAPICallback<DailyForecastArray>() {

                @Override
                public void onError(@NonNull Error error) {
                    fetchingDaily = false;
                    callback.onComplete(error);
                }

                @Override
                public void onResponse(@NonNull DailyForecastArray result) {
                    fetchingDaily = false;
                    dailyForecasts.clear();
                    dailyForecasts.addAll(result);
                    lastDailyUpdate = new Date();
                    // Orders days by daytime validBegin. An entry missing that value compares
                    // equal to any other, so it is not moved relative to its neighbours by this
                    // key.
                    Collections.sort(dailyForecasts, (t0, t1) -> {
                        if (t0.daytimeForecast == null || t1.daytimeForecast == null ||
                                t0.daytimeForecast.validBegin == null || t1.daytimeForecast.validBegin == null)
                            return 0;
                        return t0.daytimeForecast.validBegin.compareTo(t1.daytimeForecast.validBegin);
                    });
                    // Runs after sorting, and its checks only write to the log. The list is left
                    // as sorted, and the callback still reports success.
                    evaluateDailyForecasts();
                    callback.onComplete(null);
                }
            });
        } else {
            VelocityWeatherAPI.pointForecast().getPointForecastBasic(coordinate, date, nDays, locale).executeAsync(new UIThreadAPICallback<DailyForecastArray>() {

                @Override
                public void onError(@NonNull Error error) {
                    fetchingDaily = false;
                    callback.onComplete(error);
                }

                @Override
                public void onResponse(@NonNull DailyForecastArray result) {
                    fetchingDaily = false;
                    dailyForecasts.clear();
                    dailyForecasts.addAll(result);
                    lastDailyUpdate = new Date();
                    // This is the same ordering and check as the UDFD branch, so both services
                    // leave dailyForecasts in the same shape.
                    Collections.sort(dailyForecasts, (t0, t1) -> {
                        if (t0.daytimeForecast == null || t1.daytimeForecast == null ||
                                t0.daytimeForecast.validBegin == null || t1.daytimeForecast.validBegin == null)
                            return 0;
                        return t0.daytimeForecast.validBegin.compareTo(t1.daytimeForecast.validBegin);
                    });
                    evaluateDailyForecasts();
                    callback.onComplete(null);
                }
            });
        }
    }

    /**
     * The hourly request shares the 1200 s throttle. The service call is built from the current
     * time and the fixed count 27.
     */
    void refreshHourlyForecast(int hours, Date startTime, Boolean force, final RequestCallback callback) {
        Date currentTime = new Date();
        if (lastHourlyUpdate != null && !force && secondsBetween(lastHourlyUpdate, currentTime) < refreshTime) {
            callback.onComplete(null);
            return;
        }

        if (fetchingHourly) {
            callback.onComplete(null);
            return;
        }

        fetchingHourly = true;

        Date date = new Date();

        // request data starting one hour from now
        date.setTime(System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS);

        // The request uses the shifted date computed above together with the count 27.
        VelocityWeatherAPI.pointForecast().getPointForecastHourly(coordinate, date, 27).executeAsync(new UIThreadAPICallback<HourlyForecastArray>() {

            @Override
            public void onError(@NonNull Error error) {
                fetchingHourly = false;
                callback.onComplete(error);
            }

            @Override
            public void onResponse(@NonNull HourlyForecastArray array) {
                fetchingHourly = false;
                // The previous hours are dropped before the new ones are added, so the list holds
                // only this response.
                hourlyForecasts.clear();
                hourlyForecasts.addAll(array);
                lastHourlyUpdate = new Date();
                // Sorts by validBegin. Entries without a begin time compare equal to every other
                // entry.
                Collections.sort(hourlyForecasts, (t0, t1) -> {
                    if (t0.validBegin == null || t1.validBegin == null)
                        return 0;
                    return t0.validBegin.compareTo(t1.validBegin);
                });
                callback.onComplete(null);
            }
        });
    }

    /**
     * Keeps the given LatLng object as the coordinate rather than building a new one from latitude
     * and longitude.
     */
    BSWeatherModel(LatLng coordinate) {
        this.coordinate = coordinate;
    }

}
