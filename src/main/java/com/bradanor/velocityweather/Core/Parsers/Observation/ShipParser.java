/*
 * Reads ship report JSON into Ship models, one at a time or as a ShipArray via the base Parser
 * loop, which calls parseDataItem on each object entry and drops nulls. Only the position is
 * required. Each group of readings is read when its object exists, and the ConditionParser.value
 * helper covers the plain {value, units} objects.
 */
package com.bradanor.velocityweather.Core.Parsers.Observation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Observation.Ship;
import com.bradanor.velocityweather.Core.Models.Observation.ShipArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parser for ship reports: a {@link Ship} for one report, a {@link ShipArray} for a list. A
 * report without a position is skipped.
 */
public class ShipParser extends Parser {

    @Override
    @Nullable
    public Ship parseDataItem(@NonNull JSONObject jsonObject) {
        JSONArray coordinates = jsonObject.optJSONArray("coordinates");
        if (coordinates == null) return null;

        // Coordinates are [lon, lat], so index 1 is latitude.
        Ship.Builder builder = Ship.builder(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)));
        // A bad or missing issue time is only logged; the ship is kept without one.
        try {
            builder.issueTime(getBaronDateParse(jsonObject.optString("issuetime", null)));
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        JSONObject json = jsonObject.optJSONObject("temperature");
        if (json != null) {
            // The dew point shares the temperature object's units.
            builder.temperature(DataValue.build(json.optDouble("value"), json.optString("units", null)));
            builder.dewPoint(DataValue.build(json.optDouble("dew_point"), json.optString("units", null)));
        }

        json = jsonObject.optJSONObject("pressure");
        if (json != null) {
            builder.pressure(DataValue.build(json.optDouble("value"), json.optString("units", null)));
            // The tendency is a bare number with no units; optDouble gives NaN when it is missing.
            builder.pressureTendency(json.optDouble("tendency"));
        }

        // Unlike the buoy and condition parsers, no gust is read for ships.
        json = jsonObject.optJSONObject("wind");
        if (json != null) {
            builder.windSpeed(DataValue.build(json.optDouble("speed"), json.optString("speed_units", null)));
            builder.windDirection(DataValue.build(json.optDouble("dir"), json.optString("dir_units", null)));
        }

        json = jsonObject.optJSONObject("wave");
        if (json != null) {
            builder.waveHeight(ConditionParser.value(json, "height"));
            builder.waveDomPeriod(ConditionParser.value(json, "dominant_period"));
        }
        // Water temperature and visibility sit at the top level, not inside a group.
        builder.waterTemperature(ConditionParser.value(jsonObject, "water_temperature"));
        builder.visibility(ConditionParser.value(jsonObject, "visibility"));

        return builder.build();
    }

    @Override
    @Nullable
    public Ship parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @NonNull
    @Override
    public ShipArray parse(@NonNull JSONArray jsonArray) {
        APIList parentResults = super.parse(jsonArray);
        return new ShipArray(parentResults);
    }
}
