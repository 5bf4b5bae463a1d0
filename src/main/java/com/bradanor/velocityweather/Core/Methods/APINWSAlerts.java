package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.NWS.AlertArray;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Parsers.NWSAlerts.AlertParser;
import com.bradanor.velocityweather.Core.Parsers.NWSAlerts.PolyAlertParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public class APINWSAlerts extends APIBase {

    /**
     * Requests a list of {@link AlertArray} around a single point by product type.
     *
     * @param productType the alert type to be returned.
     * @param location the location to query alerts for.
     * @return A {@link TextProductRequest} of {@link AlertArray}.
     */
    public TextProductRequest<AlertArray> getAlerts(@NonNull String productType, @NonNull LatLng location) {
        Preconditions.checkNotNull(productType, "type cannot be null");
        Preconditions.checkNotNull(location, "coordinate cannot be null");

        String url = "reports/alert/" + productType + "/point.json";

        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US, "%.5f", location.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", location.latitude));

        return new TextProductRequest<>(url, parameters, new AlertParser());
    }

    /**
     * Requests a list of {@link AlertArray} around a single point of all categories.
     *
     * @param coordinate the location to query alerts for.
     * @return A {@link TextProductRequest} of {@link AlertArray}.
     */
    public TextProductRequest<AlertArray> getAlerts(@NonNull LatLng coordinate) {
        return getAlerts("all-poly", coordinate);
    }

    /**
     * Requests a list of NWS Polygon Alerts on a global scale.
     * @return A {@link TextProductRequest} of {@link AlertPolygonArray}.
     */
    public TextProductRequest<AlertPolygonArray> getPolyAlerts() {
        APIParameters parameters = new APIParameters();

        parameters.put("w_lon",Double.toString(-180.0));
        parameters.put("e_lon",Double.toString(179.999));
        parameters.put("n_lat",Double.toString(90.0));
        parameters.put("s_lat",Double.toString(-90.0));

        return new TextProductRequest<>("reports/alert/poly/region.json", parameters, new PolyAlertParser());
    }

    /**
     * Requests a list of NWS Polygon Alerts for the bounded area.
     *
     * @param northWest the location of the north west corner of the bounded area.
     * @param southEast the location of the south east corner of the bounded area.
     * @return A {@link TextProductRequest} of {@link AlertPolygonArray}.
     */
    public TextProductRequest<AlertPolygonArray> getPolyAlerts(@NonNull LatLng northWest, @NonNull LatLng southEast) {
        Preconditions.checkNotNull(northWest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southEast, "South-East coordinate cannot be null");

        APIParameters parameters = new APIParameters(northWest, southEast);

        return new TextProductRequest<>("reports/alert/poly/region", parameters, new PolyAlertParser());
    }
}
