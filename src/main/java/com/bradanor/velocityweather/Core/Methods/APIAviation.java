package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Aviation.AirSigMetArray;
import com.bradanor.velocityweather.Core.Models.Aviation.AircraftReportsArray;
import com.bradanor.velocityweather.Core.Models.Aviation.Airport;
import com.bradanor.velocityweather.Core.Models.Aviation.AirportsArray;
import com.bradanor.velocityweather.Core.Models.Aviation.AreaForecastZonesArray;
import com.bradanor.velocityweather.Core.Models.Aviation.AreaForecastsZone;
import com.bradanor.velocityweather.Core.Models.Aviation.NOTAMArray;
import com.bradanor.velocityweather.Core.Models.Aviation.NOTAMStation;
import com.bradanor.velocityweather.Core.Models.Aviation.SIGWXArray;
import com.bradanor.velocityweather.Core.Models.Aviation.TAF;
import com.bradanor.velocityweather.Core.Models.Aviation.TAFArray;
import com.bradanor.velocityweather.Core.Models.Aviation.TFRArray;
import com.bradanor.velocityweather.Core.Models.Aviation.VolcanicEruptionArray;
import com.bradanor.velocityweather.Core.Models.Aviation.WindsAndTemperaturesArray;
import com.bradanor.velocityweather.Core.Parsers.Aviation.AirSigMetParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.AircraftReportParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.AirportParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.AreaForecastsZoneParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.NOTAMStationParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.SIGWXParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.TAFParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.TFRParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.VolcanicEruptionParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.WindsAndTemperaturesAloftParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Everything that has to do with aviation.
 * From taf/airport data to arimets/sigmets.
 */
public class APIAviation extends APIBase {
    /**
     * Retrieves all domestic air sigmet reports.
     *
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<AirSigMetArray> getAirSigMetDomesticReports() {
        return new TextProductRequest<>("reports/airsigmet/all", null, new AirSigMetParser());
    }

    /**
     * Retrieves all domestic air sigmet reports for a given coordinates.
     *
     * @param coordinate Coordinate to search around
     * @param date       Start date of reports
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<AirSigMetArray> getAirSigMetDomesticReports(@NonNull LatLng coordinate, @NonNull Date date) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(date, "Date from cannot be null");

        APIParameters params = new APIParameters();
        params.put("lat", String.valueOf(coordinate.latitude));
        params.put("lon", String.valueOf(coordinate.longitude));
        params.put("from", getBaronDateFormat(date));

        return new TextProductRequest<>("reports/airsigmet/point", params, new AirSigMetParser());
    }

    /**
     * Retrieves all international air sigmet reports.
     *
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<AirSigMetArray> getAirSigMetInternationalReports() {
        return new TextProductRequest<>("reports/airmets_and_sigmets/all", null, new AirSigMetParser());
    }

    /**
     * Retrieves all international air sigmet reports for a given coordinates.
     *
     * @param coordinate Coordinate to search around
     * @param date       Start date of reports
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<AirSigMetArray> getAirSigMetInternationalReports(@NonNull LatLng coordinate, @NonNull Date date) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(date, "Date from cannot be null");

        APIParameters params = new APIParameters();
        params.put("lat", String.valueOf(coordinate.latitude));
        params.put("lon", String.valueOf(coordinate.longitude));
        params.put("from", getBaronDateFormat(date));

        return new TextProductRequest<>("reports/airmets_and_sigmets/point", params, new AirSigMetParser());
    }

    /**
     * Retrieves all aircraft reports.
     *
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<AircraftReportsArray> getAircraftReports() {
        return new TextProductRequest<>("reports/aircraft_report/all", new APIParameters(), new AircraftReportParser());
    }

    /**
     * Retrieves all aircraft reports near a coordinate.
     *
     * @param coordinate Coordinate to search around
     * @param radius     Search radius.
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<AircraftReportsArray> getAircraftReports(@NonNull LatLng coordinate, float radius) {
        APIParameters params = new APIParameters();
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        params.put("lat", String.valueOf(coordinate.latitude));
        params.put("lon", String.valueOf(coordinate.longitude));
        params.put("radius", String.valueOf(radius));

        return new TextProductRequest<>("reports/aircraft_report/radius", params, new AircraftReportParser());
    }

    /**
     * Retrieves all aircraft reports in an area.
     *
     * @param northWest Top-left corner coordinate of area.
     * @param southEast Bottom-right corner coordinate of area.
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<AircraftReportsArray> getAircraftReports(@NonNull LatLng northWest, @NonNull LatLng southEast) {
        Preconditions.checkNotNull(northWest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southEast, "South-East coordinate cannot be null");

        APIParameters params = new APIParameters(northWest, southEast);

        return new TextProductRequest<>("reports/aircraft_report/region", params, new AircraftReportParser());
    }

    /**
     * Retrieves airport reports by station identifier.
     *
     * @param identifier The identifier of the given station.
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<Airport> getAirportStation(@NonNull String identifier) {
        Preconditions.checkNotNull(identifier, "identifier cannot be null");
        String id = "reports/airport/station/" + identifier;

        return new TextProductRequest<>(id, null, new AirportParser());
    }

    /**
     * Retrieves all airport reports.
     *
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<AirportsArray> getAirports() {
        return new TextProductRequest<>("reports/airport/all", null, new AirportParser());
    }

    /**
     * Retrieves all airport reports near a coordinate.
     *
     * @param coordinate Coordinate to search around
     * @param radius     Search radius.
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<AirportsArray> getAirports(@NonNull LatLng coordinate, int radius) {
        APIParameters params = new APIParameters();
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        params.put("lat", String.valueOf(coordinate.latitude));
        params.put("lon", String.valueOf(coordinate.longitude));
        params.put("radius", String.valueOf(radius));

        return new TextProductRequest<>("reports/airport/radius", params, new AirportParser());
    }

    /**
     * Retrieves all airport reports in an area.
     *
     * @param northWest Top-left corner coordinate of area.
     * @param southEast Bottom-right corner coordinate of area.
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<AirportsArray> getAirports(@NonNull LatLng northWest, @NonNull LatLng southEast) {
        Preconditions.checkNotNull(northWest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southEast, "South-East coordinate cannot be null");

        APIParameters params = new APIParameters(northWest, southEast);

        return new TextProductRequest<>("reports/airport/region", params, new AirportParser());
    }

    /**
     * Retrieves all area forecasts zones.
     *
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<AreaForecastZonesArray> getAreaForecastsZones() {
        return new TextProductRequest<>("reports/area_forecasts/all", null, new AreaForecastsZoneParser());
    }

    /**
     * Retrieves area forecasts report by station identifier.
     *
     * @param identifier The identifier of the given station.
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<AreaForecastsZone> getAreaForecast(String identifier) {
        Preconditions.checkNotNull(identifier, "identifier cannot be null");
        String id = "reports/area_forecasts/station/" + identifier;

        return new TextProductRequest<>(id, null, new AreaForecastsZoneParser());
    }

    /**
     * Retrieves all notam reports near a coordinate.
     *
     * @param coordinate Coordinate to search around
     * @param radius     Search radius.
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<NOTAMArray> getNOTAMs(@NonNull LatLng coordinate, int radius) {
        APIParameters params = new APIParameters();
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        params.put("lat", String.valueOf(coordinate.latitude));
        params.put("lon", String.valueOf(coordinate.longitude));
        params.put("radius", String.valueOf(radius));

        return new TextProductRequest<>("reports/notam/radius", params, new NOTAMStationParser());
    }

    /**
     * Retrieves all notam reports in an area.
     *
     * @param northWest Top-left corner coordinate of area.
     * @param southEast Bottom-right corner coordinate of area.
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<NOTAMArray> getNOTAMs(@NonNull LatLng northWest, @NonNull LatLng southEast) {
        Preconditions.checkNotNull(northWest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southEast, "South-East coordinate cannot be null");

        APIParameters params = new APIParameters(northWest, southEast);

        return new TextProductRequest<>("reports/notams/region", params, new NOTAMStationParser());
    }

    /**
     * Retrieves all notam reports.
     *
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<NOTAMArray> getNOTAMs() {
        return new TextProductRequest<>("reports/notam/all", null, new NOTAMStationParser());
    }

    /**
     * Retrieves notam reports by station identifier.
     *
     * @param identifier The identifier of the given station.
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<NOTAMStation> getNOTAMStation(String identifier) {
        Preconditions.checkNotNull(identifier, "identifier cannot be null");
        String id = "reports/notam/station/" + identifier;

        return new TextProductRequest<>(id, null, new NOTAMStationParser());
    }

    /**
     * Retrieves all SIGWX reports.
     *
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<SIGWXArray> getSIGWXs() {
        return new TextProductRequest<>("reports/sigwx_chart/all", null, new SIGWXParser());
    }

    /**
     * Retrieves all TAF reports near a coordinate.
     *
     * @param coordinate Coordinate to search around
     * @param radius     Search radius.
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<TAFArray> getTAFs(@NonNull LatLng coordinate, float radius) {
        APIParameters params = new APIParameters();
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        params.put("lat", String.valueOf(coordinate.latitude));
        params.put("lon", String.valueOf(coordinate.longitude));
        params.put("radius", String.valueOf(radius));

        return new TextProductRequest<>("reports/taf/radius", params, new TAFParser());
    }

    /**
     * Retrieves all tafs reports in an area.
     *
     * @param northWest Top-left corner coordinate of area.
     * @param southEast Bottom-right corner coordinate of area.
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<TAFArray> getTAFs(@NonNull LatLng northWest, @NonNull LatLng southEast) {
        Preconditions.checkNotNull(northWest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southEast, "South-East coordinate cannot be null");

        APIParameters params = new APIParameters(northWest, southEast);

        return new TextProductRequest<>("reports/taf/region", params, new TAFParser());
    }

    /**
     * Retrieves all tafs reports.
     *
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<TAFArray> getTAFs() {
        return new TextProductRequest<>("reports/taf/all", null, new TAFParser());
    }

    /**
     * Retrieves a TAF report for the given station.
     *
     * @param identifier The identifier of the given station.
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<TAF> getTAF(String identifier) {
        Preconditions.checkNotNull(identifier, "identifier cannot be null");
        String id = "reports/taf/station/" + identifier;

        return new TextProductRequest<>(id, null, new TAFParser());
    }

    /**
     * Retrieves all TFR reports.
     *
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<TFRArray> getTFRs() {
        return new TextProductRequest<>("reports/tfr/all", null, new TFRParser());
    }

    /**
     * Retrieves all TFRs reports near a coordinate.
     *
     * @param coordinate Coordinate to search around
     * @param date       Start date of reports
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<TFRArray> getTFRs(@NonNull LatLng coordinate, @NonNull Date date) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(date, "Date from cannot be null");

        APIParameters params = new APIParameters();
        params.put("lat", String.valueOf(coordinate.latitude));
        params.put("lon", String.valueOf(coordinate.longitude));
        params.put("from", getBaronDateFormat(date));

        return new TextProductRequest<>("reports/tfr/point", params, new TFRParser());
    }

    /**
     * Retrieves all volcanic eruption reports.
     *
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<VolcanicEruptionArray> getVolcanicEruptions() {
        return new TextProductRequest<>("reports/volcanic_eruption/all", null, new VolcanicEruptionParser());
    }

    /**
     * Retrieves volcanic eruption reports near given coordinate.
     *
     * @param coordinate Coordinate to search around
     * @param date       Start date of reports
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<VolcanicEruptionArray> getVolcanicEruptions(@NonNull LatLng coordinate, @NonNull Date date) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(date, "Date from cannot be null");

        APIParameters params = new APIParameters();
        params.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        params.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));

        SimpleDateFormat baronParamDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH'Z'", Locale.US);
        baronParamDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        params.put("from", baronParamDateFormat.format(date));

        return new TextProductRequest<>("reports/volcanic_eruption/point", params, new VolcanicEruptionParser());
    }

    /**
     * Retrieves all winds and temperatures aloft reports.
     *
     * @return {@link TextProductRequest} object
     */
    public TextProductRequest<WindsAndTemperaturesArray> getWindsAndTemperaturesAlofts() {
        return new TextProductRequest<>("reports/winds_and_temperatures_aloft/all", null, new WindsAndTemperaturesAloftParser());
    }
}
