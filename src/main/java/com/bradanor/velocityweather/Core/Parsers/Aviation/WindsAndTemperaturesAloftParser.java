/*
 * Turns one winds-and-temperatures-aloft JSON object into a WindsAndTemperaturesAloft. It reads
 * the zone id, then builds one Forecast per object in the forecasts array, each with issue time,
 * raw text and a parsed validity window. Missing sections leave builder fields unset rather than
 * failing. parse(JSONArray) wraps the base Parser's list in a WindsAndTemperaturesArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Aviation;

import com.bradanor.velocityweather.Core.Models.Aviation.WindsAndTemperaturesArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Aviation.WindsAndTemperaturesAloft;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parser for the winds and temperatures aloft product
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public class WindsAndTemperaturesAloftParser extends Parser {
    /**
     * Parses the data item
     * @param jsonObject the object to parse
     * @return the parsed model or null if cannot be parsed.
     */
    @Nullable
    @Override
    public WindsAndTemperaturesAloft parseDataItem(@NonNull JSONObject jsonObject) {
        WindsAndTemperaturesAloft.Builder builder = WindsAndTemperaturesAloft.builder();

        JSONObject json = jsonObject.optJSONObject("zone");
        if(json != null) {
            builder.zoneId(json.optString("id", null));
        }

        JSONArray jsonArray = jsonObject.optJSONArray("forecasts");
        if(jsonArray != null) {
            List<WindsAndTemperaturesAloft.Forecast> forecasts = new ArrayList<>();

            for(int i = 0; i < jsonArray.length(); i++) {
                json = jsonArray.optJSONObject(i);
                // Non-object entries are skipped, so the forecast list may be shorter than the
                // input.
                if(json != null) {
                    WindsAndTemperaturesAloft.Forecast.Builder forecastBuilder = WindsAndTemperaturesAloft.Forecast.builder();
                    forecastBuilder.issueTime(json.optString("issuetime", null));
                    forecastBuilder.rawText(json.optString("raw_text", null));

                    // Begin and end are parsed in separate try blocks, so a bad begin time does
                    // not stop the end time from being set. A failure is logged and that bound
                    // stays unset.
                    try {
                        forecastBuilder.validBegin(getBaronDateParse(json.optString("valid_begin", null)));
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                    }

                    try {
                        forecastBuilder.validEnd(getBaronDateParse(json.optString("valid_end", null)));
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                    }

                    forecasts.add(forecastBuilder.build());
                }
            }

            // An empty forecast list is kept as an empty list here, not turned into null as in the
            // volcanic parser.
            builder.forecasts(forecasts);
        }

        return builder.build();
    }

    /**
     * Wraps the parsed items in a WindsAndTemperaturesArray, the type the list requests deliver.
     */
    @NonNull
    @Override
    public WindsAndTemperaturesArray parse(@NonNull JSONArray array) {
        return new WindsAndTemperaturesArray(super.parse(array));
    }
}
