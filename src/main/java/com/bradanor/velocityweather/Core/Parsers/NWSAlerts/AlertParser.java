/*
 * Reads NWS alert JSON into Alert models, one at a time or as an AlertArray. The array is built by
 * the base Parser loop, which calls parseDataItem on each object entry and drops entries that come
 * back null.
 */
package com.bradanor.velocityweather.Core.Parsers.NWSAlerts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.NWS.AlertArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parser for the NWS alerts in force at a point. An alert lacking its code, type, text or end
 * of validity is skipped.
 */
public class AlertParser extends Parser {

    @Override
    @Nullable
    public Alert parseDataItem(@NonNull JSONObject jsonObject) {
        String code = jsonObject.optString("code", null);
        String type = jsonObject.optString("type", null);
        String text = jsonObject.optString("text", null);
        String validEnd = jsonObject.optString("valid_end", null);
        // All four fields are required and kept as text. valid_end is not parsed into a date here,
        // so a malformed time still passes this check.
        if (code == null || type == null || text == null || validEnd == null) return null;
        return new Alert(code, type, text, validEnd);
    }

    @Override
    @Nullable
    public Alert parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @NonNull
    @Override
    public AlertArray parse(@NonNull JSONArray jsonArray) {
        APIList parentResults = super.parse(jsonArray);
        return new AlertArray(parentResults);
    }
}
