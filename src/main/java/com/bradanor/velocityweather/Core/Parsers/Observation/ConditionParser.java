/*
 * Reads METAR and CWOP observation JSON into Condition models, one at a time or as a
 * ConditionArray through the base Parser loop, which calls parseDataItem per object entry and
 * drops nulls. Two package helpers, value and station, turn the nested {value, units} and station
 * objects into models; the buoy, ship and earthquake parsers reuse value for the same shape. A
 * report needs a temperature, while every other reading is optional.
 */
package com.bradanor.velocityweather.Core.Parsers.Observation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Station;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Models.Observation.ConditionArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parser for METAR and CWOP observations: a {@link Condition} for one report, a
 * {@link ConditionArray} for a list. A report without a temperature object is skipped.
 */
public class ConditionParser extends Parser {

    /**
     * Turns a {value, units} child object into a DataValue, or returns null when the key is
     * absent. A missing number reaches DataValue.build as NaN.
     */
    @Nullable
    static DataValue value(@NonNull JSONObject parent, @NonNull String key) {
        JSONObject json = parent.optJSONObject(key);
        return json == null ? null : DataValue.build(json.optDouble("value"), json.optString("units", null));
    }

    /**
     * Builds a Station from a station object, returning null when the object or its [lon, lat]
     * coordinates are missing; a missing priority reads as 0.
     */
    @Nullable
    static Station station(@Nullable JSONObject json) {
        JSONArray coordinates = json == null ? null : json.optJSONArray("coordinates");
        if (coordinates == null) return null;
        return Station.builder(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)))
                .stationId(json.optString("id", null))
                .name(json.optString("name", null))
                .elevation(value(json, "elevation"))
                .priority(json.optInt("priority"))
                .build();
    }

    @Override
    @Nullable
    public Condition parseDataItem(@NonNull JSONObject jsonObject) {
        JSONObject json = jsonObject.optJSONObject("temperature");
        if (json == null) return null;
        DataValue temperature = DataValue.build(json.optDouble("value"), json.optString("units", null));
        // DataValue.build can itself return null, and that also skips the report, since the
        // builder needs a temperature.
        if (temperature == null) return null;
        Condition.Builder builder = Condition.builder(temperature);

        builder.dewPoint(DataValue.build(json.optDouble("dew_point"), json.optString("units", null)));
        builder.heatIndex(DataValue.build(json.optDouble("heat_index"), json.optString("units", null)));
        builder.windChill(DataValue.build(json.optDouble("wind_chill"), json.optString("units", null)));

        builder.station(station(jsonObject.optJSONObject("station")));
        // The issue time is passed on as text, unparsed.
        builder.issueTime(jsonObject.optString("issuetime", null));
        builder.rawMetar(jsonObject.optString("raw_text", null));
        // A missing daylight flag counts as daylight.
        builder.daylight(jsonObject.optBoolean("daylight", true));
        // Without a fallback, optString yields an empty string for a missing key, which lands in
        // the default case. So a missing category, "VFR", and an unrecognised one such as "XYZ"
        // all give VFR.
        switch (jsonObject.optString("flight_category")) {
            case "MVFR":
                builder.flightCategory(Condition.MVFR);
                break;
            case "IFR":
                builder.flightCategory(Condition.IFR);
                break;
            case "LIFR":
                builder.flightCategory(Condition.LIFR);
                break;
            default:
                builder.flightCategory(Condition.VFR);
        }

        builder.relativeHumidity(value(jsonObject, "relative_humidity"));
        builder.pressure(value(jsonObject, "pressure"));
        builder.visibility(value(jsonObject, "visibility"));
        builder.cloudCeiling(value(jsonObject, "ceiling"));

        // Cloud cover, weather code and wind are each read only when their object exists.
        json = jsonObject.optJSONObject("cloud_cover");
        if (json != null) {
            builder.cloudCover(DataValue.build(json.optDouble("value"), json.optString("units", null)));
            builder.cloudCoverText(json.optString("text", null));
        }

        json = jsonObject.optJSONObject("weather_code");
        if (json != null) {
            builder.weatherCodeValue(json.optString("value", null));
            builder.weatherCodeText(json.optString("text", null));
        }

        json = jsonObject.optJSONObject("wind");
        if (json != null) {
            builder.windSpeed(DataValue.build(json.optDouble("speed"), json.optString("speed_units", null)));
            builder.windDirection(DataValue.build(json.optDouble("dir"), json.optString("dir_units", null)));
            // The gust uses speed_units, the same units as the speed.
            builder.windGust(DataValue.build(json.optDouble("gust"), json.optString("speed_units", null)));
        }

        return builder.build();
    }

    @Override
    @Nullable
    public Condition parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @NonNull
    @Override
    public ConditionArray parse(@NonNull JSONArray jsonArray) {
        APIList parentResults = super.parse(jsonArray);
        return new ConditionArray(parentResults);
    }
}
