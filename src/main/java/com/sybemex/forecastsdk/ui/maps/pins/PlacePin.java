/*
 * Wraps one location model and its Google Maps marker with the flags the map uses for selection
 * and info windows. The constructor requests current conditions and alerts and re-shows an open
 * info window on the main thread whenever current conditions update. flashMarker fades the marker
 * in a short repeating animation, and isFlashing guards it.
 */
package com.sybemex.forecastsdk.ui.maps.pins;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;

import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class PlacePin {
    public BSLocationModel loc;
    /**
     * Not set by this class; the listener and flashMarker use it directly, so it must be assigned
     * before either of them runs.
     */
    public Marker marker;
    public boolean infoWindowShown = false;
    public boolean selected = false;
    /**
     * Set on every animation frame and cleared at the end, so it is true while a flash runs.
     */
    private boolean isFlashing = false;

    public enum PinStyle {
        STANDARD,
        DEVICE_LOC,
        TEMPORARY
    }

    public PinStyle style;
    public boolean stillPresent;

    public PlacePin(BSLocationModel m) {
        loc = m;
        List<BSWeatherLocationModel.BSWeatherType> types = new ArrayList<>();
        types.add(BSWeatherLocationModel.BSWeatherType.CURRENT_CONDITIONS);
        types.add(BSWeatherLocationModel.BSWeatherType.ALERTS);
        loc.refreshWeatherData(types, false);

        m.addWeatherListener(new BSWeatherLocationModelListener() {
            @Override
            public void willUpdateCurrentConditions() { }
            @Override
            public void didUpdateCurrentConditions() {
                // Posting to the main looper keeps the marker call on the UI thread whichever
                // thread delivers the update; infoWindowShown is read when the post runs.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (infoWindowShown) {
                        marker.showInfoWindow();
                    }
                });
            }
            @Override
            public void willUpdateHourlyForecast() {

            }

            @Override
            public void didUpdateHourlyForecast() {

            }

            @Override
            public void willUpdateDailyForecast() {

            }

            @Override
            public void didUpdateDailyForecast() {

            }

            @Override
            public void didUpdateAlerts(BSWeatherLocationModel loc) {

            }

            @Override
            public void willUpdateAlerts() {

            }

            @Override
            public void willUpdateSunEvents() {

            }

            @Override
            public void didUpdateSunEvents() {

            }

            @Override
            public void willUpdateMoonPhases() {

            }

            @Override
            public void didUpdateMoonPhases() {

            }

            @Override
            public void willUpdateTodayForecast() { }
            @Override
            public void didUpdateTodayForecast() { }
        });
    }

    public void flashMarker() {
        // A call made while a flash is running returns at once instead of starting a second
        // animation.
        if(isFlashing) return;

        ValueAnimator.AnimatorUpdateListener aup = animation -> {
            final Float alpha = (Float) animation.getAnimatedValue();
            marker.setAlpha(alpha);
            isFlashing = true;
        };

        AnimatorListenerAdapter ala = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The last frame leaves the marker almost transparent, so full opacity is set
                // again here.
                marker.setAlpha(1.0f);
                isFlashing = false;
            }
        };

        // Alpha falls from 1 to 0 over 250 ms and restarts three more times, so four passes take
        // about one second.
        ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 0.0f);
        anim.setDuration(250);
        anim.setRepeatCount(3);
        anim.addUpdateListener(aup);
        anim.addListener(ala);
        anim.start();
    }

    public boolean isTemporary(){
        return this.style == PinStyle.TEMPORARY;
    }
}
