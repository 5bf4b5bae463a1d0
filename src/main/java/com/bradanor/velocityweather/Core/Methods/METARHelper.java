/*
 * Builds METAR condition requests for a coordinate: each static method fills an APIParameters set
 * and returns an unexecuted METARRequest parsed by ConditionParser. The "nearest" path takes
 * either fixed limits or a caller's max age, and the "radius" path takes a search radius.
 */
package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;

import shared.outline.support.helpers.OutlineHelper;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Parsers.Observation.ConditionParser;
import com.bradanor.velocityweather.Core.Requests.METARRequest;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public class METARHelper {
    public static METARRequest<Condition> getMETAR(@NonNull LatLng coordinate) {
        APIParameters params = OutlineHelper.checkedParameters(coordinate, "coordinate cannot be null");

        // Locale.US keeps a dot as the decimal separator whatever the device locale, and %.5f
        // rounds to five places, e.g. 12.3456789 becomes "12.34568".
        params.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        params.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        // These fixed limits apply only to this overload; the maxAge overload sends no radius at
        // all.
        params.put("within_radius", "500");
        params.put("max_age", "360");

        return new METARRequest<>("reports/metar/nearest", params, new ConditionParser());
    }

    public static METARRequest<Condition> getMETAR(@NonNull LatLng coordinate, float radius) {
        APIParameters params = OutlineHelper.checkedParameters(coordinate, "coordinate cannot be null");

        params.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        params.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        // Math.abs turns a negative radius positive, e.g. -2.5f is sent as "2.50000".
        params.put("radius", String.format(Locale.US, "%.5f", Math.abs(radius)));

        return new METARRequest<>("reports/metar/radius", params, new ConditionParser());
    }

    /**
     * An int argument such as getMETAR(c, 5) selects this overload, not the float radius one.
     * maxAge is not range-checked, so a negative value is sent unchanged.
     */
    public static METARRequest<Condition> getMETAR(@NonNull LatLng coordinate, int maxAge) {
        APIParameters params = OutlineHelper.checkedParameters(coordinate, "coordinate cannot be null");

        params.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        params.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        params.put("max_age", String.valueOf(maxAge));

        return new METARRequest<>("reports/metar/nearest", params, new ConditionParser());
    }
}
