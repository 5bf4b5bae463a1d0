/*
 * Turns aircraft report objects into AircraftReport values through AircraftReport.Builder.
 * parseDataItem needs a station with coordinates and an id; it then maps the report type and the
 * text codes in the turbulence, icing and sky condition lists to small integers, copies elevation,
 * weather, temperature and wind as DataValue, and scans the raw text for a flight level. parse on
 * an array lets the base Parser run parseDataItem for each item and wraps the list in an
 * AircraftReportsArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Aviation;

import com.bradanor.velocityweather.Core.Models.Aviation.AircraftReportsArray;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Aviation.AircraftReport;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses JSON data into {@link AircraftReport} items.
 * This class extends {@link Parser}
 */
public class AircraftReportParser extends Parser {

    /**
     * Parses the input and creates the {@link AircraftReport}
     *
     * @param object the input json object
     * @return the {@link AircraftReport}, or null if the station coordinates or id are missing
     */
    @Nullable
    @Override
    protected AircraftReport parseDataItem(@NonNull final JSONObject object) {
        // The station object also supplies the elevation further down, so the station reads come
        // from it rather than from the report root.
        final JSONObject station = object.optJSONObject("station");
        if (station != null) {
            final JSONArray coordinates = station.optJSONArray("coordinates");
            final String identifier = station.optString("id", null);
            if (coordinates != null && identifier != null) {
                // coordinates are stored as [longitude, latitude]
                final LatLng coordinate = new LatLng(coordinates.optDouble(1), coordinates.optDouble(0));

                // The builder starts with the two required fields; every later call depends on its
                // JSON part being present.
                final AircraftReport.Builder builder = AircraftReport.builder(coordinate, identifier);

                // optString gives "" for a missing key, which falls to the default; e.g. "PIREP"
                // gives 1, while any other text or no key gives 2.
                switch (object.optString("report_type")) {
                    case "AIREP":
                        builder.reportType(0);
                        break;
                    case "PIREP":
                        builder.reportType(1);
                        break;
                    default:
                        builder.reportType(2);
                }

                // The list is set only when the array exists; a missing key leaves the builder's
                // turbulence list as it was.
                final JSONArray turbulenceConditions = object.optJSONArray("turbulence_conditions");
                if (turbulenceConditions != null) {
                    final List<AircraftReport.TurbulenceCondition> turbulenceConditionsList = new ArrayList<>();
                    for (int i = 0; i < turbulenceConditions.length(); i++) {
                        // optJSONObject returns null for entries that are not objects, so those
                        // entries are skipped instead of throwing.
                        final JSONObject condition = turbulenceConditions.optJSONObject(i);
                        if (condition != null) {
                            // -1 marks an unknown type code; such a condition never reaches the
                            // list.
                            @AircraftReport.TurbulenceCondition.TurbulenceType int type = -1;
                            // A matching type code selects a number, e.g. "LLWS" gives 2; any
                            // other text leaves -1.
                            switch (condition.optString("type")) {
                                case "CAT":
                                    type = 0;
                                    break;
                                case "CHOP":
                                    type = 1;
                                    break;
                                case "LLWS":
                                    type = 2;
                                    break;
                                case "MWAVE":
                                    type = 3;
                                    break;
                            }

                            if (type != -1) {
                                final AircraftReport.TurbulenceCondition.Builder turbulenceBuilder = AircraftReport.TurbulenceCondition.builder(type);
                                // Base and top are each optional; each one present becomes a
                                // DataValue from its value and units.
                                final JSONObject base = condition.optJSONObject("base");
                                if (base != null) {
                                    turbulenceBuilder.base(DataValue.build(base.optDouble("value"), base.optString("units", null)));
                                }

                                final JSONObject top = condition.optJSONObject("top");
                                if (top != null) {
                                    turbulenceBuilder.top(DataValue.build(top.optDouble("value"), top.optString("units", null)));
                                }

                                // The numbers do not follow the switch order: ISOL is 0, OCNL 1
                                // and CONT 2, with -1 for anything else, including a missing key.
                                switch (condition.optString("frequency")) {
                                    case "OCNL":
                                        turbulenceBuilder.frequency(1);
                                        break;
                                    case "CONT":
                                        turbulenceBuilder.frequency(2);
                                        break;
                                    case "ISOL":
                                        turbulenceBuilder.frequency(0);
                                        break;
                                    default:
                                        turbulenceBuilder.frequency(-1);
                                }

                                // Intensity becomes a 0 to 8 scale running NEG 0, SMTH-LGT 1, LGT
                                // 2, LGT-MOD 3 and so on up to EXTM 8; e.g. "MOD-SEV" gives 5, and
                                // an unlisted or missing code gives -1. Unlike the type, an
                                // unknown intensity does not drop the condition.
                                switch (condition.optString("intensity")) {
                                    case "EXTM":
                                        turbulenceBuilder.intensity(8);
                                        break;
                                    case "NEG":
                                        turbulenceBuilder.intensity(0);
                                        break;
                                    case "LGT":
                                        turbulenceBuilder.intensity(2);
                                        break;
                                    case "LGT-MOD":
                                        turbulenceBuilder.intensity(3);
                                        break;
                                    case "MOD":
                                        turbulenceBuilder.intensity(4);
                                        break;
                                    case "MOD-SEV":
                                        turbulenceBuilder.intensity(5);
                                        break;
                                    case "SEV":
                                        turbulenceBuilder.intensity(6);
                                        break;
                                    case "SEV-EXTM":
                                        turbulenceBuilder.intensity(7);
                                        break;
                                    case "SMTH-LGT":
                                        turbulenceBuilder.intensity(1);
                                        break;
                                    default:
                                        turbulenceBuilder.intensity(-1);
                                }
                                // Only conditions with a known type are added, so the list can be
                                // shorter than the JSON array.
                                turbulenceConditionsList.add(turbulenceBuilder.build());
                            }
                        }
                    }
                    // The list is set even when every entry was skipped, so a present array always
                    // yields a list, possibly empty.
                    builder.turbulenceConditions(turbulenceConditionsList);
                }


                final JSONArray icingConditions = object.optJSONArray("icing_conditions");
                if (icingConditions != null) {
                    final List<AircraftReport.IcingCondition> icingConditionsList = new ArrayList<>();
                    for (int i = 0; i < icingConditions.length(); i++) {
                        final JSONObject condition = icingConditions.optJSONObject(i);
                        if (condition != null) {
                            // Icing type numbers differ from the switch order: RIME 0, CLEAR 1,
                            // MIXED 2; -1 again means the condition is left out.
                            @AircraftReport.IcingCondition.IcingType int type = -1;
                            switch (condition.optString("icing_type")) {
                                case "CLEAR":
                                    type = 1;
                                    break;
                                case "MIXED":
                                    type = 2;
                                    break;
                                case "RIME":
                                    type = 0;
                                    break;
                            }

                            if (type != -1) {
                                final AircraftReport.IcingCondition.Builder icingBuilder = AircraftReport.IcingCondition.builder(type);
                                // Icing reads its own keys, icing_base and icing_top, not the base
                                // and top used for turbulence.
                                final JSONObject base = condition.optJSONObject("icing_base");
                                if (base != null) {
                                    icingBuilder.base(DataValue.build(base.optDouble("value"), base.optString("units", null)));
                                }

                                final JSONObject top = condition.optJSONObject("icing_top");
                                if (top != null) {
                                    icingBuilder.top(DataValue.build(top.optDouble("value"), top.optString("units", null)));
                                }

                                // Icing intensity is a 0 to 9 scale with trace steps between
                                // negative and light: NEG 0, NEGclr 1, TRC 2, TRC-LGT 3, LGT 4, up
                                // to HVY 8 and SEV 9; e.g. "MOD" gives 6. Matching is case
                                // sensitive, so "negclr" falls to -1.
                                switch (condition.optString("icing_intensity")) {
                                    case "HVY":
                                        icingBuilder.intensity(8);
                                        break;
                                    case "NEG":
                                        icingBuilder.intensity(0);
                                        break;
                                    case "LGT":
                                        icingBuilder.intensity(4);
                                        break;
                                    case "LGT-MOD":
                                        icingBuilder.intensity(5);
                                        break;
                                    case "MOD":
                                        icingBuilder.intensity(6);
                                        break;
                                    case "MOD-SEV":
                                        icingBuilder.intensity(7);
                                        break;
                                    case "NEGclr":
                                        icingBuilder.intensity(1);
                                        break;
                                    case "SEV":
                                        icingBuilder.intensity(9);
                                        break;
                                    case "TRC":
                                        icingBuilder.intensity(2);
                                        break;
                                    case "TRC-LGT":
                                        icingBuilder.intensity(3);
                                        break;
                                    default:
                                        icingBuilder.intensity(-1);
                                }
                                icingConditionsList.add(icingBuilder.build());
                            }
                        }
                    }
                    builder.icingConditions(icingConditionsList);
                }


                final JSONArray skyConditions = object.optJSONArray("sky_conditions");
                if (skyConditions != null) {
                    final List<AircraftReport.SkyCondition> skyConditionsList = new ArrayList<>();
                    for (int i = 0; i < skyConditions.length(); i++) {
                        final JSONObject condition = skyConditions.optJSONObject(i);
                        if (condition != null) {

                            // Unlike turbulence and icing, an unknown sky cover is not dropped: it
                            // starts as 11 and stays 11 when no case matches, so every object
                            // entry yields a condition.
                            @AircraftReport.SkyCondition.SkyCover int cover = 11;

                            // Codes map onto 0 to 10: VMC 0, VFR 1, SKC 2, CLR 3, CAVOC 4, FEW 5,
                            // SCT 6, BKN 7, OVC 8, OVX 9 and IFR 10; e.g. "SCT" gives 6.
                            switch (condition.optString("sky_cover")) {
                                case "BKN":
                                    cover = 7;
                                    break;
                                case "CAVOC":
                                    cover = 4;
                                    break;
                                case "CLR":
                                    cover = 3;
                                    break;
                                case "FEW":
                                    cover = 5;
                                    break;
                                case "IFR":
                                    cover = 10;
                                    break;
                                case "OVC":
                                    cover = 8;
                                    break;
                                case "OVX":
                                    cover = 9;
                                    break;
                                case "SCT":
                                    cover = 6;
                                    break;
                                case "SKC":
                                    cover = 2;
                                    break;
                                case "VFR":
                                    cover = 1;
                                    break;
                                case "VMC":
                                    cover = 0;
                                    break;
                            }

                            final AircraftReport.SkyCondition.Builder skyConditionBuilder = AircraftReport.SkyCondition.builder(cover);

                            // Sky conditions read cloud_base and cloud_top, each optional.
                            final JSONObject base = condition.optJSONObject("cloud_base");
                            if (base != null) {
                                skyConditionBuilder.base(DataValue.build(base.optDouble("value"), base.optString("units", null)));
                            }

                            final JSONObject top = condition.optJSONObject("cloud_top");
                            if (top != null) {
                                skyConditionBuilder.top(DataValue.build(top.optDouble("value"), top.optString("units", null)));
                            }
                            skyConditionsList.add(skyConditionBuilder.build());
                        }
                    }
                    builder.skyConditions(skyConditionsList);
                }

                // Elevation is read from the station object, not from the report.
                final JSONObject elevation = station.optJSONObject("elev");
                if (elevation != null) {
                    builder.elevation(DataValue.build(elevation.optDouble("value"), elevation.optString("units", null)));
                }

                final JSONObject weather = object.optJSONObject("weather");
                if (weather != null) {
                    // Both strings stay null when absent, because optString is given a null
                    // fallback.
                    builder.weatherEncoded(weather.optString("encoded", null));
                    builder.weatherDecoded(weather.optString("decoded", null));
                }

                // The raw text is stored as null when missing; the flight level scan below rereads
                // it with the "" fallback instead.
                builder.rawText(object.optString("raw_text", null));

                final JSONObject temperature = object.optJSONObject("temperature");
                if (temperature != null) {
                    builder.temperature(DataValue.build(temperature.optDouble("value"), temperature.optString("units", null)));
                }

                final JSONObject wind = object.optJSONObject("wind");
                if (wind != null) {
                    // All three wind values come from one object; the vertical gust reuses
                    // speed_units because it has no units key of its own. A missing number reaches
                    // DataValue.build as NaN, since optDouble returns NaN for an absent key.
                    builder.windSpeed(DataValue.build(wind.optDouble("speed"), wind.optString("speed_units", null)));
                    builder.windDirection(DataValue.build(wind.optDouble("dir"), wind.optString("dir_units", null)));
                    builder.windVerticalGust(DataValue.build(wind.optDouble("vertical_gust"), wind.optString("speed_units", null)));
                }

                // Here optString uses its "" fallback, so a report with no raw text splits to one
                // empty token and sets no flight level.
                final String rawText = object.optString("raw_text");
                // The pattern splits on each single space or slash, so "FL350/TB" yields "FL350"
                // and "TB"; runs of spaces give empty tokens, which pass neither test below.
                final String[] rawTextArray = rawText.split(" |/");

                // the flight level comes from the first "FLnnn" or "Fnnn" token of the raw text
                for (final String rawTextString : rawTextArray) {
                    // The FL test must come first: "FL350" also starts with "F", but its remainder
                    // "L350" is not all digits. E.g. "FL350" gives 350 and "F090" gives 90. The
                    // isEmpty check keeps a bare "FL" or "F" out, because isDigitsOnly is true for
                    // an empty string.
                    if (rawTextString.startsWith("FL") && !TextUtils.isEmpty(rawTextString.substring(2)) && TextUtils.isDigitsOnly(rawTextString.substring(2))) {
                        builder.flightLevel(Integer.parseInt(rawTextString.substring(2)));
                        // Only the first matching token counts; any later level in the text is
                        // ignored.
                        break;
                    } else if (rawTextString.startsWith("F") && !TextUtils.isEmpty(rawTextString.substring(1)) && TextUtils.isDigitsOnly(rawTextString.substring(1))) {
                        builder.flightLevel(Integer.parseInt(rawTextString.substring(1)));
                        break;
                    }
                }

                // Each optional section skipped above leaves the builder's own value for it.
                return builder.build();
            } else
                return null;
        } else
            return null;
    }

    /**
     * Wraps the parsed items in a AircraftReportsArray, the type the list requests deliver.
     */
    @NonNull
    @Override
    public AircraftReportsArray parse(@NonNull JSONArray array) {
        // super.parse runs parseDataItem for each element; this wrapper only changes the returned
        // type.
        return new AircraftReportsArray(super.parse(array));
    }
}
