/*
 * Builds an HourlyForecast from one hour's JSON. A temperature value is required, and the other
 * fields are filled only where present: dew point, daylight flag, start time, clouds, humidity,
 * weather code, wind, precipitation probability and pressure. The layout mirrors a daily half-day
 * block, but with a single start time and a single pressure value. Single objects go straight to
 * parseDataItem, and arrays are wrapped in an HourlyForecastArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Forecasts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecastArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parser for the hourly-forecast product
 */

public class HourlyForecastParser extends Parser {
    /**
     * Parses the data item
     * @param jsonObject the object to parse
     * @return the parsed model or null if cannot be parsed.
     */
    @Override
    @Nullable
    public HourlyForecast parseDataItem(@NonNull JSONObject jsonObject) {
        JSONObject json;

        json = jsonObject.optJSONObject("temperature");
        // Temperature is the only required part. Without the object, or when DataValue.build
        // returns null for it, the hour is dropped and null is returned.
        if(json == null) return null;
        DataValue temperature = DataValue.build(json.optDouble("value"), json.optString("units", null));
        if(temperature == null) return null;
        HourlyForecast.Builder builder = HourlyForecast.builder(temperature);

        builder.dewPoint(DataValue.build(json.optDouble("dew_point"), json.optString("units", null)));
        builder.heatIndex(DataValue.build(json.optDouble("heat_index"), json.optString("units", null)));
        builder.windChill(DataValue.build(json.optDouble("wind_chill"), json.optString("units", null)));

        // A missing daylight flag defaults to true, so hours without it are treated as daytime.
        builder.daylight(jsonObject.optBoolean("daylight", true));

        // Only the start time is read. An unparsable value is logged and leaves it unset without
        // rejecting the hour.
        try {
            builder.validBegin(getBaronDateParse(jsonObject.optString("valid_begin")));
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        json = jsonObject.optJSONObject("cloud_cover");
        if(json != null) {
            builder.cloudCoverValue(DataValue.build(json.optDouble("value"), json.optString("units", null)));
            builder.cloudCoverText(json.optString("text", null));
        }

        json = jsonObject.optJSONObject("relative_humidity");
        if(json != null) {
            builder.relativeHumidity(DataValue.build(json.optDouble("value"), json.optString("units", null)));
        }

        json = jsonObject.optJSONObject("weather_code");
        if(json != null) {
            builder.weatherCodeValue(json.optString("value", null));
            builder.weatherCodeText(json.optString("text", null));
        }

        json = jsonObject.optJSONObject("wind");
        if(json != null) {
            builder.windSpeed(DataValue.build(json.optDouble("speed"), json.optString("speed_units", null)));
            builder.windDirection(DataValue.build(json.optDouble("dir"), json.optString("dir_units", null)));
            // Gust reuses speed_units, matching the speed field.
            builder.windGust(DataValue.build(json.optDouble("gust"), json.optString("speed_units", null)));
        }

        json = jsonObject.optJSONObject("precipitation");
        if(json != null) {
            // Only the precipitation probability is read, so any accumulation data in the object
            // is ignored for hourly items.
            JSONObject probability = json.optJSONObject("probability");
            if(probability != null) {
                builder.precipitationProbability(DataValue.build(probability.optDouble("value"), probability.optString("units", null)));
            }
        }

        json = jsonObject.optJSONObject("pressure");
        if(json != null) {
            // Hourly pressure is a single value field, unlike the avg, max and min read by the
            // daily parser.
            builder.pressure(DataValue.build(json.optDouble("value"), json.optString("units", null)));
        }

        return builder.build();
    }

    @Override
    @Nullable
    public HourlyForecast parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @NonNull
    @Override
    public HourlyForecastArray parse(@NonNull JSONArray jsonArray) {
        // The base list is wrapped so callers receive the hourly-specific array type.
        APIList parentResults = super.parse(jsonArray);
        return new HourlyForecastArray(parentResults);
    }
}
