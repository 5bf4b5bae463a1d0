package com.bradanor.velocityweather.Core.Parsers.Astronomy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

/**
 * A parser for the sun events of a day at a place: the kind of day (regular, polar day, polar
 * twilight, polar night) and the times of dawn, rise, noon, set and dusk that the day has.
 */
public class SunEventsParser extends Parser {

    @Nullable
    private Date time(@NonNull JSONObject jsonObject, @NonNull String key) {
        if (!jsonObject.has(key)) return null;
        try {
            return getBaronDateParse(jsonObject.optString(key, null));
        } catch (ParseException pe) {
            pe.printStackTrace();
            return null;
        }
    }

    @Override
    @Nullable
    public SunEvents parseDataItem(@NonNull JSONObject jsonObject) {
        SunEvents events = new SunEvents(jsonObject.optString("type", SunEvents.NO_DATA));
        events.dawnTime = time(jsonObject, "dawn");
        events.riseTime = time(jsonObject, "rise");
        events.noonTime = time(jsonObject, "noon");
        events.setTime = time(jsonObject, "set");
        events.duskTime = time(jsonObject, "dusk");
        return events;
    }

    @Override
    @Nullable
    public SunEvents parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }
}
