package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.UTCOffset;
import com.bradanor.velocityweather.Core.Parsers.Miscellaneous.PlacemarkParser;
import com.bradanor.velocityweather.Core.Parsers.Miscellaneous.UTCOffsetParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Geocode reports.
 */
public class APIGeocode extends APIBase {
    /**
     * Retrieves all cities that match name.
     *
     * @param name name to be matched.
     * @return {@link TextProductRequest} object.
     */
    public TextProductRequest<PlacemarkArray> getCities(@NonNull String name) {
        Preconditions.checkNotNull(name, "name cannon be null");

        APIParameters params = new APIParameters();
        params.put("name", name);

        return new TextProductRequest<>("reports/city/name", params, new PlacemarkParser());
    }

    /**
     * Retrieves all cities that match name.
     *
     * @param name        name to be matched.
     * @param countryCode country code, determines the result set.
     * @return {@link TextProductRequest} object.
     */
    public TextProductRequest<PlacemarkArray> getCities(@NonNull String name, @NonNull String countryCode) {
        Preconditions.checkNotNull(name, "name cannon be null");
        Preconditions.checkNotNull(countryCode, "countryCode cannon be null");

        APIParameters params = new APIParameters();
        params.put("name", name);
        params.put("country_code", countryCode);

        return new TextProductRequest<>("reports/city/name", params, new PlacemarkParser());
    }

    /**
     * Retrieves all cities for a coordinate.
     *
     * @param coordinate The coordinate to use as a reference.
     * @return {@link TextProductRequest} object.
     */
    public TextProductRequest<PlacemarkArray> getCities(@NonNull LatLng coordinate) {
        APIParameters params = new APIParameters();
        Preconditions.checkNotNull(coordinate, "coordinate cannon be null");
        params.put("lat", Double.toString(coordinate.latitude));
        params.put("lon", Double.toString(coordinate.longitude));

        return new TextProductRequest<>("reports/city/nearest", params, new PlacemarkParser());
    }

    /**
     * Retrieves all cities for a shape.
     *
     * @param points The points of the shape.
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<PlacemarkArray> getCities(@NonNull @Size(min = 1) List<LatLng> points) {
        Preconditions.checkNotNull(points, "points cannon be null");
        if (points.isEmpty()) {
            throw new IllegalArgumentException("points cannot be empty");
        }

        StringBuilder shape = new StringBuilder(String.format(Locale.US, "%f,%f", points.get(0).longitude, points.get(0).latitude));
        for (int i = 1; i < points.size(); i++) {
            shape.append(String.format(Locale.US, "|%f,%f", points.get(i).longitude, points.get(i).latitude));
        }

        APIParameters params = new APIParameters();
        try {
            params.put("shape", URLEncoder.encode(shape.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new TextProductRequest<>("reports/city/shape", params, new PlacemarkParser());
    }

    /**
     * Retrieves geocode information for a city name.
     *
     * @param name to be matched.
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<PlacemarkArray> getGeocodeByCityName(@NonNull String name) {
        Preconditions.checkNotNull(name, "name cannot be null");

        APIParameters params = new APIParameters();
        params.put("name", name);

        return new TextProductRequest<>("reports/geocode/city.json", params, new PlacemarkParser());
    }

    /**
     * Retrieves geocode information for the users inferred IP address.
     *
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<PlacemarkArray> getGeocodeByIpAddress() {
        APIParameters params = new APIParameters();

        return new TextProductRequest<>("reports/geocode/ipaddress", params, new PlacemarkParser());
    }

    /**
     * Retrieves geocode information for a zip code.
     *
     * @param zip to be matched.
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<PlacemarkArray> getGeocodeByZip(int zip) {
        APIParameters params = new APIParameters();
        params.put("zip", String.format(Locale.US, "%05d", zip));

        return new TextProductRequest<>("reports/geocode/zip", params, new PlacemarkParser());
    }

    /**
     * Retrieves all utc offset for a given date.
     *
     * @param coordinate Coordinate of a location.
     * @param date       Date of a geocode.
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<UTCOffset> getUTCOffset(@NonNull LatLng coordinate, Date date) {
        Preconditions.checkNotNull(coordinate, "coordinate cannon be null");
        Preconditions.checkNotNull(date, "utc cannon be null");

        APIParameters params = new APIParameters();
        params.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        params.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        params.put("utc", getBaronDateFormat(date));

        return new TextProductRequest<>("reports/utcoffset/datetime", params, new UTCOffsetParser());
    }
}
