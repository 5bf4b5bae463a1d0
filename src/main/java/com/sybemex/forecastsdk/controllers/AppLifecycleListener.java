/*
 * Reacts to the process-wide app lifecycle. When the app goes to the background, it asks
 * BaronForecast to stop location tracking if no device alerts need it. When the app returns to the
 * foreground, it restarts tracking and refreshes the weather for favorite locations. Both handlers
 * log through the application context held by ApplicationContextManager.
 */
package com.sybemex.forecastsdk.controllers;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.utils.Logger;

/**
 * Listen to app background and foreground.
 */
class AppLifecycleListener implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        BaronForecast.getInstance().stopLocationTrackingIfNoAlertsForDevice();
        Logger.iLog("LifecycleListener Move to background", ApplicationContextManager.getInstance().getAppContext());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        Logger.iLog("LifecycleListener Move to foreground", ApplicationContextManager.getInstance().getAppContext());

        // The foreground work is skipped until startup has finished, so an ON_START before
        // initialization does nothing beyond logging.
        if (StartupManager.getInstance().isStartupComplete()) {
            BaronForecast.getInstance().startLocationTracking();
            BSFavLocManager.getInstance().fetchWeatherForLocations(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    Logger.iLog("LifecycleListener Move to foreground - Updated weather for locations", ApplicationContextManager.getInstance().getAppContext());
                }

                @Override
                public void onFailure(Throwable t) {
                }
            });
        }
    }
}
