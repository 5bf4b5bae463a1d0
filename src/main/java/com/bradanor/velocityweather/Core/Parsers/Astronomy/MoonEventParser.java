/*
 * Turns moon event objects into MoonEvent values: each object gives a type, defaulting to
 * MoonEvent.NO_DATA, and a time read by getBaronDateParse. parse on an array lets the base Parser
 * walk the items and wraps the result in a MoonEventArray; parse on a single object only forwards
 * to parseDataItem.
 */
package com.bradanor.velocityweather.Core.Parsers.Astronomy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonEvent;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonEventArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parser for the moon's rise, set and transit of a day. An event without a readable time is
 * skipped.
 */
public class MoonEventParser extends Parser {

    @Override
    @Nullable
    public MoonEvent parseDataItem(@NonNull JSONObject jsonObject) {
        try {
            return new MoonEvent(jsonObject.optString("type", MoonEvent.NO_DATA), getBaronDateParse(jsonObject.optString("time", null)));
        } catch (ParseException pe) {
            // A time that cannot be parsed drops the whole event rather than producing one without
            // a time.
            return null;
        }
    }

    @Override
    @Nullable
    public MoonEvent parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @NonNull
    @Override
    public MoonEventArray parse(@NonNull JSONArray jsonArray) {
        APIList parentResults = super.parse(jsonArray);
        return new MoonEventArray(parentResults);
    }
}
