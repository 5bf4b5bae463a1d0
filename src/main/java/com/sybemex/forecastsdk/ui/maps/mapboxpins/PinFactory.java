/*
 * Builds PlacePin objects for the Mapbox map, either from a name and coordinate or from an
 * existing map location, and starts a weather refresh for each one. Both public methods route
 * through makePlacePin, which constructs the pin, sets its style and requests a set of weather
 * types sized by the currentConditionsOnly flag.
 */
package com.sybemex.forecastsdk.ui.maps.mapboxpins;

import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.ui.maps.BSMapLocation;
import com.sybemex.forecastsdk.ui.maps.mapboxpins.interfaces.PinFactoryInterface;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PinFactory implements PinFactoryInterface {

    /**
     * The PlacePin constructor has already requested current conditions and alerts; this request
     * repeats those two and, when currentConditionsOnly is false, adds five more types, seven in
     * all.
     */
    private PlacePin makePlacePin(BSLocationModel loc, PlacePin.PinStyle style, boolean currentConditionsOnly, MapboxPinController controller){
        PlacePin pp = new PlacePin(loc, controller);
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
    public PlacePin createPlacePin(String pinId, String title, PlacePin.PinStyle style, LatLng coord, MapboxPinController controller) {
        BSLocationModel loc = new BSLocationModel(coord.getLatitude(), coord.getLongitude(), pinId, title);
        // Pins built from raw coordinates always pass true, so they request only current
        // conditions and alerts.
        return makePlacePin(loc, style, true, controller);
    }

    @Override
    public PlacePin createPlacePin(BSMapLocation tracker, PlacePin.PinStyle style, boolean currentConditionsOnly, MapboxPinController controller) {
        BSLocationModel loc = tracker.location;
        // A location holder with no model gives null instead of a pin, so callers must check the
        // result.
        if(loc==null) return null;
        return makePlacePin(loc, style, currentConditionsOnly, controller);
    }

}
