package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Observation.Buoy;
import com.bradanor.velocityweather.Core.Models.Observation.BuoyArray;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Models.Observation.ConditionArray;
import com.bradanor.velocityweather.Core.Models.Observation.EarthquakeArray;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReportArray;
import com.bradanor.velocityweather.Core.Models.Observation.Ship;
import com.bradanor.velocityweather.Core.Models.Observation.ShipArray;
import com.bradanor.velocityweather.Core.Parsers.Observation.BuoyParser;
import com.bradanor.velocityweather.Core.Parsers.Observation.ConditionParser;
import com.bradanor.velocityweather.Core.Parsers.Observation.EarthquakeParser;
import com.bradanor.velocityweather.Core.Parsers.Observation.LightningStrikeParser;
import com.bradanor.velocityweather.Core.Parsers.Observation.LocalStormReportParser;
import com.bradanor.velocityweather.Core.Parsers.Observation.ShipParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class APIObservation extends APIBase {

    /**
     * Requests {@link Buoy} report for a specific station.
     *
     * @param stationId the locally relevant station identifier.
     * @return A {@link TextProductRequest} of {@link Buoy}.
     */
    public TextProductRequest<Buoy> getBuoy(@NonNull String stationId) {
        Preconditions.checkNotNull(stationId, "stationId cannot be null");

        String url = "reports/buoy/station/" + stationId;

        return new TextProductRequest<>(url, null, new BuoyParser());
    }

    /**
     * Requests {@link BuoyArray} reports for the bounded area.
     * @param northWest the location of the north west corner of the bounded area.
     * @param southEast the location of the south east corner of the bounded area.
     * @return A {@link TextProductRequest} of {@link BuoyArray}.
     */
    public TextProductRequest<BuoyArray> getBuoys(@NonNull LatLng northWest, @NonNull LatLng southEast) {
        Preconditions.checkNotNull(northWest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southEast, "South-East coordinate cannot be null");

        APIParameters parameters = new APIParameters(northWest,southEast);
        return new TextProductRequest<>("reports/buoy/region", parameters, new BuoyParser());
    }

    /**
     * Requests a CWOP {@link Condition} for nearest station to a single point.
     * @param coordinate the coordinate to search for CWOP report.
     * @return A {@link TextProductRequest} of {@link Condition}.
     */
    public TextProductRequest<Condition> getCWOP(@NonNull LatLng coordinate) {
        APIParameters parameters = new APIParameters();
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        parameters.put("lon",String.format(Locale.US,"%.5f",coordinate.longitude));
        parameters.put("lat",String.format(Locale.US,"%.5f",coordinate.latitude));

        return new TextProductRequest<>("reports/cwop/nearest", parameters, new ConditionParser());
    }

    /**
     * Requests a list of worldwide earthquakes.
     * @return A {@link TextProductRequest} of {@link EarthquakeArray}.
     */
    public TextProductRequest<EarthquakeArray> getEarthquakes() {
        return getEarthquakes(-1);
    }

    /**
     * Requests a list of lightning strikes for the bounded area.
     * @param northWest the location of the north west corner of the bounded area.
     * @param southEast the location of the south east corner of the bounded area.
     * @param startDate Optional, specifies the start date of the report
     * @param endDate Optional, specifies the end date of the report
     * @return A {@link TextProductRequest} of {@link LightningStrikeArray}.
     */
    public TextProductRequest<LightningStrikeArray> getLightningStrikes(@NonNull LatLng northWest, @NonNull LatLng southEast, @Nullable Date startDate, @Nullable Date endDate) {
        Preconditions.checkNotNull(northWest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southEast, "South-East coordinate cannot be null");

        APIParameters parameters = new APIParameters(northWest,southEast);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (startDate != null) { parameters.put("time_start",formatter.format(startDate)); }

        if (endDate != null) { parameters.put("time_end", formatter.format(endDate)); }

        return new TextProductRequest<>("reports/lightning/region", parameters, new LightningStrikeParser());
    }

    /**
     * Requests a list of local storm reports worldwide.
     * @param startDate Optional, specifies the start date of the report
     * @param endDate Optional, specifies the end date of the report
     * @return A {@link TextProductRequest} of {@link LocalStormReportArray}.
     */
    public TextProductRequest<LocalStormReportArray> getLocalStormReports(@Nullable Date startDate, @Nullable Date endDate) {
        APIParameters parameters = new APIParameters();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (startDate != null) { parameters.put("time_start",formatter.format(startDate)); }
        if (endDate != null) { parameters.put("time_end", formatter.format(endDate)); }

        return new TextProductRequest<>("reports/lsr/all", parameters, new LocalStormReportParser());
    }

    /**
     * Requests a METAR {@link Condition} for nearest station to a single point.
     * @param coordinate the coordinate to search for METAR report.
     * @return A {@link TextProductRequest} of {@link Condition}.
     */
    public TextProductRequest<Condition> getMETAR(@NonNull LatLng coordinate) {
        APIParameters parameters = new APIParameters();
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");

        parameters.put("lon",String.format(Locale.US,"%.5f",coordinate.longitude));
        parameters.put("lat",String.format(Locale.US,"%.5f",coordinate.latitude));
        parameters.put("within_radius", "500");
        parameters.put("max_age","360");

        return new TextProductRequest<>("reports/metar/nearest", parameters, new ConditionParser());
    }

    /**
     * Requests the nearest {@link Ship} report.
     * @param coordinate the coordinate to search for ship report.
     * @return A {@link TextProductRequest} of {@link Ship}.
     */
    public TextProductRequest<Ship> getShip(@NonNull LatLng coordinate) {
        APIParameters parameters = new APIParameters();
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");

        parameters.put("lat",String.valueOf(coordinate.latitude));
        parameters.put("lon",String.valueOf(coordinate.longitude));

        return new TextProductRequest<>("reports/ship/nearest", parameters, new ShipParser());
    }

    /**
     * Requests a list of {@link Ship}
     * @return A {@link TextProductRequest} of {@link ShipArray}.
     */
    public TextProductRequest<ShipArray> getShips() {
        APIParameters parameters = new APIParameters();

        return new TextProductRequest<>("reports/ship/all", parameters, new ShipParser());
    }

    /**
     * Requests a list of worldwide earthquakes.
     *
     * @param secondsAgo when positive, sent as the maximum age of the reports.
     * @return A {@link TextProductRequest} of {@link EarthquakeArray}.
     */
    public TextProductRequest<EarthquakeArray> getEarthquakes(int secondsAgo) {
        APIParameters parameters = new APIParameters();

        parameters.put("min_magnitude",String.valueOf(0));
        if (secondsAgo > 0) {
            parameters.put("max_age",secondsAgo);
        }

        return new TextProductRequest<>("reports/earthquake/all", parameters, new EarthquakeParser());
    }

    /**
     * Requests a list of {@link Ship}
     * @param northWest the location of the north west corner of the bounded area.
     * @param southEast the location of the south east corner of the bounded area.
     * @return A {@link TextProductRequest} of {@link ShipArray}.
     */
    public TextProductRequest<ShipArray> getShips(@NonNull LatLng northWest, @NonNull LatLng southEast) {
        Preconditions.checkNotNull(northWest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southEast, "South-East coordinate cannot be null");

        APIParameters parameters = new APIParameters(northWest,southEast);

        return new TextProductRequest<>("reports/ship/region", parameters, new ShipParser());
    }

    /**
     * Requests a list of {@link BuoyArray} reports worldwide.
     * @return A {@link TextProductRequest} of {@link BuoyArray}.
     */
    public TextProductRequest<BuoyArray> getBuoys() {
        APIParameters parameters = new APIParameters();
        return new TextProductRequest<>("reports/buoy/all", parameters, new BuoyParser());
    }

    /**
     * Requests CWOP conditions for all stations within a radius of a single point.
     * @param coordinate the coordinate to search for CWOP report.
     * @param radius the radius to search for CWOP report.
     * @return A {@link TextProductRequest} of {@link ConditionArray}.
     */
    public TextProductRequest<ConditionArray> getCWOP(@NonNull LatLng coordinate, float radius) {
        APIParameters parameters = new APIParameters();

        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        parameters.put("lon",String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        parameters.put("radius", String.format(Locale.US, "%.5f", Math.abs(radius)));

        return new TextProductRequest<>("reports/cwop/radius", parameters, new ConditionParser());
    }

    /**
     * Requests a list of earthquakes for the bounded area.
     * @param northWest the location of the north west corner of the bounded area.
     * @param southEast the location of the south east corner of the bounded area.
     * @return A {@link TextProductRequest} of {@link EarthquakeArray}.
     */
    public TextProductRequest<EarthquakeArray> getEarthquakes(@NonNull LatLng northWest, @NonNull LatLng southEast) {
        return getEarthquakes(northWest,southEast,-1);
    }

    /**
     * Requests a list of earthquakes for the bounded area.
     *
     * @param northWest the location of the north west corner of the bounded area.
     * @param southEast the location of the south east corner of the bounded area.
     * @param secondsAgo when positive, sent as the maximum age of the reports.
     * @return A {@link TextProductRequest} of {@link EarthquakeArray}.
     */
    public TextProductRequest<EarthquakeArray> getEarthquakes(@NonNull LatLng northWest, @NonNull LatLng southEast, int secondsAgo) {
        Preconditions.checkNotNull(northWest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southEast, "South-East coordinate cannot be null");

        APIParameters parameters = new APIParameters(northWest,southEast);

        parameters.put("min_magnitude",String.valueOf(0));
        if (secondsAgo > 0) {
            parameters.put("max_age",secondsAgo);
        }

        return new TextProductRequest<>("reports/earthquake/region", parameters, new EarthquakeParser());
    }

    /**
     * Requests a list of worldwide local storm reports.
     * @return A {@link TextProductRequest} of {@link LocalStormReportArray}.
     */
    public TextProductRequest<LocalStormReportArray> getLocalStormReports() {
        return getLocalStormReports((Date)null,(Date)null);
    }

    /**
     * Requests METAR conditions for all stations within a radius of a single point.
     * @param coordinate the coordinate to search for METAR report.
     * @param radius the search radius.
     * @return A {@link TextProductRequest} of {@link ConditionArray}.
     */
    public TextProductRequest<ConditionArray> getMETAR(@NonNull LatLng coordinate, float radius) {
        APIParameters parameters = new APIParameters();

        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        parameters.put("lon",String.format(Locale.US,"%.5f",coordinate.longitude));
        parameters.put("lat",String.format(Locale.US,"%.5f",coordinate.latitude));
        parameters.put("radius", String.format(Locale.US, "%.5f", Math.abs(radius)));

        return new TextProductRequest<>("reports/metar/radius", parameters, new ConditionParser());
    }

    /**
     * Requests a list of {@link Ship} around a single point.
     *
     * @param coordinate the coordinate to search for ship reports.
     * @param searchRadius the radius to search.
     * @return A {@link TextProductRequest} of {@link ShipArray}.
     */
    public TextProductRequest<ShipArray> getShips(@NonNull LatLng coordinate, float searchRadius) {
        APIParameters parameters = new APIParameters();
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");

        parameters.put("lat",String.valueOf(coordinate.latitude));
        parameters.put("lon",String.valueOf(coordinate.longitude));
        parameters.put("radius",String.valueOf(searchRadius));

        return new TextProductRequest<>("reports/ship/radius", parameters, new ShipParser());
    }

    /**
     * Requests a list of local storm reports for the bounded area.
     *
     * @param northWest the location of the north west corner of the bounded area.
     * @param southEast the location of the south east corner of the bounded area.
     * @param startDate Optional, specifies the start date of the report
     * @param endDate Optional, specifies the end date of the report
     * @return A {@link TextProductRequest} of {@link LocalStormReportArray}.
     */
    public TextProductRequest<LocalStormReportArray> getLocalStormReports(@NonNull LatLng northWest, @NonNull LatLng southEast, @Nullable Date startDate, @Nullable Date endDate) {
        Preconditions.checkNotNull(northWest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southEast, "South-East coordinate cannot be null");

        APIParameters parameters = new APIParameters(northWest,southEast);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (startDate != null) { parameters.put("time_start",formatter.format(startDate)); }
        if (endDate != null) { parameters.put("time_end", formatter.format(endDate)); }

        return new TextProductRequest<>("reports/lsr/region", parameters, new LocalStormReportParser());
    }

    /**
     * Requests a list of lightning strikes for the bounded area.
     *
     * @param northWest the location of the north west corner of the bounded area.
     * @param southEast the location of the south east corner of the bounded area.
     * @return A {@link TextProductRequest} of {@link LightningStrikeArray}.
     */
    public TextProductRequest<LightningStrikeArray> getLightningStrikes(@NonNull LatLng northWest, @NonNull LatLng southEast) {
        return getLightningStrikes(northWest,southEast,null,null);
    }

    /**
     * Requests a list of local storm reports for the bounded area.
     *
     * @param northWest the location of the north west corner of the bounded area.
     * @param southEast the location of the south east corner of the bounded area.
     * @return A {@link TextProductRequest} of {@link LocalStormReportArray}.
     */
    public TextProductRequest<LocalStormReportArray> getLocalStormReports(@NonNull LatLng northWest, @NonNull LatLng southEast) {
        return getLocalStormReports(northWest,southEast,null,null);
    }

    /**
     * Requests a CWOP {@link Condition} for a specific station.
     *
     * @param stationId the locally relevant station identifier.
     * @return A {@link TextProductRequest} of {@link Condition}.
     */
    public TextProductRequest<Condition> getCWOP(String stationId) {
        Preconditions.checkNotNull(stationId, "stationId cannot be null");

        String url = "reports/cwop/station/" + stationId;

        return new TextProductRequest<>(url, null, new ConditionParser());
    }

    /**
     * Requests a list of lightning strikes worldwide.
     *
     * @return A {@link TextProductRequest} of {@link LightningStrikeArray}.
     */
    public TextProductRequest<LightningStrikeArray> getLightningStrikes() {
        return getLightningStrikes(new LatLng(90,-180), new LatLng(-90,179.999), null, null);
    }

    /**
     * Requests a METAR {@link Condition} for nearest station to a specified point, limited by report age.
     * @param coordinate the coordinate to search for METAR report.
     * @param hours the maximum age of METAR reports
     * @return A {@link TextProductRequest} of {@link Condition}.
     */
    public TextProductRequest<Condition> getMETAR(@NonNull LatLng coordinate, int hours) {
        APIParameters parameters = new APIParameters();
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");

        parameters.put("lon",String.format(Locale.US,"%.5f",coordinate.longitude));
        parameters.put("lat",String.format(Locale.US,"%.5f",coordinate.latitude));
        parameters.put("max_age", String.valueOf(hours));

        return new TextProductRequest<>("reports/metar/nearest", parameters, new ConditionParser());
    }

    /**
     * Requests a list of earthquakes around a single point.
     *
     * @param coordinate the coordinate to search for earthquakes.
     * @param searchRadius the radius to search.
     * @return A {@link TextProductRequest} of {@link EarthquakeArray}.
     */
    public TextProductRequest<EarthquakeArray> getEarthquakes(@NonNull LatLng coordinate, float searchRadius) {
        return getEarthquakes(coordinate,searchRadius,-1);
    }

    /**
     * Requests a list of earthquakes around a single point.
     *
     * @param coordinate the coordinate to search for earthquakes.
     * @param searchRadius the radius to search.
     * @param secondsAgo when positive, sent as the maximum age of the reports.
     * @return A {@link TextProductRequest} of {@link EarthquakeArray}.
     */
    public TextProductRequest<EarthquakeArray> getEarthquakes(@NonNull LatLng coordinate, float searchRadius, int secondsAgo) {
        APIParameters parameters = new APIParameters();
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");

        parameters.put("lat",String.valueOf(coordinate.latitude));
        parameters.put("lon",String.valueOf(coordinate.longitude));
        parameters.put("radius",String.valueOf(searchRadius));
        parameters.put("min_magnitude",String.valueOf(0));
        if (secondsAgo > 0) {
            parameters.put("max_age",secondsAgo);
        }

        return new TextProductRequest<>("reports/earthquake/radius", parameters, new EarthquakeParser());
    }

    /**
     * Requests a METAR {@link Condition}.
     *
     * @param stationId the locally relevant station identifier.
     * @return A {@link TextProductRequest} of {@link Condition}.
     */
    public TextProductRequest<Condition> getMETAR(String stationId) {
        Preconditions.checkNotNull(stationId, "stationId cannot be null");

        String url = "reports/metar/station/" + stationId;

        return new TextProductRequest<>(url, null, new ConditionParser());
    }
}
