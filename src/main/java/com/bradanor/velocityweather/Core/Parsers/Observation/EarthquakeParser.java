/*
 * Reads earthquake JSON into Earthquake models, one at a time or as an EarthquakeArray via the
 * base Parser loop, which calls parseDataItem on each object entry and drops nulls. Id, position,
 * magnitude and origin time are all required; depth is the only optional reading.
 */
package com.bradanor.velocityweather.Core.Parsers.Observation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Observation.Earthquake;
import com.bradanor.velocityweather.Core.Models.Observation.EarthquakeArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parser for earthquake reports. An item without its id, position, magnitude or origin time is
 * skipped.
 */
public class EarthquakeParser extends Parser {

    @Override
    @Nullable
    public Earthquake parseDataItem(@NonNull JSONObject jsonObject) {
        String identifier = jsonObject.optString("id", null);
        JSONArray coordinates = jsonObject.optJSONArray("coordinates");
        // The shared helper returns null when the magnitude object is missing, which the check
        // below treats as a rejection.
        DataValue magnitude = ConditionParser.value(jsonObject, "magnitude");
        if (identifier == null || coordinates == null || magnitude == null) return null;

        Date issueTime;
        try {
            // A missing or malformed issuetime throws here and skips the quake.
            issueTime = getBaronDateParse(jsonObject.optString("issuetime", null));
        } catch (ParseException pe) {
            return null;
        }

        // Coordinates are in [lon, lat] order, so index 1 is latitude. Depth may be null.
        return Earthquake.builder(identifier, new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)), magnitude, issueTime)
                .depth(ConditionParser.value(jsonObject, "depth"))
                .build();
    }

    @Override
    @Nullable
    public Earthquake parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @NonNull
    @Override
    public EarthquakeArray parse(@NonNull JSONArray jsonArray) {
        APIList parentResults = super.parse(jsonArray);
        return new EarthquakeArray(parentResults);
    }
}
