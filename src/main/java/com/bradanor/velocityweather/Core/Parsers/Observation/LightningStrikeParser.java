/*
 * Reads lightning strike JSON into LightningStrike models, one at a time or as a
 * LightningStrikeArray through the base Parser loop, which calls parseDataItem per object entry
 * and drops nulls. Only the position is required.
 */
package com.bradanor.velocityweather.Core.Parsers.Observation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parser for lightning strikes: position, signed peak current (kA) and time. A strike without a
 * position is skipped.
 */
public class LightningStrikeParser extends Parser {

    @Override
    @Nullable
    public LightningStrike parseDataItem(@NonNull JSONObject jsonObject) {
        JSONArray coordinates = jsonObject.optJSONArray("coordinates");
        if (coordinates == null) return null;

        // Coordinates are [lon, lat], so index 1 is latitude.
        LightningStrike.Builder builder = LightningStrike.builder(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)));
        // A missing intensity reads as 0.
        builder.intensity(jsonObject.optInt("intensity"));
        try {
            // A missing or malformed time is only logged; the strike is still kept, with no date
            // set.
            builder.date(getBaronDateParse(jsonObject.optString("time", null)));
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return builder.build();
    }

    @Override
    @Nullable
    public LightningStrike parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @NonNull
    @Override
    public LightningStrikeArray parse(@NonNull JSONArray jsonArray) {
        // super.parse calls back into parseDataItem, so each entry follows the rules above before
        // the list is wrapped.
        APIList parentResults = super.parse(jsonArray);
        return new LightningStrikeArray(parentResults);
    }
}
