package com.bradanor.velocityweather.Core.Parsers.Miscellaneous;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.UTCOffset;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import java.util.TimeZone;

import org.json.JSONObject;

/**
 * A parser for the UTC offset of a place at a time: its time zone, the offset ("-05:00"), whether
 * daylight saving time is in force and the zone's abbreviation. Without a zone or an offset it
 * returns null.
 */
public class UTCOffsetParser extends Parser {

    @Override
    @Nullable
    public UTCOffset parseDataItem(@NonNull JSONObject jsonObject) {
        String zone = jsonObject.optString("time_zone", null);
        String offset = jsonObject.optString("utc_offset", null);
        if (zone == null || offset == null) return null;
        return new UTCOffset(TimeZone.getTimeZone(zone), offset, jsonObject.optBoolean("dst"),
                jsonObject.optString("abbreviation", ""));
    }

    @Override
    @Nullable
    public UTCOffset parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }
}
