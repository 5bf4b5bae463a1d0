/*
 * Converts one volcanic-eruption JSON object into a VolcanicEruption by filling a builder section
 * by section: the advisory with its nested eruption time, then the volcano's identity and
 * location, then the observed polygons, then the forecast polygons. Every section is optional. A
 * missing or non-object section leaves those builder fields unset instead of failing, so build is
 * always reached. parse(JSONArray) takes the list the base Parser produces and wraps it in a
 * VolcanicEruptionArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Aviation;

import com.bradanor.velocityweather.Core.Models.Aviation.VolcanicEruptionArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Aviation.VolcanicEruption;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parser for the volcanic-eruption product
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public class VolcanicEruptionParser extends Parser {
    /**
     * Parses the data item
     * @param jsonObject the object to parse
     * @return the parsed model or null if cannot be parsed.
     */
    @Nullable
    @Override
    public VolcanicEruption parseDataItem(@NonNull JSONObject jsonObject) {
        VolcanicEruption.Builder builder = VolcanicEruption.builder();

        // Advisory
        JSONObject json = jsonObject.optJSONObject("advisory");
        // When the advisory object is absent, none of its fields are set, including the eruption
        // time. Each string uses an explicit null fallback, so a missing key is stored as null.
        if (json != null) {
            builder.advisoryNumber(json.optString("number", null));
            builder.advisorySource(json.optString("source", null));
            builder.advisoryAviationColorCode(json.optString("aviation_color_code", null));
            builder.advisoryRemarks(json.optString("remarks", null));
            builder.advisoryNext(json.optString("next", null));

            JSONObject eruption = json.optJSONObject("eruption");
            if (eruption != null) {
                builder.advisoryEruptionRawText(eruption.optString("raw_text", null));

                // A time that getBaronDateParse cannot parse is logged and skipped. The eruption
                // time stays unset, but the rest of the item still builds.
                try {
                    builder.advisoryEruptionTime(getBaronDateParse(eruption.optString("time", null)));
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }
            }
        }

        // Volcano
        json = jsonObject.optJSONObject("volcano");
        if (json != null) {
            builder.volcanoName(json.optString("name", null));
            // optInt yields 0 when the number is missing or not numeric, so a volcano number of 0
            // cannot be told apart from an absent one.
            builder.volcanoNumber(json.optInt("number"));
            builder.volcanoArea(json.optString("area", null));

            JSONArray coordinates = json.optJSONArray("coordinates");
            // Coordinates arrive longitude first, so an array [-122.4, 37.8] becomes LatLng(37.8,
            // -122.4). A missing element reads as NaN through optDouble.
            if (coordinates != null) {
                double latitude = coordinates.optDouble(1);
                double longitude = coordinates.optDouble(0);
                builder.volcanoCoordinate(new LatLng(latitude, longitude));
            }

            JSONObject summitElevation = json.optJSONObject("summit_elevation");
            if (summitElevation != null) {
                // Elevation value and units are passed to DataValue.build together, and whatever
                // it returns is stored as is.
                builder.volcanoSummitElevation(DataValue.build(summitElevation.optDouble("value"),
                        summitElevation.optString("units", null)));
            }
        }

        // Observations
        JSONArray jsonArray = jsonObject.optJSONArray("observations");
        if (jsonArray != null) {
            List<VolcanicEruption.Observation> observations = new ArrayList<>();

            // Entries that are not JSON objects are skipped, so the observation list can be
            // shorter than the input array.
            for (int i = 0; i < jsonArray.length(); i++) {
                json = jsonArray.optJSONObject(i);
                if (json != null) {
                    VolcanicEruption.Observation.Builder observationBuilder = VolcanicEruption.Observation.builder();
                    observationBuilder.rawText(json.optString("raw_text", null));
                    observationBuilder.issueTime(json.optString("issuetime", null));

                    JSONObject geometry = json.optJSONObject("geometry");
                    // The polygon is set whenever a geometry object exists, even if it has no
                    // coordinates, so an observation can carry an empty list. Without geometry the
                    // polygon stays unset.
                    if (geometry != null) {
                        List<LatLng> latLngs = new ArrayList<>();
                        JSONArray geometryCoordinates = geometry.optJSONArray("coordinates");
                        if (geometryCoordinates != null) {
                            for (int j = 0; j < geometryCoordinates.length(); j++) {
                                // Each vertex is a longitude-latitude pair swapped into LatLng
                                // order. Elements that are not arrays are dropped without any log.
                                JSONArray coordinates = geometryCoordinates.optJSONArray(j);
                                if (coordinates != null) {
                                    double latitude = coordinates.optDouble(1);
                                    double longitude = coordinates.optDouble(0);
                                    latLngs.add(new LatLng(latitude, longitude));
                                }
                            }
                        }

                        observationBuilder.polygon(latLngs);
                    }

                    observations.add(observationBuilder.build());
                }
            }

            // An array with no usable observations stores null rather than an empty list, so
            // callers see the same value as when the key is absent.
            builder.observations(observations.isEmpty() ? null : observations);
        }

        // Forecasts
        jsonArray = jsonObject.optJSONArray("forecasts");
        if(jsonArray != null) {
            List<VolcanicEruption.Forecast> forecasts = new ArrayList<>();

            for(int i = 0; i < jsonArray.length(); i++) {
                json = jsonArray.optJSONObject(i);
                if(json == null) continue;

                VolcanicEruption.Forecast.Builder forecastBuilder = VolcanicEruption.Forecast.builder();
                forecastBuilder.rawText(json.optString("raw_text", null));
                forecastBuilder.validTime(json.optString("valid_time", null));

                JSONObject geometry = json.optJSONObject("geometry");
                if (geometry != null) {
                    List<LatLng> latLngs = new ArrayList<>();
                    JSONArray geometryCoordinates = geometry.optJSONArray("coordinates");
                    if (geometryCoordinates != null) {
                        for (int j = 0; j < geometryCoordinates.length(); j++) {
                            // Here a non-array vertex makes getJSONArray throw, unlike the
                            // observation loop. The exception is logged, only that vertex is
                            // dropped, and the loop continues with the next one.
                            try {
                                JSONArray coordinates = geometryCoordinates.getJSONArray(j);
                                double latitude = coordinates.optDouble(1);
                                double longitude = coordinates.optDouble(0);
                                latLngs.add(new LatLng(latitude, longitude));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    forecastBuilder.polygon(latLngs);
                }

                forecasts.add(forecastBuilder.build());
            }

            // The same rule as for observations applies: an empty forecast list is stored as null.
            builder.forecasts(forecasts.isEmpty() ? null : forecasts);
        }

        return builder.build();
    }

    /**
     * Wraps the parsed items in a VolcanicEruptionArray, the type the list requests deliver.
     */
    @NonNull
    @Override
    public VolcanicEruptionArray parse(@NonNull JSONArray array) {
        return new VolcanicEruptionArray(super.parse(array));
    }
}
