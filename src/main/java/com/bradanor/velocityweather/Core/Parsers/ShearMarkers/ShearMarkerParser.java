/*
 * Turns shear marker JSON into ShearMarker models: coordinates ([lon, lat]), tilt, bti, shear and
 * width ({value, units}) and source. An item without coordinates yields null.
 */
package com.bradanor.velocityweather.Core.Parsers.ShearMarkers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.ShearMarker;
import com.bradanor.velocityweather.Core.Models.ShearMarkerArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The parsing of each array item happens in parseDataItem; parse only wraps whatever the base
 * Parser.parse returns in a ShearMarkerArray.
 */
public class ShearMarkerParser extends Parser {
    @Nullable
    @Override
    protected ShearMarker parseDataItem(@NonNull JSONObject object) {
        JSONArray coordinates = object.optJSONArray("coordinates");
        // A one-element array is rejected as well, since index 1 is read as the latitude; entries
        // after the first two are ignored.
        if (coordinates == null || coordinates.length() < 2) return null;

        // LatLng takes latitude first, so [-97.5, 35.2] becomes LatLng(35.2, -97.5). A missing
        // tilt reads 0 and a missing bti reads NaN, while the null default keeps an absent source
        // null rather than an empty string.
        ShearMarker.Builder builder = ShearMarker.builder(
                new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)))
                .tilt(object.optInt("tilt"))
                .bti(object.optDouble("bti"))
                .source(object.optString("source", null));
        JSONObject shear = object.optJSONObject("shear");
        if (shear != null) {
            // Shear is set only when its object is present; inside it, a missing value reads NaN
            // and missing units read null.
            builder.shear(DataValue.build(shear.optDouble("value"), shear.optString("units", null)));
        }
        JSONObject width = object.optJSONObject("width");
        if (width != null) {
            // Width follows the same rules as shear: it is set only when present, with NaN and
            // null for the missing parts.
            builder.width(DataValue.build(width.optDouble("value"), width.optString("units", null)));
        }
        return builder.build();
    }

    @NonNull
    @Override
    public ShearMarkerArray parse(@NonNull JSONArray array) {
        return new ShearMarkerArray(super.parse(array));
    }
}
