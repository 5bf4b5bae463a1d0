/*
 * Page content for the current-conditions tab. Each bind expands the basic-data view, fills the
 * current-data view with the location's conditions and sun events, clears its alerts, and sets up
 * ads for the page.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.view.View;

import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;

public class WeatherCurrentsFragment extends WeatherBaseFragment {

    @Override
    public int getLayoutRes() {
        return R.layout.view_weather_currents;
    }

    private void updateAds(View container) {
        // Ads are skipped when there is no page view.
        if (container == null) return;
        setupAds(container, adUnits);
    }

    private void updateAlerts(CurrentDataView currentsView) {

        if (currentsView == null) return;
        // This tab shows no alerts, so alert content is cleared on every bind rather than filled.
        currentsView.emptyAlertsData();
    }

    private void updateCurrentConditions(BSWeatherLocationModel location, CurrentDataView cDataView) {

        if (cDataView == null) {
            return;
        }

        Condition currentConditions = location.getCondition();
        SunEvents astronomicData = location.getSunEvents();

        // Each part is drawn only when the model has data for it, so a missing condition leaves
        // the earlier display in place.
        if (currentConditions != null)
            cDataView.updateCurrentData(currentConditions);
        if (astronomicData != null)
            cDataView.updateSunEventsData(location.getSunEvents(), location.getTimezone());
    }

    private void updateSunEvents(BSWeatherLocationModel location, CurrentDataView currentDataView) {
        if (currentDataView == null) {
            return;
        }

        currentDataView.updateSunEventsData(location.getSunEvents(), location.getTimezone());
    }

    @Override
    public void bindView(WeatherBaseFragment.PagerVH holder, int position) {
        final View view = holder.itemView;
        final CurrentDataView cDataView = view.findViewById(R.id.currentDataView);
        final CurrentBasicDataView currentBasicDataView = view.findViewById(R.id.view_currentbasicdata);
        // Expanded on every bind, so a rebind after a data update restores the expanded state.
        currentBasicDataView.expand();
        updateCurrentConditions(locationModels.get(position), cDataView);
        updateAlerts(cDataView);
        updateSunEvents(locationModels.get(position), cDataView);
        updateAds(view);

    }
}
