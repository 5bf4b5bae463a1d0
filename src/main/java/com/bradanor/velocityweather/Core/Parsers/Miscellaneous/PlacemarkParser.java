/*
 * Builds a Placemark from one geocoding JSON object, and a PlacemarkArray from an array of them.
 * For an array, the base Parser loop calls parseDataItem on each object entry and keeps the
 * non-null results.
 */
package com.bradanor.velocityweather.Core.Parsers.Miscellaneous;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parser for the places of the geocoding reports: name, state, country, position, full name and
 * size rank. A place without a name or position is skipped.
 */
public class PlacemarkParser extends Parser {

    @Override
    @Nullable
    public Placemark parseDataItem(@NonNull JSONObject jsonObject) {
        String city = jsonObject.optString("name", null);
        JSONArray coordinates = jsonObject.optJSONArray("coordinates");
        // Name and coordinates are both required; state and country below are optional and become
        // null when absent.
        if (city == null || coordinates == null) return null;

        // A state object yields a Placemark.State whose name and code may each be null.
        JSONObject state = jsonObject.optJSONObject("state");
        JSONObject country = jsonObject.optJSONObject("country");
        // Coordinates are [lon, lat]: [-95.4, 29.8] gives LatLng(29.8, -95.4). full_name falls
        // back to the city name, and a missing rank reads as 0.
        return new Placemark(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)), city,
                state == null ? null : new Placemark.State(state.optString("name", null), state.optString("code", null)),
                country == null ? null : country.optString("name", null),
                jsonObject.optString("full_name", city),
                jsonObject.optInt("rank"));
    }

    @Override
    @Nullable
    public Placemark parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @NonNull
    @Override
    public PlacemarkArray parse(@NonNull JSONArray jsonArray) {
        APIList parentResults = super.parse(jsonArray);
        return new PlacemarkArray(parentResults);
    }
}
