package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import shared.outline.support.helpers.OutlineHelper;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVectorArray;
import com.bradanor.velocityweather.Core.Parsers.StormVectors.StormVectorParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

public class APIStormVectors extends APIBase {
    /**
     * Returns all of the vendor's own storm vectors
     *
     * @return An HTTPRequest used to retrieve the storm vectors. Will return a {@link StormVectorArray}
     */
    public TextProductRequest<StormVectorArray> getBaronStormVectors() {
        APIParameters params = new APIParameters("extended", "1");

        return new TextProductRequest<>("reports/stormvector/baron/all.json", params, new StormVectorParser());
    }

    /**
     * Returns all NWS storm vectors
     *
     * @return An HTTPRequest used to retrieve the storm vectors. Will return a {@link StormVectorArray}
     */
    public TextProductRequest<StormVectorArray> getNWSStormVectors() {
        APIParameters params = new APIParameters();
        params.put("extended", "1");

        return new TextProductRequest<>("reports/stormvector/nws/all.json", params, new StormVectorParser());
    }

    /**
     * Returns storm vectors from all sources
     *
     * @return An HTTPRequest used to retrieve the storm vectors. Will return a {@link StormVectorArray}
     */
    public TextProductRequest<StormVectorArray> getStormVectors() {
        APIParameters params = new APIParameters();
        params.put("extended", "1");

        return new TextProductRequest<>("reports/stormvector/all.json", params, new StormVectorParser());
    }

    /**
     * Returns the vendor's own storm vectors within the specified radius of the given coordinate
     *
     * @param coordinate The center and center radius to search from
     * @param radius     The radius from the center to search
     * @return An HTTPRequest used to retrieve the storm vectors. Will return a {@link StormVectorArray}
     */
    public TextProductRequest<StormVectorArray> getBaronStormVectors(@NonNull LatLng coordinate,
                                                                     @IntRange(from = 1) int radius) {
        if (radius < 1) {
            throw new IllegalArgumentException("radius can't be < 1");
        }

        APIParameters params = OutlineHelper.checkedParameters(coordinate, "coordinate cannot be null");
        params.put("lat", Double.toString(coordinate.latitude));
        params.put("lon", Double.toString(coordinate.longitude));
        params.put("radius", Integer.toString(radius));
        params.put("extended", "1");

        return new TextProductRequest<>("stormvector/baron/radius", params, new StormVectorParser());
    }

    /**
     * Returns all NWS storm vectors within the specified radius of the given coordinate
     *
     * @param coordinate The center and center radius to search from
     * @param radius     The radius from the center to search
     * @return An HTTPRequest used to retrieve the storm vectors. Will return a {@link StormVectorArray}
     */
    public TextProductRequest<StormVectorArray> getNWSStormVectors(@NonNull LatLng coordinate,
                                                                   @IntRange(from = 1) int radius) {
        if (radius < 1) {
            throw new IllegalArgumentException("radius can't be < 1");
        }

        APIParameters params = OutlineHelper.checkedParameters(coordinate, "coordinate cannot be null");
        params.put("lat", Double.toString(coordinate.latitude));
        params.put("lon", Double.toString(coordinate.longitude));
        params.put("radius", Integer.toString(radius));
        params.put("extended", "1");

        return new TextProductRequest<>("stormvector/nws/radius", params, new StormVectorParser());
    }

    /**
     * Returns storm vectors from all sources within the specified radius of the given coordinate
     *
     * @param coordinate The center and center radius to search from
     * @param radius     The radius from the center to search
     * @return An HTTPRequest used to retrieve the storm vectors. Will return a {@link StormVectorArray}
     */
    public TextProductRequest<StormVectorArray> getStormVectors(@NonNull LatLng coordinate,
                                                                @IntRange(from = 1) int radius) {
        if (radius < 1) {
            throw new IllegalArgumentException("radius can't be < 1");
        }

        APIParameters params = OutlineHelper.checkedParameters(coordinate, "coordinate cannot be null");
        params.put("lat", Double.toString(coordinate.latitude));
        params.put("lon", Double.toString(coordinate.longitude));
        params.put("radius", Integer.toString(radius));
        params.put("extended", "1");

        return new TextProductRequest<>("stormvector/radius", params, new StormVectorParser());
    }

    /**
     * Returns the vendor's own storm vectors within the specified region
     *
     * @param upperLeft  The upper-left corner of the region rectangle
     * @param lowerRight The lower-right corner of the region rectangle
     * @return An HTTPRequest used to retrieve the storm vectors. Will return a {@link StormVectorArray}
     */
    public TextProductRequest<StormVectorArray> getBaronStormVectors(@NonNull LatLng upperLeft,
                                                                     @NonNull LatLng lowerRight) {
        Preconditions.checkNotNull(upperLeft, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(lowerRight, "South-East coordinate cannot be null");

        APIParameters params = new APIParameters(upperLeft, lowerRight);
        params.put("extended", "1");

        return new TextProductRequest<>("reports/stormvector/baron/region", params, new StormVectorParser());
    }

    /**
     * Returns all NWS storm vectors within the specified region
     *
     * @param upperLeft  The upper-left corner of the region rectangle
     * @param lowerRight The lower-right corner of the region rectangle
     * @return An HTTPRequest used to retrieve the storm vectors. Will return a {@link StormVectorArray}
     */
    public TextProductRequest<StormVectorArray> getNWSStormVectors(@NonNull LatLng upperLeft,
                                                                   @NonNull LatLng lowerRight) {
        Preconditions.checkNotNull(upperLeft, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(lowerRight, "South-East coordinate cannot be null");

        double leftSide = upperLeft.longitude;
        double rightSide = lowerRight.longitude;

        // If we intersect the 180 deg meridian, we need to adjust coordinates
        // so that left and right sides encompass the whole screen
        if (upperLeft.longitude > lowerRight.longitude) {
            if (Math.abs(-180 - rightSide) > Math.abs(upperLeft.longitude - 180)) {
                // Left side is closer to the meridian; use -179.999 which is just right of it
                leftSide = -179.999;
            } else {
                // Right side is closer to the meridian; use +179.999 which is just left of it
                rightSide = 179.999;
            }
        }

        APIParameters params = new APIParameters();
        params.put("w_lon", Double.toString(leftSide));
        params.put("e_lon", Double.toString(rightSide));
        params.put("n_lat", Double.toString(upperLeft.latitude));
        params.put("s_lat", Double.toString(lowerRight.latitude));
        params.put("extended", "1");

        return new TextProductRequest<>("reports/stormvector/nws/region", params, new StormVectorParser());
    }

    /**
     * Returns storm vectors from all sources within the specified region
     *
     * @param upperLeft  The upper-left corner of the region rectangle
     * @param lowerRight The lower-right corner of the region rectangle
     * @return An HTTPRequest used to retrieve the storm vectors. Will return a {@link StormVectorArray}
     */
    public TextProductRequest<StormVectorArray> getStormVectors(@NonNull LatLng upperLeft,
                                                                @NonNull LatLng lowerRight) {
        Preconditions.checkNotNull(upperLeft, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(lowerRight, "South-East coordinate cannot be null");

        double leftSide = upperLeft.longitude;
        double rightSide = lowerRight.longitude;

        // If we intersect the 180 deg meridian, we need to adjust coordinates
        // so that left and right sides encompass the whole screen
        if (upperLeft.longitude > lowerRight.longitude) {
            if (Math.abs(-180 - rightSide) > Math.abs(upperLeft.longitude - 180)) {
                // Left side is closer to the meridian; use -179.999 which is just right of it
                leftSide = -179.999;
            } else {
                // Right side is closer to the meridian; use +179.999 which is just left of it
                rightSide = 179.999;
            }
        }

        APIParameters params = new APIParameters();
        params.put("w_lon", Double.toString(leftSide));
        params.put("e_lon", Double.toString(rightSide));
        params.put("n_lat", Double.toString(upperLeft.latitude));
        params.put("s_lat", Double.toString(lowerRight.latitude));
        params.put("extended", "1");

        return new TextProductRequest<>("reports/stormvector/region", params, new StormVectorParser());
    }

    /**
     * Returns the vendor's own storm vectors for the specified station name
     *
     * @param stationName The station to get storm vectors for
     * @return An HTTPRequest used to retrieve the storm vectors. Will return a {@link StormVectorArray}
     */
    public TextProductRequest<StormVectorArray> getBaronStormVectors(@NonNull String stationName) {
        Preconditions.checkNotNull(stationName, "stationName cannot be null");

        String url = String.format("reports/stormvector/baron/station/%s.json", stationName);

        APIParameters params = new APIParameters();
        params.put("extended", "1");

        return new TextProductRequest<>(url, params, new StormVectorParser());
    }

    /**
     * Returns all NWS storm vectors for the specified station name
     *
     * @param stationName The station to get storm vectors for
     * @return An HTTPRequest used to retrieve the storm vectors. Will return a {@link StormVectorArray}
     */
    public TextProductRequest<StormVectorArray> getNWSStormVectors(@NonNull String stationName) {
        Preconditions.checkNotNull(stationName, "stationName cannot be null");

        String url = String.format("reports/stormvector/nws/station/%s.json", stationName);

        APIParameters params = new APIParameters();
        params.put("extended", "1");

        return new TextProductRequest<>(url, params, new StormVectorParser());
    }

    /**
     * Returns storm vectors from all sources for the specified station name
     *
     * @param stationName The station to get storm vectors for
     * @return An HTTPRequest used to retrieve the storm vectors. Will return a {@link StormVectorArray}
     */
    public TextProductRequest<StormVectorArray> getStormVectors(@NonNull String stationName) {
        Preconditions.checkNotNull(stationName, "stationName cannot be null");

        String url = String.format("reports/stormvector/station/%s.json", stationName);

        APIParameters params = new APIParameters();
        params.put("extended", "1");

        return new TextProductRequest<>(url, params, new StormVectorParser());
    }
}
