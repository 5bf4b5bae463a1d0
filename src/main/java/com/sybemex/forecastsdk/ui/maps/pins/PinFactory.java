/*
 * Builds Google Maps PlacePin objects from a name and coordinate or from an existing map location,
 * setting each one's style and starting a weather refresh. Both public methods go through
 * makePlacePin; no controller is passed, because these pins show info windows through their own
 * marker.
 */
package com.sybemex.forecastsdk.ui.maps.pins;

import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.ui.maps.BSMapLocation;
import com.sybemex.forecastsdk.ui.maps.pins.interfaces.PinFactoryInterface;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PinFactory implements PinFactoryInterface {

    /**
     * The PlacePin constructor has already requested current conditions and alerts; this call
     * repeats those and adds five more types when currentConditionsOnly is false, seven in all.
     */
    private PlacePin makePlacePin(BSLocationModel loc, PlacePin.PinStyle style, boolean currentConditionsOnly){
        PlacePin pp = new PlacePin(loc);
        pp.style = style;

        List<BSWeatherLocationModel.BSWeatherType> types = new ArrayList<>();
        types.add(BSWeatherLocationModel.BSWeatherType.CURRENT_CONDITIONS);
        types.add(BSWeatherLocationModel.BSWeatherType.ALERTS);
        if (!currentConditionsOnly) {
            types.add(BSWeatherLocationModel.BSWeatherType.DAILY_FORECAST);
            types.add(BSWeatherLocationModel.BSWeatherType.HOURLY_FORECAST);
            types.add(BSWeatherLocationModel.BSWeatherType.SUN_EVENTS);
            types.add(BSWeatherLocationModel.BSWeatherType.TODAYS_FORECAST);
            types.add(BSWeatherLocationModel.BSWeatherType.MOON_PHASE);
        }

        pp.loc.refreshWeatherData(types, false);
        return pp;
    }

    @Override
    public PlacePin createPlacePin(String pinId, String title, PlacePin.PinStyle style, LatLng coord) {
        BSLocationModel loc = new BSLocationModel(coord.latitude, coord.longitude, pinId, title);
        // Pins built from coordinates always request only current conditions and alerts.
        return makePlacePin(loc, style, true);
    }

    @Override
    public PlacePin createPlacePin(BSMapLocation tracker, PlacePin.PinStyle style, boolean currentConditionsOnly) {
        BSLocationModel loc = tracker.location;
        // Gives null when the location holds no model, so callers must check before using the pin.
        if(loc==null) return null;
        return makePlacePin(loc, style, currentConditionsOnly);
    }

}
