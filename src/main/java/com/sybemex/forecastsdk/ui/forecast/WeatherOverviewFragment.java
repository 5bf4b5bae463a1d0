/*
 * Page content for the overview tab, combining current conditions, alerts, an hourly graph, a
 * daily forecast and a radar view for each location. bindView looks up each child view and fills
 * it from the location's model. Tab-switch requests from the child views go to
 * tabLayoutActionDelegate. Radar map requests, from a tap on the radar view or from the radar's
 * own delegate callback, are forwarded to the outer delegate.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.interfaces.BSLocationDelegate;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;

public class WeatherOverviewFragment extends WeatherBaseFragment implements RadarView.RadarViewDelegate {

    @Override
    public int getLayoutRes() {
        return R.layout.view_weather_overview;
    }

    /**
     * Held in a field so that every bind reuses one listener instead of creating a new one.
     */
    private final View.OnClickListener radarClickListener = v -> radarViewMapButtonPressed();

    private void resizeHourlyLayout(View commonhourlyview) {
        commonhourlyview.setVisibility(View.VISIBLE);

        // The 190 dp height is converted to pixels for the current screen. For example, at a
        // density of 2.0 this gives 380 px.
        int pxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190,
                getResources().getDisplayMetrics());

        // Width fills the parent. The height is fixed, whatever the content measures.
        commonhourlyview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pxHeight));
    }

    private void updateAlerts(BSWeatherLocationModel location, CurrentDataView cDataView) {

        if (cDataView == null) {
            return;
        }

        cDataView.updateAlertsData(location.getAlerts());
    }

    private void updateCurrentConditions(BSWeatherLocationModel location, CurrentDataView cDataView) {

        if (cDataView == null) {
            return;
        }

        Condition currentConditions = location.getCondition();
        SunEvents astronomicData = location.getSunEvents();

        if (currentConditions != null) {
            cDataView.updateCurrentData(currentConditions);
            // The delegate is attached only when conditions exist, just like the data.
            cDataView.delegate = tabLayoutActionDelegate;
        }
        if (astronomicData != null)
            cDataView.updateSunEventsData(location.getSunEvents(), location.getTimezone());

    }

    private void updateDailyForecast(BSWeatherLocationModel location, ForecastView forecastView) {

        if (forecastView == null) {
            return;
        }


        forecastView.updateData(location.getDailyForecasts(), location.getTimezone());
        forecastView.delegate = tabLayoutActionDelegate;
    }

    private void updateHourlyForecast(BSWeatherLocationModel location, MasterGraphView mgView) {

        if (mgView == null) {
            return;
        }

        mgView.displayData(location.getHourlyForecasts(), location.getTimezone());
        mgView.delegate = tabLayoutActionDelegate;
        // With this set to false the graph is told not to show tomorrow's hours.
        mgView.setShowTomorrow(false);

    }

    private void updateRadar(BSWeatherLocationModel location, RadarView radarView) {
        // Making this fragment the radar's delegate routes its map-button callback through
        // radarViewMapButtonPressed below.
        radarView.delegate = this;
        radarView.setLocation(location);
    }

    @Override
    public void bindView(WeatherBaseFragment.PagerVH holder, int position) {
        final View view = holder.itemView;
        final CurrentDataView cDataView = view.findViewById(R.id.currentDataView);
        // The lambda captures position, so a tap reports the location shown on this page to the
        // favorites manager.
        cDataView.setOnAlertClickListener(alertView -> BSFavLocManager.getInstance().alertTapped(locationModels.get(position)));
        final MasterGraphView masterGraphView = view.findViewById(R.id.hourly_forecast_view);
        final ForecastView forecastView = view.findViewById(R.id.forecastView);
        final RadarView radarView = view.findViewById(R.id.radarView);
        final LinearLayout hourlyForecastView = view.findViewById(R.id.hourly_forecast_view_common);

        radarView.setOnClickListener(radarClickListener);

        // Every section reads the same model at position. Alerts are filled after current
        // conditions on the same view.
        updateCurrentConditions(locationModels.get(position), cDataView);
        updateHourlyForecast(locationModels.get(position), masterGraphView);
        updateDailyForecast(locationModels.get(position), forecastView);
        updateAlerts(locationModels.get(position), cDataView);
        updateRadar(locationModels.get(position), radarView);
        setupAds(view, adUnits);
        // Runs on every bind, so the hourly area becomes visible and is reset to its fixed height
        // even if it was hidden.
        resizeHourlyLayout(hourlyForecastView);
        masterGraphView.setShowTomorrow(false);

    }

    @Override
    public void radarViewMapButtonPressed() {
        // With no delegate set, the request is dropped.
        if (delegate != null)
            delegate.radarViewMapButtonPressed();
    }
}
