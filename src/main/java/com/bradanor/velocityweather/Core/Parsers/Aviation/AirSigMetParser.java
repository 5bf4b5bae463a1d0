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
        @AirSigMet.AirSigMetType int type = -1;
        switch (object.optString("type")) {
            case "OUTLOOK":
                type = 2;
                break;
            case "SIGMET":
                type = 1;
                break;
            case "AIRMET":
                type = 0;
                break;
        }

        if (type != -1) {
            final AirSigMet.Builder builder = AirSigMet.builder(type);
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
                switch (hazard.optString("type")) {
                    case "RDOACT CLD":
                        builder.hazardType(8);
                        break;
                    case "DS":
                        builder.hazardType(6);
                        break;
                    case "MTW":
                        builder.hazardType(7);
                        break;
                    case "IFR":
                        builder.hazardType(1);
                        break;
                    case "TC":
                        builder.hazardType(10);
                        break;
                    case "TS":
                        builder.hazardType(11);
                        break;
                    case "CONVECTIVE":
                        builder.hazardType(4);
                        break;
                    case "ICE":
                        builder.hazardType(3);
                        break;
                    case "VA":
                        builder.hazardType(5);
                        break;
                    case "SS":
                        builder.hazardType(9);
                        break;
                    case "ASH":
                        builder.hazardType(5);
                        break;
                    case "TURB":
                        builder.hazardType(2);
                        break;
                    case "UNKNOWN":
                        builder.hazardType(13);
                        break;
                    case "MTN OBSCN":
                        builder.hazardType(0);
                        break;
                    case "TSGR":
                        builder.hazardType(12);
                        break;
                    default:
                        builder.hazardType(-1);
                }

                switch (hazard.optString("severity")) {
                    case "NONE":
                        builder.hazardSeverity(0);
                        break;
                    case "LT-MOD":
                        builder.hazardSeverity(1);
                        break;
                    case "MOD":
                        builder.hazardSeverity(2);
                        break;
                    case "MOD-SEV":
                        builder.hazardSeverity(3);
                        break;
                    case "SEV":
                        builder.hazardSeverity(4);
                        break;
                    default:
                        builder.hazardSeverity(-1);
                }
            }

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
                switch (geometry.optString("type")) {
                    case "Point":
                        builder.geometryType(0);
                        break;
                    case "LineString":
                        builder.geometryType(1);
                        break;
                    case "Polygon":
                        builder.geometryType(2);
                        break;
                    default:
                        builder.geometryType(2);
                }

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
        return new AirSigMetArray(super.parse(array));
    }
}
