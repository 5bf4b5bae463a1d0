/*
 * The Daily page of the forecast screen: one page per location, each showing the location's daily
 * forecast as the expanded list of day/night cards, with an ad slot below.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.view.View;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;

public class WeatherDailyFragment extends WeatherBaseFragment {

    @Override
    public int getLayoutRes() {
        return R.layout.view_weather_daily;
    }

    private void updateDailyForecast(BSWeatherLocationModel location, ForecastView forecastView) {
        if (forecastView == null) {
            return;
        }

        forecastView.updateData(location.getDailyForecasts(), location.getTimezone());
    }

    @Override
    public void bindView(PagerVH holder, int position) {
        final View view = holder.itemView;
        final ForecastView forecastView = view.findViewById(R.id.forecastView);
        forecastView.expand();
        updateDailyForecast(locationModels.get(position), forecastView);
        setupAds(view, adUnits);
    }
}
