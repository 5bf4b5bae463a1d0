/*
 * Builds the astronomy report requests for the moon and sun. Each method rejects null inputs
 * through Preconditions and puts the date into an APIParameters set, formatted by the inherited
 * getBaronDateFormat as a GMT timestamp. For location-based reports it also adds latitude and
 * longitude. It then returns a TextProductRequest that pairs a JSON report path with the parser
 * for that result type. The class holds no state of its own, so calls can come in any order.
 */
package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonEventArray;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunPosition;
import com.bradanor.velocityweather.Core.Parsers.Astronomy.MoonEventParser;
import com.bradanor.velocityweather.Core.Parsers.Astronomy.MoonPhaseParser;
import com.bradanor.velocityweather.Core.Parsers.Astronomy.SunEventsParser;
import com.bradanor.velocityweather.Core.Parsers.Astronomy.SunPositionParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.Locale;

public class APIAstronomy extends APIBase {
    public TextProductRequest<MoonEventArray> getMoonEvents(@NonNull Date date, @NonNull LatLng coordinate) {
        Preconditions.checkNotNull(date, "date cannot be null");
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");

        APIParameters params = new APIParameters();
        params.put("date", getBaronDateFormat(date));
        // Locale.US keeps the decimal separator a dot whatever the device locale is. "%.2f" rounds
        // to two places, so a latitude of 40.7128 is sent as "40.71" and a longitude of -74.0060
        // as "-74.01", which is about a kilometre of precision.
        params.put("lat", String.format(Locale.US, "%.2f", coordinate.latitude));
        params.put("lon", String.format(Locale.US, "%.2f", coordinate.longitude));

        return new TextProductRequest<>("reports/astronomy/moon/events.json", params, new MoonEventParser());
    }

    /**
     * Moon phase is requested by date alone, so unlike the other three methods it takes no
     * coordinate.
     */
    public TextProductRequest<MoonPhase> getMoonPhase(@NonNull Date date) {
        Preconditions.checkNotNull(date, "date cannot be null");

        APIParameters params = new APIParameters();
        params.put("date", getBaronDateFormat(date));

        return new TextProductRequest<>("reports/astronomy/moon/phase.json", params, new MoonPhaseParser());
    }

    public TextProductRequest<SunEvents> getSunEvents(@NonNull Date date, LatLng coordinate) {
        Preconditions.checkNotNull(date, "date cannot be null");
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");

        APIParameters params = new APIParameters();
        params.put("date", getBaronDateFormat(date));
        params.put("lat", String.format(Locale.US, "%.2f", coordinate.latitude));
        params.put("lon", String.format(Locale.US, "%.2f", coordinate.longitude));

        return new TextProductRequest<>("reports/astronomy/sun/events.json", params, new SunEventsParser());
    }

    /**
     * This builds the same date, lat and lon parameter set as the event requests and only swaps in
     * the position path and parser.
     */
    public TextProductRequest<SunPosition> getSunPosition(@NonNull Date date, @NonNull LatLng coordinate) {
        Preconditions.checkNotNull(date, "date cannot be null");
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");

        APIParameters params = new APIParameters();
        params.put("date", getBaronDateFormat(date));
        params.put("lat", String.format(Locale.US, "%.2f", coordinate.latitude));
        params.put("lon", String.format(Locale.US, "%.2f", coordinate.longitude));

        return new TextProductRequest<>("reports/astronomy/sun/position.json", params, new SunPositionParser());
    }
}
