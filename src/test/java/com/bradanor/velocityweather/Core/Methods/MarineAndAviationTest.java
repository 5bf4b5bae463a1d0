/*
 * Calls the marine zone and aviation methods against the test server, checking counts and a field
 * or two of each parsed result. Queries take a point, a point with a radius, a pair of corners, a
 * station or office code, or no argument for a global list. The SIGWX check requires the host of
 * an image URL in the response to be the test server the SDK talked to.
 */
package com.bradanor.velocityweather.Core.Methods;

import static org.junit.Assert.assertEquals;

import com.bradanor.velocityweather.Core.Models.Aviation.AirSigMet;
import com.bradanor.velocityweather.Core.Models.Aviation.AirSigMetArray;
import com.bradanor.velocityweather.Core.Models.Aviation.TAF;
import com.bradanor.velocityweather.Core.Models.MarineZone.MarineForecastArray;
import com.bradanor.velocityweather.Core.Models.MarineZone.MarineZoneArray;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.WeatherApiTestBase;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** US marine zones and forecasts, and the aviation reports. */
@RunWith(RobolectricTestRunner.class)
public class MarineAndAviationTest extends WeatherApiTestBase {

    @Test
    public void marineForecastForAPointAndZonesOfAnOffice() throws Exception {
        // The point yields one forecast, for zone LMZ740, whose second period is TONIGHT.
        MarineForecastArray forecasts = result(new APIMarineZone().getUSMarineForecasts(new LatLng(42.2, -87.6)));
        assertEquals(1, forecasts.size());
        assertEquals("LMZ740", forecasts.get(0).zoneId);
        assertEquals("TONIGHT", forecasts.get(0).forecasts.get(1).period);

        // Zones are grouped by NWS office; the office code returns one group holding nine zones.
        MarineZoneArray zones = result(new APIMarineZone().getUSMarineZones("MFL"));
        assertEquals(1, zones.size());
        assertEquals("Miami, FL", zones.get(0).nwsOfficeName);
        assertEquals(9, zones.get(0).zones.size());
    }

    @Test
    public void aviationReportsByPointRadiusRegionAndStation() throws Exception {
        APIAviation aviation = new APIAviation();
        LatLng okc = new LatLng(35.3, -97.5);
        // Domestic reports are requested at a point and the current time; one report of type
        // SIGMET comes back.
        AirSigMetArray sigmets = result(aviation.getAirSigMetDomesticReports(okc, new Date()));
        assertEquals(1, sigmets.size());
        assertEquals(AirSigMet.SIGMET, sigmets.get(0).type);
        assertEquals(3, result(aviation.getAirSigMetInternationalReports()).size());
        // Aircraft reports within radius 50 of the point; the first is at flight level 90.
        assertEquals(90, result(aviation.getAircraftReports(okc, 50)).get(0).flightLevel);
        assertEquals("ORD", result(aviation.getAirportStation("KORD")).iata);
        // The airport search is bounded by two corners, 42.1,-88.3 and 41.7,-87.7, and returns
        // three airports.
        assertEquals(3, result(aviation.getAirports(new LatLng(42.1, -88.3), new LatLng(41.7, -87.7))).size());
        assertEquals(1, result(aviation.getAreaForecast("CHI")).forecasts.size());
        assertEquals(2, result(aviation.getNOTAMs(new LatLng(41.9, -87.8), 30)).size());
        assertEquals(1, result(aviation.getNOTAMStation("KMIA")).notams.size());
        // getAuthority gives host and port, so prefixing the scheme reproduces server.url() only
        // if the image URL points at the test server.
        assertEquals(server.url(), "http://" + result(aviation.getSIGWXs()).get(0).flightLevels.get(0).colorForecasts.get(0).imageUrl.getAuthority());
        TAF taf = result(aviation.getTAF("KORD"));
        assertEquals(3, taf.forecasts.size());
        // The first period's scattered clouds, not the later TEMPO group's BKN030.
        assertEquals(Condition.VFR, taf.forecasts.get(0).flightCategory);
        // TFRs and volcanic eruptions are filtered by a point and the current time; the eruption
        // call without arguments returns the global list.
        assertEquals(1, result(aviation.getTFRs(new LatLng(41.88, -87.63), new Date())).size());
        assertEquals(1, result(aviation.getVolcanicEruptions(new LatLng(31.5, 130.8), new Date())).size());
        assertEquals("SAKURAJIMA (AIRA CALDERA)", result(aviation.getVolcanicEruptions()).get(0).volcanoName);
        assertEquals(2, result(aviation.getWindsAndTemperaturesAlofts()).size());
    }
}
