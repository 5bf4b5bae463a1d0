/*
 * Builds a DailyForecast from one day's JSON: the overall min and max temperature, a description,
 * and optional daytime and nighttime halves, each converted by parseForecast. Both levels depend
 * on temperature. The day is dropped as null without both min and max, and a half is null without
 * a temperature value. Single objects go straight through parseDataItem, and arrays are handed to
 * the base Parser and wrapped in a DailyForecastArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Forecasts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecastArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parser for the daily-forecast product
 */

public class DailyForecastParser extends Parser {

    public DailyForecastParser() {
        super();
    }

    @Nullable
    private DailyForecast.Forecast parseForecast(@NonNull JSONObject jsonForecast) {
        Preconditions.checkNotNull(jsonForecast, "jsonForecast cannot be null");
        JSONObject json;

        json = jsonForecast.optJSONObject("temperature");
        if(json == null) return null;
        DataValue temperature = DataValue.build(json.optDouble("value"), json.optString("units", null));
        if(temperature == null) return null;
        DailyForecast.Forecast.Builder builder = DailyForecast.Forecast.builder(temperature);

        // Dew point, heat index and wind chill sit inside the temperature object and reuse its
        // single units string.
        builder.dewPoint(DataValue.build(json.optDouble("dew_point"), json.optString("units", null)));
        builder.heatIndex(DataValue.build(json.optDouble("heat_index"), json.optString("units", null)));
        builder.windChill(DataValue.build(json.optDouble("wind_chill"), json.optString("units", null)));

        builder.description(jsonForecast.optString("description", null));
        builder.text(jsonForecast.optString("text", null));

        // Each validity bound is parsed in its own try block, so an unparsable begin still lets
        // the end be set. Failures are logged and leave that bound unset.
        try {
            builder.validBegin(getBaronDateParse(jsonForecast.optString("valid_begin")));
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        try {
            builder.validEnd(getBaronDateParse(jsonForecast.optString("valid_end")));
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        json = jsonForecast.optJSONObject("cloud_cover");
        if(json != null) {
            builder.cloudCoverValue(DataValue.build(json.optDouble("value"), json.optString("units", null)));
            builder.cloudCoverText(json.optString("text", null));
        }

        json = jsonForecast.optJSONObject("relative_humidity");
        if(json != null) {
            builder.relativeHumidity(DataValue.build(json.optDouble("value"), json.optString("units", null)));
        }

        json = jsonForecast.optJSONObject("weather_code");
        if(json != null) {
            builder.weatherCodeValue(json.optString("value", null));
            builder.weatherCodeText((json.optString("text", null)));
        }

        json = jsonForecast.optJSONObject("wind");
        if(json != null) {
            builder.windSpeed(DataValue.build(json.optDouble("speed"), json.optString("speed_units", null)));
            builder.windDirection(DataValue.build(json.optDouble("dir"), json.optString("dir_units", null)));
            // Gust shares the speed_units key with speed, while direction has its own dir_units.
            builder.windGust(DataValue.build(json.optDouble("gust"), json.optString("speed_units", null)));
        }

        json = jsonForecast.optJSONObject("precipitation");
        if(json != null) {
            JSONObject accumulation = json.optJSONObject("accumulation");
            if(accumulation != null) {
                // Snow and liquid accumulation share one units string from the accumulation
                // object.
                builder.precipitationSnow(DataValue.build(accumulation.optDouble("snow"), accumulation.optString("units", null)));
                builder.precipitationLiquid(DataValue.build(accumulation.optDouble("liquid"), accumulation.optString("units", null)));
            }

            JSONObject probability = json.optJSONObject("probability");
            if(probability != null) {
                builder.precipitationProbability(DataValue.build(probability.optDouble("value"), probability.optString("units", null)));
            }
        }

        json = jsonForecast.optJSONObject("pressure");
        if(json != null) {
            // The avg field becomes the main pressure value, with max and min stored alongside it.
            builder.pressure(DataValue.build(json.optDouble("avg"), json.optString("units", null)));
            builder.pressureMax(DataValue.build(json.optDouble("max"), json.optString("units", null)));
            builder.pressureMin(DataValue.build(json.optDouble("min"), json.optString("units", null)));
        }

        return builder.build();
    }

    /**
     * Parses the data item
     * @param jsonObject the object to parse
     * @return the parsed model or null if cannot be parsed.
     */
    @Override
    @Nullable
    public DailyForecast parseDataItem(@NonNull JSONObject jsonObject) {
        JSONObject json;
        json = jsonObject.optJSONObject("temperature");
        if(json == null) return null;

        DataValue max = DataValue.build(json.optDouble("max"), json.optString("units", null));
        DataValue min = DataValue.build(json.optDouble("min"), json.optString("units", null));
        // A day needs both extremes. If either build gives null, the whole item is discarded and
        // the caller gets null.
        if(min == null || max == null) return null;

        DailyForecast.Builder builder = DailyForecast.builder(min, max);
        builder.description(jsonObject.optString("description", null));

        json = jsonObject.optJSONObject("daytime");
        if(json != null) {
            // parseForecast may return null, and that null is passed on, so a day can exist even
            // when its daytime block is present but unusable.
            builder.daytimeForecast(parseForecast(json));
        }

        json = jsonObject.optJSONObject("nighttime");
        if(json != null) {
            builder.nighttimeForecast(parseForecast(json));
        }

        return builder.build();
    }

    @Override
    @Nullable
    public DailyForecast parse(@NonNull JSONObject jsonObject) {
        // A single object is treated as one day and parsed directly as an item.
        return parseDataItem(jsonObject);
    }

    @Override
    @NonNull
    public DailyForecastArray parse(@NonNull JSONArray jsonArray) {
        // The base Parser builds the generic list, which is then wrapped so callers get the
        // daily-specific array type.
        APIList parentResults = super.parse(jsonArray);
        return new DailyForecastArray(parentResults);
    }
}
