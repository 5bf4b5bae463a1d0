/*
 * Shows the SDK forecast screen with the app's ads, analytics and a units listener added. onCreate
 * fills the inherited adUnits and makes this fragment its own delegate, so
 * radarViewMapButtonPressed switches to the map tab. A ForecastUnitsListener is registered with
 * the forecast singleton each time the view is created and removed when the view is destroyed, so
 * registrations pair with the view's lifetime.
 */
package com.bradanor.mobilemet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.BaronForecastListener;
import com.sybemex.forecastsdk.ui.forecast.BSForecastFragment;

public class ForecastViewFragment extends BSForecastFragment
{
    private BaronForecastListener updateListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        adUnits = Util.setupAdsForForecast(this);
        // Without this, the delegate callbacks below would not reach this class.
        this.setDelegate(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Analytics
        AnalyticsManager.getInstance().logEvent("Currents_And_Forecast_Loaded", null);

        BaronForecast smom = BaronForecast.getInstance();
        // Created lazily once and reused, so onDestroyView removes the very instance that was
        // added.
        if (updateListener == null)
            updateListener = new ForecastUnitsListener(this);
        smom.addUpdateListener(updateListener);

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        BaronForecast smom = BaronForecast.getInstance();
        // In the normal order the field was set in onCreateView, so this removes that same
        // listener; the null check only keeps removal from passing null.
        if(updateListener == null)
            updateListener = new ForecastUnitsListener(this);
        smom.removeUpdateListener(updateListener);
    }

    // ====================================================================
    // Forecast view delegate callbacks
    // ====================================================================
    @Override
    public void radarViewMapButtonPressed()
    {
        // Asks the app's tab controller to switch to the standard map tab.
        SybeMexApplication.getInstance().tabController.requestTab(TabController.TabType.STD_MAP);
    }
}
