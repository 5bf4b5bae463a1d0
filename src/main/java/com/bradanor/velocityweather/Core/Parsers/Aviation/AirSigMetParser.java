/*
 * Turns one JSON object describing an AIRMET, SIGMET or outlook advisory into an AirSigMet,
 * filling an AirSigMet.Builder field by field and mapping text codes to the model's integer
 * constants. parseDataItem first settles the advisory type, which the builder needs up front, and
 * then reads the region, ICAO, altitude, hazard, movement and geometry sections, each only if it
 * is present. parse hands the whole array to the base Parser and wraps the result in an
 * AirSigMetArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Aviation;

import com.bradanor.velocityweather.Core.Models.Aviation.AirSigMetArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Aviation.AirSigMet;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses JSON data into {@link AirSigMet} items.
 * This class extends {@link Parser}
 */
public class AirSigMetParser extends Parser {

    /**
     * Parses the input and creates the {@link AirSigMet}
     *
     * @param object the input json object
     * @return the {@link AirSigMet}, or null if the type is unknown
     */
    @Nullable
    @Override
    public AirSigMet parseDataItem(@NonNull final JSONObject object) {
        // Starts at NO_DATA, so a missing "type" (optString then gives an empty string) or any
        // value not listed falls through the switch and makes the method return null.
        @AirSigMet.AirSigMetType int type = AirSigMet.NO_DATA;
        switch (object.optString("type")) {
            case "OUTLOOK":
                type = AirSigMet.OUTLOOK;
                break;
            case "SIGMET":
                type = AirSigMet.SIGMET;
                break;
            case "AIRMET":
                type = AirSigMet.AIRMET;
                break;
        }

        // Only a recognised type reaches the builder, because AirSigMet.builder takes the type as
        // its argument; every later section is optional.
        if (type != AirSigMet.NO_DATA) {
            final AirSigMet.Builder builder = AirSigMet.builder(type);
            // A fallback of null, rather than optString's default empty string, lets the model
            // tell absent text from blank text.
            builder.rawText(object.optString("raw_text", null));
            builder.validBegin(object.optString("valid_begin", null));
            builder.validEnd(object.optString("valid_end", null));

            final JSONObject region = object.optJSONObject("region");
            if (region != null) {
                builder.regionId(region.optString("id", null));
                builder.regionName(region.optString("name", null));
            }

            final JSONObject icao = object.optJSONObject("icao");
            if (icao != null) {
                builder.icaoId(icao.optString("id", null));
            }

            // The min and max bounds are each optional on their own; a bound object without a
            // numeric "value" gives NaN from optDouble, and that NaN is handed to DataValue.build.
            final JSONObject altitude = object.optJSONObject("altitude");
            if (altitude != null) {
                final JSONObject min = altitude.optJSONObject("min");
                if (min != null) {
                    builder.altitudeMin(DataValue.build(min.optDouble("value"), min.optString("units", null)));
                }
                final JSONObject max = altitude.optJSONObject("max");
                if (max != null) {
                    builder.altitudeMax(DataValue.build(max.optDouble("value"), max.optString("units", null)));
                }
            }

            final JSONObject hazard = object.optJSONObject("hazard");
            if (hazard != null) {
                builder.hazardQualifier(hazard.optString("qualifier", null));
                // Maps the hazard code text to a constant; "VA" and "ASH" both map to ASH, and a
                // missing or unlisted code sets NO_DATA.
                switch (hazard.optString("type")) {
                    case "RDOACT CLD":
                        builder.hazardType(AirSigMet.RDOACT_CLD);
                        break;
                    case "DS":
                        builder.hazardType(AirSigMet.DS);
                        break;
                    case "MTW":
                        builder.hazardType(AirSigMet.MTW);
                        break;
                    case "IFR":
                        builder.hazardType(AirSigMet.IFR);
                        break;
                    case "TC":
                        builder.hazardType(AirSigMet.TC);
                        break;
                    case "TS":
                        builder.hazardType(AirSigMet.TS);
                        break;
                    case "CONVECTIVE":
                        builder.hazardType(AirSigMet.CONVECTIVE);
                        break;
                    case "ICE":
                        builder.hazardType(AirSigMet.ICE);
                        break;
                    case "VA":
                        builder.hazardType(AirSigMet.ASH);
                        break;
                    case "SS":
                        builder.hazardType(AirSigMet.SS);
                        break;
                    case "ASH":
                        builder.hazardType(AirSigMet.ASH);
                        break;
                    case "TURB":
                        builder.hazardType(AirSigMet.TURB);
                        break;
                    case "UNKNOWN":
                        builder.hazardType(AirSigMet.UNKNOWN);
                        break;
                    case "MTN OBSCN":
                        builder.hazardType(AirSigMet.MTN_OBSCN);
                        break;
                    case "TSGR":
                        builder.hazardType(AirSigMet.TSGR);
                        break;
                    default:
                        builder.hazardType(AirSigMet.NO_DATA);
                }

                // Severity text maps to the graded constants; "NONE" passes 0 directly, while a
                // missing or unlisted value sets NO_DATA.
                switch (hazard.optString("severity")) {
                    case "NONE":
                        builder.hazardSeverity(0);
                        break;
                    case "LT-MOD":
                        builder.hazardSeverity(AirSigMet.LT_MOD);
                        break;
                    case "MOD":
                        builder.hazardSeverity(AirSigMet.MOD);
                        break;
                    case "MOD-SEV":
                        builder.hazardSeverity(AirSigMet.MOD_SEV);
                        break;
                    case "SEV":
                        builder.hazardSeverity(AirSigMet.SEV);
                        break;
                    default:
                        builder.hazardSeverity(AirSigMet.NO_DATA);
                }
            }

            // Direction and speed each keep their value and units pair from the feed, and either
            // may be missing without affecting the other.
            final JSONObject movement = object.optJSONObject("movement");
            if (movement != null) {
                final JSONObject direction = movement.optJSONObject("direction");
                if (direction != null) {
                    builder.movementDirection(DataValue.build(direction.optDouble("value"), direction.optString("units", null)));
                }
                final JSONObject speed = movement.optJSONObject("speed");
                if (speed != null) {
                    builder.movementSpeed(DataValue.build(speed.optDouble("value"), speed.optString("units", null)));
                }
            }

            final JSONObject geometry = object.optJSONObject("geometry");
            if (geometry != null) {
                // The names match GeoJSON geometry types; any other or missing type is treated as
                // a polygon.
                switch (geometry.optString("type")) {
                    case "Point":
                        builder.geometryType(AirSigMet.POINT);
                        break;
                    case "LineString":
                        builder.geometryType(AirSigMet.LINESTRING);
                        break;
                    case "Polygon":
                        builder.geometryType(AirSigMet.POLYGON);
                        break;
                    default:
                        builder.geometryType(AirSigMet.POLYGON);
                }

                // Each entry is expected to be a two-element array, and entries that are not
                // arrays are skipped, so the list can be shorter than the JSON array. For example,
                // [[-97.5, 35.2], "x", [-96.0, 36.1]] yields LatLng(35.2, -97.5) and LatLng(36.1,
                // -96.0); a missing number becomes NaN.
                final JSONArray coordinates = geometry.optJSONArray("coordinates");
                if (coordinates != null) {
                    final List<LatLng> coordinatesList = new ArrayList<>();
                    for (int i = 0; i < coordinates.length(); i++) {
                        final JSONArray coordinate = coordinates.optJSONArray(i);
                        if (coordinate != null) {
                            // each point is stored as [longitude, latitude]
                            coordinatesList.add(new LatLng(coordinate.optDouble(1), coordinate.optDouble(0)));
                        }
                    }
                    builder.coordinates(coordinatesList);
                }
            }
            // build() runs only after every section has been read, so an absent section just
            // leaves its fields unset on the builder.
            return builder.build();
        } else
            return null;
    }

    /**
     * Wraps the parsed items in a AirSigMetArray, the type the list requests deliver.
     */
    @NonNull
    @Override
    public AirSigMetArray parse(@NonNull JSONArray array) {
        // The array-level entry point; the result of the base Parser.parse is wrapped so callers
        // get the AirSigMetArray type.
        return new AirSigMetArray(super.parse(array));
    }
}
