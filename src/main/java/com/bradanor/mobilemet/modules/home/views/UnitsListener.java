/*
 * Redraws a WeatherConditionViewHolder whenever forecast units change, calling updateViews()
 * directly on whatever thread delivers the callback.
 */
package com.bradanor.mobilemet.modules.home.views;

import com.sybemex.forecastsdk.controllers.BaronForecastListener;

class UnitsListener implements BaronForecastListener {

    final WeatherConditionViewHolder holder;

    UnitsListener(WeatherConditionViewHolder holder){
        this.holder = holder;
    }

    @Override
    public void unitsUpdated() {
        holder.updateViews();
    }
}
