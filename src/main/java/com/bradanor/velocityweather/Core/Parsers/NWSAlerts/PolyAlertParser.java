/*
 * Reads NWS alert polygon JSON into AlertPolygon models, one at a time or as an AlertPolygonArray
 * via the base Parser loop, which calls parseDataItem per object entry and drops nulls. Unlike the
 * plain alert parser, the end of validity is parsed into a Date, so a bad time rejects the alert.
 */
package com.bradanor.velocityweather.Core.Parsers.NWSAlerts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygon;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parser for NWS alert polygons: the alert and its geometry ring of [lon, lat] points. An alert
 * lacking its code, type, text or end of validity, or with fewer than three points, is skipped.
 */
public class PolyAlertParser extends Parser {

    @Override
    @Nullable
    public AlertPolygon parseDataItem(@NonNull JSONObject jsonObject) {
        String code = jsonObject.optString("code", null);
        String type = jsonObject.optString("type", null);
        String text = jsonObject.optString("text", null);
        if (code == null || type == null || text == null) return null;

        Date validEnd;
        try {
            // getBaronDateParse throws for a missing value as well as a malformed one, so both
            // skip the alert.
            validEnd = getBaronDateParse(jsonObject.optString("valid_end", null));
        } catch (ParseException pe) {
            return null;
        }

        JSONObject geometry = jsonObject.optJSONObject("geometry");
        JSONArray coordinates = geometry == null ? null : geometry.optJSONArray("coordinates");
        // The coordinates array is read as a flat list of points, each [lon, lat].
        if (coordinates == null) return null;
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < coordinates.length(); i++) {
            JSONArray point = coordinates.optJSONArray(i);
            // Entries that are not arrays are skipped before the point count is checked.
            if (point != null) {
                points.add(new LatLng(point.optDouble(1), point.optDouble(0)));
            }
        }
        // Three points is the least that encloses an area: [[-97,35],[-96,35],[-96,36]] passes,
        // and any list of two points is dropped.
        if (points.size() < 3) return null;

        return new AlertPolygon(code, type, text, points, validEnd);
    }

    @Override
    @Nullable
    public AlertPolygon parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @NonNull
    @Override
    public AlertPolygonArray parse(@NonNull JSONArray jsonArray) {
        APIList parentResults = super.parse(jsonArray);
        return new AlertPolygonArray(parentResults);
    }
}
