package com.bradanor.velocityweather.Core.Parsers.Astronomy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

/**
 * A parser for the moon phase of a date: the phase name, the last new moon and the illuminated
 * fraction. Without a readable last new moon or illuminated value it returns null.
 */
public class MoonPhaseParser extends Parser {

    @Override
    @Nullable
    public MoonPhase parseDataItem(@NonNull JSONObject jsonObject) {
        Date lastNewMoon;
        try {
            lastNewMoon = getBaronDateParse(jsonObject.optString("last_new_moon", null));
        } catch (ParseException pe) {
            return null;
        }
        JSONObject json = jsonObject.optJSONObject("illuminated");
        DataValue illuminated = json == null ? null : DataValue.build(json.optDouble("value"), json.optString("units", null));
        if (illuminated == null) return null;
        return new MoonPhase(jsonObject.optString("phase", MoonPhase.NO_DATA), lastNewMoon, illuminated);
    }

    @Override
    @Nullable
    public MoonPhase parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }
}
