/*
 * Turns one JSON airport record into an Airport through an Airport.Builder, returning null when
 * the record has no "station" object. Name, id, coordinate, elevation and type come from
 * "station", while URLs, location names, keywords, codes and scheduled service come from a sibling
 * "extended" object, read only when a station exists. parse hands the whole array to the base
 * Parser and wraps the result in an AirportsArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Aviation;

import com.bradanor.velocityweather.Core.Models.Aviation.AirportsArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Aviation.Airport;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses JSON data into {@link Airport} items.
 * This class extends {@link Parser}
 */
public class AirportParser extends Parser {

    /**
     * Parses the data item.
     *
     * @param object the JSON data
     * @return the parsed object, or null if there is no station
     */
    @Nullable
    @Override
    public Airport parseDataItem(@NonNull JSONObject object) {

        // The builder is created before the station check, so for a record without a station it is
        // dropped and nothing is built.
        final Airport.Builder builder = Airport.builder();

        final JSONObject station = object.optJSONObject("station");
        if (station != null) {
            builder.name(station.optString("name", null));
            builder.identifier(station.optString("id", null));

            // Stored as [longitude, latitude], so [-0.46, 51.47] becomes LatLng(51.47, -0.46); a
            // missing entry becomes NaN through optDouble.
            final JSONArray coordinates = station.optJSONArray("coordinates");
            if (coordinates != null) {
                // coordinates are stored as [longitude, latitude]
                builder.coordinate(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)));
            }

            final JSONObject elevation = station.optJSONObject("elevation");
            if (elevation != null) {
                // Unlike the other fields, units is read without a null fallback, so missing units
                // arrive as an empty string.
                builder.elevation(DataValue.build(elevation.optDouble("value"), elevation.optString("units")));
            }

            // Unlisted or missing types hit the empty default, so builder.type is not called and
            // the builder keeps whatever type it started with.
            switch (station.optString("type")) {
                case "large_airport":
                    builder.type(Airport.LARGE_AIRPORT);
                    break;
                case "medium_airport":
                    builder.type(Airport.MEDIUM_AIRPORT);
                    break;
                case "small_airport":
                    builder.type(Airport.SMALL_AIRPORT);
                    break;
                case "heliport":
                    builder.type(Airport.HELIPORT);
                    break;
                case "seaplane_base":
                    builder.type(Airport.SEAPLANE_BASE);
                    break;
                case "balloonport":
                    builder.type(Airport.BALLOONPORT);
                    break;
                case "closed":
                    builder.type(Airport.CLOSED);
                    break;
                default:
                    break;
            }
            // Read from the top-level object rather than from station, and only inside the station
            // branch.
            final JSONObject extended = object.optJSONObject("extended");
            if (extended != null) {
                final JSONObject urls = extended.optJSONObject("urls");
                if (urls != null) {
                    // Each URL has its own try block, so a malformed home page does not stop the
                    // wiki URL from being read. Double quotes are stripped from the text first; a
                    // missing key passes null to the builder, while a malformed URL prints the
                    // stack trace and skips that setter.
                    try {
                        String homePageURL = urls.optString("home", null);
                        if (homePageURL != null) {
                            homePageURL = homePageURL.replaceAll("\"", "");
                        }
                        builder.homePageURL(homePageURL != null ? new URL(homePageURL) : null);
                    } catch (final MalformedURLException e) {
                        e.printStackTrace();
                    }

                    try {
                        String wikiPageURL = urls.optString("wikipedia", null);
                        if (wikiPageURL != null) {
                            wikiPageURL = wikiPageURL.replaceAll("\"", "");
                        }
                        builder.wikiPageURL(wikiPageURL != null ? new URL(wikiPageURL) : null);

                    } catch (final MalformedURLException e) {
                        e.printStackTrace();
                    }
                }

                final JSONObject location = extended.optJSONObject("location");
                if (location != null) {
                    final JSONObject country = location.optJSONObject("country");
                    if (country != null) {
                        builder.countryCode(country.optString("code", null));
                        builder.country(country.optString("name", null));
                    }

                    final JSONObject region = location.optJSONObject("region");
                    if (region != null) {
                        builder.regionCode(region.optString("code", null));
                        builder.region(region.optString("name", null));
                    }

                    final JSONObject continent = location.optJSONObject("continent");
                    if (continent != null) {
                        builder.continentCode(continent.optString("code", null));
                        builder.continent(continent.optString("name", null));
                    }
                    builder.municipality(location.optString("municipality", null));
                    builder.city(location.optString("city", null));
                }

                // Keywords are passed on as a single string, with no splitting here.
                builder.keywords(extended.optString("keywords", null));

                final JSONObject codes = extended.optJSONObject("codes");
                if (codes != null) {
                    builder.gps(codes.optString("gps", null));
                    builder.iata(codes.optString("iata", null));
                    builder.local(codes.optString("local", null));
                }
                // optBoolean gives false when the key is missing, so absent data reads as no
                // scheduled service.
                builder.scheduledService(extended.optBoolean("scheduled_service"));
            }

            // Any section absent from the JSON just leaves the matching builder fields unset.
            return builder.build();
        } else
            return null;
    }

    /**
     * Wraps the parsed items in a AirportsArray, the type the list requests deliver.
     */
    @NonNull
    @Override
    public AirportsArray parse(@NonNull JSONArray array) {
        // Same wrapping as in AirSigMetParser, so callers of the array-level parse get the
        // AirportsArray type.
        return new AirportsArray(super.parse(array));
    }
}
