/*
 * Holds one map pin's location model, its Mapbox symbol and its UI flags, and keeps an open info
 * window in step with new weather data. The constructor requests current conditions and alerts and
 * registers a listener on the model, and only the current-conditions callback acts: it re-shows
 * the info window through the controller on the main thread.
 */
package com.sybemex.forecastsdk.ui.maps.mapboxpins;

import android.os.Handler;
import android.os.Looper;

import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;

import java.util.ArrayList;
import java.util.List;

public class PlacePin {
    public BSLocationModel loc;
    /**
     * Not set by this class; the listener passes it to the controller exactly as it stands when an
     * update arrives.
     */
    public Symbol marker;
    public boolean infoWindowShown = false;
    public boolean selected = false;
    private final boolean isFlashing = false;

    public enum PinStyle {
        STANDARD,
        DEVICE_LOC,
        TEMPORARY
    }

    public PinStyle style;
    public boolean stillPresent;

    /**
     * The anonymous listener captures this pin and the controller, so the model holding the
     * listener also keeps both reachable.
     */
    public PlacePin(BSLocationModel m, MapboxPinController controller) {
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
                // Posting to the main looper runs the controller call on the UI thread, whichever
                // thread delivers the callback; infoWindowShown is read when the post runs, not
                // when the update arrived.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (infoWindowShown) {
                        controller.showInfoWindow(marker);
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

    /**
     * True only for TEMPORARY; a null style gives false.
     */
    public boolean isTemporary(){
        return this.style == PinStyle.TEMPORARY;
    }
}
