/*
 * Reads buoy observation JSON into a Buoy, or into a BuoyArray through the base Parser loop, which
 * calls parseDataItem on each object entry and drops nulls. Only the station id and position are
 * required; every other reading is set when present. The shared ConditionParser.value helper
 * handles each value-and-units object.
 */
package com.bradanor.velocityweather.Core.Parsers.Observation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Observation.Buoy;
import com.bradanor.velocityweather.Core.Models.Observation.BuoyArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parser for buoy observations: a {@link Buoy} for one station, a {@link BuoyArray} for a list.
 * A report without a station id and position is skipped.
 */
public class BuoyParser extends Parser {

    @Override
    @Nullable
    public Buoy parseDataItem(@NonNull JSONObject jsonObject) {
        JSONObject station = jsonObject.optJSONObject("station");
        JSONArray coordinates = station == null ? null : station.optJSONArray("coordinates");
        String identifier = station == null ? null : station.optString("id", null);
        // The station object supplies both required fields, so a missing station skips the report
        // just as a missing id or coordinates does.
        if (coordinates == null || identifier == null) return null;

        // Coordinates are [lon, lat], so index 1 is the latitude.
        Buoy.Builder builder = Buoy.builder(identifier, new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)));
        builder.name(station.optString("name", null));
        builder.elevation(ConditionParser.value(station, "elevation"));
        // A missing or malformed issue time is only logged; the buoy is still built, without an
        // issue time.
        try {
            builder.issueTime(getBaronDateParse(jsonObject.optString("issuetime", null)));
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        JSONObject json = jsonObject.optJSONObject("temperature");
        if (json != null) {
            // One units string applies to all four temperatures in this object. A missing number
            // reads as NaN from optDouble before it reaches DataValue.build.
            String units = json.optString("units", null);
            builder.temperature(DataValue.build(json.optDouble("value"), units));
            builder.dewPoint(DataValue.build(json.optDouble("dew_point"), units));
            builder.heatIndex(DataValue.build(json.optDouble("heat_index"), units));
            builder.windChill(DataValue.build(json.optDouble("wind_chill"), units));
        }
        builder.relativeHumidity(ConditionParser.value(jsonObject, "relative_humidity"));
        builder.pressure(ConditionParser.value(jsonObject, "pressure"));
        builder.waterTemperature(ConditionParser.value(jsonObject, "water_temperature"));
        builder.tide(ConditionParser.value(jsonObject, "tide"));

        // Wave height and dominant period are only read when a wave object exists; otherwise both
        // stay unset.
        json = jsonObject.optJSONObject("wave");
        if (json != null) {
            builder.waveHeight(ConditionParser.value(json, "height"));
            builder.waveDomPeriod(ConditionParser.value(json, "dominant_period"));
        }

        json = jsonObject.optJSONObject("wind");
        if (json != null) {
            builder.windSpeed(DataValue.build(json.optDouble("speed"), json.optString("speed_units", null)));
            builder.windDirection(DataValue.build(json.optDouble("dir"), json.optString("dir_units", null)));
            // The gust is read with speed_units, the same units as the speed.
            builder.windGust(DataValue.build(json.optDouble("gust"), json.optString("speed_units", null)));
        }

        return builder.build();
    }

    @Override
    @Nullable
    public Buoy parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @NonNull
    @Override
    public BuoyArray parse(@NonNull JSONArray jsonArray) {
        APIList parentResults = super.parse(jsonArray);
        return new BuoyArray(parentResults);
    }
}
