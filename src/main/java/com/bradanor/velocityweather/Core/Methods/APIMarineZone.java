package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.MarineZone.MarineForecastArray;
import com.bradanor.velocityweather.Core.Models.MarineZone.MarineZoneArray;
import com.bradanor.velocityweather.Core.Parsers.MarineZone.MarineForecastParser;
import com.bradanor.velocityweather.Core.Parsers.MarineZone.MarineZoneParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

/**
 * US Marine Zones Forcast reports.
 */
public class APIMarineZone extends APIBase {
    /**
     * Retrieves United States Marine forecasts.
     *
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<MarineForecastArray> getUSMarineForecasts() {
        return new TextProductRequest<>("reports/forecast/marine/us/all", null, new MarineForecastParser());
    }

    /**
     * Retrieves the marine forecast for a specific point.
     *
     * @param coordinate The specific point to use.
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<MarineForecastArray> getUSMarineForecasts(@NonNull LatLng coordinate) {
        APIParameters params = new APIParameters();
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        params.put("lat", Double.toString(coordinate.latitude));
        params.put("lon", Double.toString(coordinate.longitude));

        return new TextProductRequest<>("reports/forecast/marine/us/point", params, new MarineForecastParser());
    }

    /**
     * Retrieves geographical data and properties of the marine zones used in the marine forecast.
     *
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<MarineZoneArray> getUSMarineZones() {
        return new TextProductRequest<>("reports/forecast/marine/us/zones/all", null, new MarineZoneParser());
    }

    /**
     * Retrieves marine zones for a specific nws office id.
     *
     * @param nwsOfficeId office id to filter zones on.
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<MarineZoneArray> getUSMarineZones(@NonNull String nwsOfficeId) {
        Preconditions.checkNotNull(nwsOfficeId, "nwsOfficeId cannot be null");
        String id = "reports/forecast/marine/us/zones/id/" + nwsOfficeId;

        return new TextProductRequest<>(id, null, new MarineZoneParser());
    }
}
