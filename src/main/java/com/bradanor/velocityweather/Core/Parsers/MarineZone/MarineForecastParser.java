/*
 * Turns marine forecast JSON into MarineForecast models. parse(JSONObject) goes straight to
 * parseDataItem. parse(JSONArray) runs the base Parser loop, which calls parseDataItem on each
 * object entry, drops nulls and wraps the list in a MarineForecastArray. No state is kept between
 * calls.
 */
package com.bradanor.velocityweather.Core.Parsers.MarineZone;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.MarineZone.MarineForecast;
import com.bradanor.velocityweather.Core.Models.MarineZone.MarineForecastArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parser for US marine zone forecasts: the product headers and the zone's forecast periods. A
 * forecast without a zone id is skipped.
 */
public class MarineForecastParser extends Parser {

    @Override
    @Nullable
    public MarineForecast parseDataItem(@NonNull JSONObject jsonObject) {
        // The null fallback makes a missing zone_id come back as null rather than an empty string,
        // so the check below drops the whole forecast.
        String zoneId = jsonObject.optString("zone_id", null);
        if (zoneId == null) return null;

        // The list is built even without a "forecasts" array, so a kept forecast carries an empty
        // list rather than null.
        List<MarineForecast.ZoneForecast> forecasts = new ArrayList<>();
        JSONArray periods = jsonObject.optJSONArray("forecasts");
        if (periods != null) {
            for (int i = 0; i < periods.length(); i++) {
                // Entries that are not objects give null and are skipped, so the list can be
                // shorter than the array; a kept period may still have a null period or text.
                JSONObject period = periods.optJSONObject(i);
                if (period != null) {
                    forecasts.add(MarineForecast.ZoneForecast.builder()
                            .period(period.optString("period", null))
                            .text(period.optString("text", null))
                            .build());
                }
            }
        }

        return MarineForecast.builder()
                .category(jsonObject.optString("category", null))
                .fileHeader(jsonObject.optString("file_header", null))
                .zoneId(zoneId)
                .nwsOffice(jsonObject.optString("nws_office", null))
                .blockHeader(jsonObject.optString("block_header", null))
                .text(jsonObject.optString("text", null))
                .issueTime(jsonObject.optString("issuetime", null))
                .forecasts(forecasts)
                .build();
    }

    @Override
    @Nullable
    public MarineForecast parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @NonNull
    @Override
    public MarineForecastArray parse(@NonNull JSONArray jsonArray) {
        APIList parentResults = super.parse(jsonArray);
        return new MarineForecastArray(parentResults);
    }
}
