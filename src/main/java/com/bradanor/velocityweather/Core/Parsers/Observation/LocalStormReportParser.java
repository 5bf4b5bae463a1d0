/*
 * Reads NWS local storm report JSON into LocalStormReport models, one at a time or as a
 * LocalStormReportArray built by the base Parser loop, which calls parseDataItem on each object
 * entry and drops nulls. Position and event type are required; all other fields are null when
 * missing.
 */
package com.bradanor.velocityweather.Core.Parsers.Observation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReport;
import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReportArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parser for NWS local storm reports. A report without a position or an event type is skipped.
 */
public class LocalStormReportParser extends Parser {

    @Override
    @Nullable
    public LocalStormReport parseDataItem(@NonNull JSONObject jsonObject) {
        JSONArray coordinates = jsonObject.optJSONArray("coordinates");
        String type = jsonObject.optString("type", null);
        if (coordinates == null || type == null) return null;

        // Coordinates are [lon, lat]: [-98.1, 36.2] gives LatLng(36.2, -98.1).
        LocalStormReport.Builder builder = LocalStormReport.builder(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)), type);
        // The magnitude is kept as text, not as a number.
        builder.magnitude(jsonObject.optString("magnitude", null));
        builder.source(jsonObject.optString("source", null));
        builder.nwsOffice(jsonObject.optString("nws_office", null));
        builder.text(jsonObject.optString("text", null));
        JSONObject location = jsonObject.optJSONObject("location");
        // City, county and state come only from a location object; without one they stay unset.
        if (location != null) {
            builder.city(location.optString("city", null));
            builder.county(location.optString("county", null));
            builder.state(location.optString("state", null));
        }
        // A missing or malformed issue time is logged, and the report is still built without one.
        try {
            builder.issueTime(getBaronDateParse(jsonObject.optString("issuetime", null)));
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return builder.build();
    }

    @Override
    @Nullable
    public LocalStormReport parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @NonNull
    @Override
    public LocalStormReportArray parse(@NonNull JSONArray jsonArray) {
        APIList parentResults = super.parse(jsonArray);
        return new LocalStormReportArray(parentResults);
    }
}
