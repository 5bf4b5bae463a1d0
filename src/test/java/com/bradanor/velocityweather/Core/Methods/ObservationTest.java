package com.bradanor.velocityweather.Core.Methods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradanor.velocityweather.Core.Models.Observation.Buoy;
import com.bradanor.velocityweather.Core.Models.Observation.BuoyArray;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReportArray;
import com.bradanor.velocityweather.Core.Models.Observation.ShipArray;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Core.WeatherApiTestBase;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Current conditions (METAR with its radius fallback) and the observation reports. */
@RunWith(RobolectricTestRunner.class)
public class ObservationTest extends WeatherApiTestBase {

    @Test
    public void currentConditionsTakeTheNearestRecentMetar() throws Exception {
        // Midway is nearer downtown Chicago but its report is two hours old, past max_age 90.
        Condition condition = (Condition) result(METARHelper.getMETAR(new LatLng(41.88, -87.63), 90));
        assertEquals("KORD", condition.station.stationId);
        assertEquals("9003", condition.weatherCodeValue);
        assertEquals(73, condition.temperature.getValue(Units.Celsius, Units.Fahrenheit), 0.5);
        assertTrue(condition.rawMetar.startsWith("KORD "));
    }

    @Test
    public void metarFallbackWidensTheRadiusThenKeepsTheIncompleteReport() throws Exception {
        // DuPage reports no weather code: the search finds O'Hare, 30 km away, at radius 50.
        assertEquals("KORD", ((Condition) result(METARHelper.getMETAR(new LatLng(41.9078, -88.2486)))).station.stationId);
        // Nome has no other station within 100 km: its report is delivered without a weather code.
        Condition nome = (Condition) result(METARHelper.getMETAR(new LatLng(64.5122, -165.4453)));
        assertEquals("PAOM", nome.station.stationId);
        assertNull(nome.weatherCodeValue);
    }

    @Test
    public void observationReportsByRegionRadiusAndStation() throws Exception {
        APIObservation observation = new APIObservation();
        BuoyArray lake = result(observation.getBuoys(new LatLng(43, -88), new LatLng(42, -86.5)));
        assertEquals(2, lake.size());
        Buoy longIsland = result(observation.getBuoy("44025"));
        assertEquals(5.2, longIsland.waveHeight.getValue(Units.Meter, Units.Foot), 0.1);

        ShipArray ships = result(observation.getShips(new LatLng(42.5, -87.5), 100));
        assertEquals(1, ships.size());
        assertEquals(-0.8, ships.get(0).pressureTendency, 0);

        assertEquals("C2314", result(observation.getCWOP(new LatLng(42.0, -87.7))).station.stationId);
        // Evanston and Naperville are within 100 km; Brooklyn is not.
        assertEquals(2, result(observation.getCWOP(new LatLng(42.0, -87.7), 100)).size());
        LocalStormReportArray reports = result(observation.getLocalStormReports(new LatLng(36, -98), new LatLng(35, -97)));
        assertEquals(2, reports.size());
        assertEquals("Midwest City", reports.get(0).city);
        assertEquals("13", result(observation.getMETAR("KJFK")).weatherCodeValue);
    }
}
