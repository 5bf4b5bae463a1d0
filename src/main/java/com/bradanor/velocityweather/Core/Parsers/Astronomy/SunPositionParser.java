/*
 * Builds a SunPosition from an object with elevation and azimuth sub-objects, each read as a value
 * and units through DataValue.build, plus a daylight flag. parseDataItem does all the work, and
 * parse on a single object only forwards to it.
 */
package com.bradanor.velocityweather.Core.Parsers.Astronomy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunPosition;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import org.json.JSONObject;

/**
 * A parser for the sun's position: elevation and azimuth, and whether it is daylight. Without
 * both angles it returns null.
 */
public class SunPositionParser extends Parser {

    @Override
    @Nullable
    public SunPosition parseDataItem(@NonNull JSONObject jsonObject) {
        JSONObject elevation = jsonObject.optJSONObject("elevation");
        JSONObject azimuth = jsonObject.optJSONObject("azimuth");
        // A missing sub-object ends the parse here, before DataValue.build is reached.
        if (elevation == null || azimuth == null) return null;
        DataValue elevationValue = DataValue.build(elevation.optDouble("value"), elevation.optString("units", null));
        DataValue azimuthValue = DataValue.build(azimuth.optDouble("value"), azimuth.optString("units", null));
        // The result of DataValue.build is checked for null too, so an angle that is present but
        // cannot be built also yields no position.
        if (elevationValue == null || azimuthValue == null) return null;
        // optBoolean gives false when daylight is absent or not readable as a boolean.
        return new SunPosition(elevationValue, azimuthValue, jsonObject.optBoolean("daylight"));
    }

    @Override
    @Nullable
    public SunPosition parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }
}
