/*
 * Page content for the hourly tab: each bind collapses the graph, feeds it the location's hourly
 * forecasts in that location's timezone, and sets up ads.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.view.View;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;

public class WeatherHourlyFragment extends WeatherBaseFragment {

    @Override
    public int getLayoutRes() {
        return R.layout.view_weather_hourly;
    }

    private void updateHourlyForecast(BSWeatherLocationModel location, MasterGraphView mgView) {

        if (mgView == null) {
            return;
        }


        mgView.displayData(location.getHourlyForecasts(), location.getTimezone());
    }

    @Override
    public void bindView(PagerVH holder, int position) {
        final View view = holder.itemView;
        final MasterGraphView masterGraphView = view.findViewById(R.id.hourly_forecast_view);
        // Collapsed on every bind, so a rebind after an update resets any expanded state.
        masterGraphView.collapse();
        updateHourlyForecast(locationModels.get(position), masterGraphView);
        setupAds(view, adUnits);
    }
}
