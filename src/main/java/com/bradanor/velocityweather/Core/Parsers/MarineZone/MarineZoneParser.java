/*
 * Turns NWS office marine-zone JSON into MarineZone models: one per object, or a MarineZoneArray
 * for an array. The array path goes through the base Parser loop, which calls parseDataItem on
 * each object entry and drops nulls. Each call is independent, and nothing is shared between
 * entries.
 */
package com.bradanor.velocityweather.Core.Parsers.MarineZone;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.MarineZone.MarineZone;
import com.bradanor.velocityweather.Core.Models.MarineZone.MarineZoneArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parser for the marine zones of NWS offices: the office, its position and its zone ids. An
 * entry without an office is skipped.
 */
public class MarineZoneParser extends Parser {

    @Override
    @Nullable
    public MarineZone parseDataItem(@NonNull JSONObject jsonObject) {
        JSONObject office = jsonObject.optJSONObject("nws_office");
        if (office == null) return null;

        // The office object only has to exist; its id and name may each still be null.
        MarineZone.Builder builder = MarineZone.builder()
                .nwsOfficeId(office.optString("id", null))
                .nwsOfficeName(office.optString("name", null));
        JSONArray coordinates = jsonObject.optJSONArray("coordinates");
        if (coordinates != null) {
            // Coordinates come as [lon, lat], so index 1 is latitude: [-70.2, 43.6] becomes
            // LatLng(43.6, -70.2). Without the array the builder gets no coordinate.
            builder.coordinate(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)));
        }
        // The zone list is always set, as an empty list when "zones" is missing.
        List<String> zones = new ArrayList<>();
        JSONArray ids = jsonObject.optJSONArray("zones");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                zones.add(ids.optString(i));
            }
        }
        return builder.zones(zones).build();
    }

    @Override
    @Nullable
    public MarineZone parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @NonNull
    @Override
    public MarineZoneArray parse(@NonNull JSONArray jsonArray) {
        APIList parentResults = super.parse(jsonArray);
        return new MarineZoneArray(parentResults);
    }
}
