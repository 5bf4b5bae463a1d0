/*
 * RecyclerView row that shows a saved location's current conditions and a three-day forecast on a
 * tablet card. The constructor inflates the tablet weather layout and caches every child view in a
 * ForecastViews holder. It also subscribes a UnitsListener to BaronForecast and fills every label
 * with "---". onBindData stores the location, subscribes again to forecast updates, adds a
 * ConditionsListener to the location and calls updateViews. updateViews renders the current
 * condition, the first three daily forecasts through bindDailyForecast, and the place name.
 * viewRecycled and viewDetached remove those subscriptions. Tapping the row selects the location
 * and switches to the forecast tab.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.BaronForecastListener;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;
import com.bradanor.mobilemet.utils.images.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Tablet weather card tile.
 * Responsible for showing location's current weather conditions and forecasting.
 *
 */
public class WeatherConditionViewHolder extends RecyclerView.ViewHolder {
    /**
     * Location set by onBindData. While it is null, updateViews leaves the condition and forecast
     * views alone and only hides the place name.
     */
    BSLocationModel location = null;
    /**
     * Child views looked up once in the constructor, so binding and updating never call
     * findViewById again.
     */
    ForecastViews views = null;

    private int index = 0;
    private Context context;
    /**
     * Created once in the constructor and never replaced. Every add and remove call on
     * BaronForecast therefore passes the same instance.
     */
    private BaronForecastListener forecastListener;
    /**
     * Set in onBindData. openForecast reads its tabController, and the click listener that calls
     * openForecast is attached in that same method, so app is set before any tap.
     */
    private SybeMexApplication app;
    /**
     * Created on the first bind that has a non-null location, then reused for every later
     * location. Later remove calls therefore pass the object that was added.
     */
    private BSWeatherLocationModelListener weatherListener;

    /**
     * Current-condition views plus, for each of three days, a weekday label, icon, high, low and
     * precipitation view.
     */
    private class ForecastViews {
        ImageView currentIcon;
        ImageView dayOneIcon, dayTwoIcon, dayThreeIcon;
        TextView placeName, currentTemp, currentCondition;
        TextView dayOneWeekday, dayOneTemp, dayOnePrecip, dayTwoWeekday, dayTwoTemp, dayTwoPrecip;
        TextView dayThreeWeekday, dayThreeTemp, dayThreePrecip;
        TextView dayOneLow, dayTwoLow, dayThreeLow;
    }

    public WeatherConditionViewHolder(ViewGroup parent, Activity activity) {
        // The row is inflated with attachToRoot false, because RecyclerView adds the item view to
        // the parent itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.tablet_weather_tile, parent, false));

        new GregorianCalendar();

        // The parent's context is kept for the SharedPreferences lookup, locale-aware formatting
        // and page logging.
        context = parent.getContext();

        {
            //get references to all of the views
            views = new ForecastViews();
            views.placeName = itemView.findViewById(R.id.placeNickName);
            views.currentIcon = itemView.findViewById(R.id.currentConditionsIcon);
            views.currentTemp = itemView.findViewById(R.id.currentTempTextView);
            views.currentCondition = itemView.findViewById(R.id.currentConditionsTextView);
            views.dayOneLow = itemView.findViewById(R.id.dayOneLowTextView1);
            views.dayTwoLow = itemView.findViewById(R.id.dayTwoLowTextView2);
            views.dayThreeLow = itemView.findViewById(R.id.dayThreeLowTextView3);

            views.dayOneIcon = itemView.findViewById(R.id.dailyIcon1);
            views.dayOneWeekday = itemView.findViewById(R.id.dailyWeekdayTextView1);
            views.dayOneTemp = itemView.findViewById(R.id.dailyTempTextView1);
            views.dayOnePrecip = itemView.findViewById(R.id.dailyPrecipTextView1);

            views.dayTwoIcon = itemView.findViewById(R.id.dailyIcon2);
            views.dayTwoWeekday = itemView.findViewById(R.id.dailyWeekdayTextView2);
            views.dayTwoTemp = itemView.findViewById(R.id.dailyTempTextView2);
            views.dayTwoPrecip = itemView.findViewById(R.id.dailyPrecipTextView2);

            views.dayThreeIcon = itemView.findViewById(R.id.dailyIcon3);
            views.dayThreeWeekday = itemView.findViewById(R.id.dailyWeekdayTextView3);
            views.dayThreeTemp = itemView.findViewById(R.id.dailyTempTextView3);
            views.dayThreePrecip = itemView.findViewById(R.id.dailyPrecipTextView3);

            //listen for forecast updates
            BaronForecast bfc = BaronForecast.getInstance();
            if (forecastListener == null) forecastListener = new UnitsListener(this);
            // From here on, forecast updates reach this holder even before any location is bound.
            bfc.addUpdateListener(forecastListener);

            //set all of the text labels to unknown initially
            views.placeName.setText("---");
            // Icons start INVISIBLE rather than GONE, so the layout keeps their space until data
            // arrives.
            views.currentIcon.setVisibility(View.INVISIBLE);
            views.currentTemp.setText("---");
            views.currentCondition.setText("---");

            views.dayOneLow.setText("---");
            views.dayTwoLow.setText("---");
            views.dayThreeLow.setText("---");

            views.dayOneIcon.setVisibility(View.INVISIBLE);
            views.dayOneWeekday.setText("---");
            views.dayOneTemp.setText("---");
            views.dayOnePrecip.setText("---");

            views.dayTwoIcon.setVisibility(View.INVISIBLE);
            views.dayTwoWeekday.setText("---");
            views.dayTwoTemp.setText("---");
            views.dayTwoPrecip.setText("---");

            views.dayThreeIcon.setVisibility(View.INVISIBLE);
            views.dayThreeWeekday.setText("---");
            views.dayThreeTemp.setText("---");
            views.dayThreePrecip.setText("---");
        }
    }

    public static Bundle args(int i) {
        Bundle args = new Bundle();
        args.putInt("index", i);
        return args;
    }

    /**
     * The forecast tile was bound a location. We will store the location and subscribe to weather updates
     */
    public void onBindData(final BSLocationModel l) {

        //assign the callback for when the tile was tapped
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openForecast reads the location field at tap time, so after a rebind the tap
                // goes to the newly bound location.
                openForecast();
            }
        });

        app = SybeMexApplication.getInstance();
        index = 0;
        String pageKey = Integer.toString(index);

        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("WeatherTileConfiguration", Context.MODE_PRIVATE);
        }

        // The new location becomes the source for updateViews, bindDailyForecast's time zone and
        // openForecast.
        location = l;

        //listen for forecast updates again, as a recycle stops them
        BaronForecast.getInstance().removeUpdateListener(forecastListener);
        // The listener is removed before it is added. This leaves a single registration after the
        // constructor's subscription or after a rebind, even if addUpdateListener accepts
        // duplicates.
        BaronForecast.getInstance().addUpdateListener(forecastListener);

        //bind the data
        if (location != null) {
            if (weatherListener == null) weatherListener = new ConditionsListener(this);
            // The same ConditionsListener object is attached to every location this row is bound
            // to.
            location.addWeatherListener(weatherListener);

            updateViews();
        }

        // Logs a page view on every bind, even when the bound location is null.
        Util.logPageView(context, this);
        // Runs even with a null location, so the place name is hidden for an empty binding.
        updateViews();
    }

    /**
     * The view has been recycled. Unsubscribe from forecast and weather updates
     */
    public void viewRecycled() {
        // Forecast updates are always unsubscribed. The weather listener is removed only if a
        // location was bound.
        BaronForecast.getInstance().removeUpdateListener(forecastListener);
        if (location != null) location.removeWeatherListener(weatherListener);
    }

    /**
     * The view has been detached. Unsubscribe from weather updates
     */
    public void viewDetached() {
        // The location is used without a null check, so this expects onBindData to have bound a
        // non-null location first.
        location.removeWeatherListener(weatherListener);
    }

    /**
     * Helper method to format temperature into a string.
     *
     * @return The formatted temperature in the user's unit preference
     */
    private String formatTemperature(DataValue value) {
        // A null value shows as "---".
        if (value != null) {
            final Units units = BaronForecast.getInstance().getTemperatureUnits();
            // The value is converted to the user's preferred temperature unit, which is passed for
            // both arguments, then rounded. For example, 71.5 rounds to 72 and shows as "72º".
            return Math.round(value.getValue(units, units)) + "\u00ba";
        } else
            return "---";
    }

    /**
     * Bind the tile forecast data to the UI
     */
    final void updateViews() {
        //update the current conditions
        if (location != null && views != null) {
            // With no condition yet, the icon is hidden and both labels show "---". This also
            // clears values a recycled row may still hold.
            final Condition condition = location.getCondition();
            if (condition != null) {
                // The night variant of the icon is chosen when the observation is not in daylight.
                int resId = ImageUtil.getSybeMexIcon(condition.weatherCodeValue, !condition.daylight);
                Util.setIconImage(views.currentIcon, resId);
                views.currentIcon.setVisibility(View.VISIBLE);
                views.currentTemp.setText(formatTemperature(condition.temperature));
                // The condition text is shown only when a weather code value exists. A null code
                // shows "---" even if text is present.
                if (condition.weatherCodeValue != null) {
                    views.currentCondition.setText(condition.weatherCodeText);
                } else {
                    views.currentCondition.setText("---");
                }
            } else {
                views.currentIcon.setVisibility(View.INVISIBLE);
                views.currentTemp.setText("---");
                views.currentCondition.setText("---");
            }

        }

        if (location != null && views != null) {
            // The forecasts are copied into a new list, so the size check and indexes 0 to 2 read
            // one snapshot.
            final List<DailyForecast> daily = new ArrayList<>(location.getDailyForecasts());

            //if there's enough data then let's bind it up
            if (daily.size() >= 3) {
                DailyForecast dayOne = daily.get(0);
                bindDailyForecast(dayOne, views.dayOneWeekday, views.dayOneIcon, views.dayOneLow, views.dayOneTemp, views.dayOnePrecip);
                DailyForecast dayTwo = daily.get(1);
                bindDailyForecast(dayTwo, views.dayTwoWeekday, views.dayTwoIcon, views.dayTwoLow, views.dayTwoTemp, views.dayTwoPrecip);
                DailyForecast dayThree = daily.get(2);
                bindDailyForecast(dayThree, views.dayThreeWeekday, views.dayThreeIcon, views.dayThreeLow, views.dayThreeTemp, views.dayThreePrecip);
            } else {
                views.dayOneLow.setText("---");
                views.dayTwoLow.setText("---");
                views.dayThreeLow.setText("---");

                views.dayOneIcon.setVisibility(View.INVISIBLE);
                views.dayOneWeekday.setText("---");
                views.dayOneTemp.setText("---");
                views.dayOnePrecip.setText("---");
                views.dayOnePrecip.setVisibility(View.VISIBLE);

                views.dayTwoIcon.setVisibility(View.INVISIBLE);
                views.dayTwoWeekday.setText("---");
                views.dayTwoTemp.setText("---");
                views.dayTwoPrecip.setText("---");
                views.dayTwoPrecip.setVisibility(View.VISIBLE);

                views.dayThreeIcon.setVisibility(View.INVISIBLE);
                views.dayThreeWeekday.setText("---");
                views.dayThreeTemp.setText("---");
                views.dayThreePrecip.setText("---");
                views.dayThreePrecip.setVisibility(View.VISIBLE);
            }
        }

        if (views != null) {
            // Without a location the place name is set to GONE. The branch below sets it back to
            // VISIBLE when a location is bound later.
            if (location == null) {
                if (views.placeName != null) {
                    views.placeName.setVisibility(View.GONE);
                }
            } else {
                if (views.placeName != null) {
                    // The device location shows its actual name, while saved locations show their
                    // nickname.
                    if (location instanceof BSDeviceLocationModel) {
                        views.placeName.setText(location.getActualName());
                    } else {
                        views.placeName.setText(location.getNickName());
                    }
                    views.placeName.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Helper method to bind one day of the forecast UI to the data in a {@link DailyForecast}
     */
    private void bindDailyForecast(DailyForecast forecast, TextView weekday, ImageView icon, TextView low, TextView high, TextView precip) {
        // Either half of the day may be null. Each missing half gives "---" text or a hidden icon
        // or precipitation view.
        final DailyForecast.Forecast daytime = forecast.daytimeForecast;
        final DailyForecast.Forecast nighttime = forecast.nighttimeForecast;

        //set the date label
        Date date = daytime != null ? daytime.validBegin : null;
        if (date != null) {
            // The weekday abbreviation uses the user's locale and the location's time zone. A
            // start time near midnight is therefore labelled with the location's day, not the
            // device's.
            SimpleDateFormat formatter = new SimpleDateFormat("EEE", Util.getCurrentLocale(context));
            formatter.setTimeZone(location.getTimezone());
            weekday.setText(formatter.format(date));
        } else {
            weekday.setText("---");
        }


        //use the daytime weather code
        if (daytime != null) {
            // Daily icons always use the day variant, whatever the time.
            final boolean isNight = false;
            int resId = ImageUtil.getSybeMexIcon(daytime.weatherCodeValue, isNight);
            Util.setIconImage(icon, resId);

            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }


        //set the low temperature
        if (low != null) {
            // The low comes from the night half and the high from the day half. A missing half
            // shows "---" through formatTemperature.
            DataValue value = nighttime != null ? nighttime.temperature : null;
            low.setText(formatTemperature(value));
        }

        //set the high temperature
        DataValue value = daytime != null ? daytime.temperature : null;
        high.setText(formatTemperature(value));

        //set precipitation probability
        value = daytime != null ? daytime.precipitationProbability : null;
        // The source value is rounded without unit conversion. For example, 29.6 gives 30 and
        // shows "30%". A missing value, or one below 0.5 that rounds to 0, hides the view.
        long precipAmount = value != null ? Math.round(value.getSourceValue()) : 0L;
        if (precipAmount > 0L) {
            String text = String.format(Util.getCurrentLocale(context), "%d%%", precipAmount);
            precip.setText(text);
            precip.setVisibility(View.VISIBLE);
        } else {
            precip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Callback for when the forecast is clicked. Move to the clicked tile's location
     */
    private void openForecast() {
        // The active location is set by uuid before the tab request, so the forecast tab opens on
        // this row's location.
        BSActiveLocationManager manager = BSActiveLocationManager.getInstance();
        manager.setSelectedLocation(location.getUuid());

        TabController tabController = app.tabController;
        tabController.requestTab(TabController.TabType.STD_FORECAST);
    }

}
