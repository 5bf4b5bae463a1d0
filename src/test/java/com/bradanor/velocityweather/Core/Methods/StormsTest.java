/*
 * Checks the storm vector and tropical methods against the test server. Storm vectors are fetched
 * three ways: by a two-corner region, by a radar site, and by a point with a radius. Cyclones come
 * from one call that merges cone and history data into one object per storm name. Spaghetti plots
 * keep their models in order with a color each, and hurricane hunter flights are requested for a
 * time window.
 */
package com.bradanor.velocityweather.Core.Methods;

import static org.junit.Assert.assertEquals;

import com.bradanor.velocityweather.Core.Models.StormVectors.StormVectorArray;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotArray;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Core.WeatherApiTestBase;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** Baron and NWS storm vectors; tropical cyclones, spaghetti plots and hurricane hunters. */
@RunWith(RobolectricTestRunner.class)
public class StormsTest extends WeatherApiTestBase {

    @Test
    public void stormVectorsByRegionStationAndRadius() throws Exception {
        APIStormVectors vectors = VelocityWeatherAPI.stormVectors();
        // The region's two vectors come in the order Hail, then Tornado Low; the radar site KTLX
        // gives MESO, then TVS.
        StormVectorArray baron = result(vectors.getBaronStormVectors(new LatLng(36, -98), new LatLng(35, -97)));
        assertEquals(2, baron.size());
        assertEquals("Hail", baron.get(0).type);
        assertEquals("Tornado Low", baron.get(1).type);
        StormVectorArray nws = result(vectors.getNWSStormVectors("KTLX"));
        assertEquals("MESO", nws.get(0).type);
        assertEquals("TVS", nws.get(1).type);
        assertEquals(4, result(vectors.getStormVectors(new LatLng(35.4, -97.4), 30)).size());
    }

    @Test
    public void tropicalCyclonesMergeConesAndHistoriesByName() throws Exception {
        // 3 * 86400 is three days counted in seconds. The result is copied and sorted by name so
        // the test does not depend on the server's order; of the three, Ernesto sorts first and
        // Hone last.
        List<TropicalCyclone> cyclones = new ArrayList<>(result(VelocityWeatherAPI.tropical().getTropicalCyclones(3 * 86400)));
        cyclones.sort(Comparator.comparing(c -> c.name));
        assertEquals(3, cyclones.size());
        TropicalCyclone ernesto = cyclones.get(0);
        assertEquals("Ernesto", ernesto.name);
        // After merging, Ernesto carries five history points, five cone points and a twelve-point
        // polygon, while Hone ends up with no cone points.
        assertEquals(5, ernesto.historyPoints.size());
        assertEquals(5, ernesto.conePoints.size());
        assertEquals(12, ernesto.polygonPoints.size());
        assertEquals("Hone", cyclones.get(2).name);
        assertEquals(0, cyclones.get(2).conePoints.size());

        SpaghettiPlotArray plots = result(VelocityWeatherAPI.tropical().getUSSpaghettiPlots(86400));
        assertEquals(1, plots.size());
        // Models keep the response order GFS, ECMF, HWRF, OFCL, and the first model's color is
        // compared as a packed int.
        assertEquals(Arrays.asList("GFS", "ECMF", "HWRF", "OFCL"), Arrays.asList(plots.get(0).models.get(0).name,
                plots.get(0).models.get(1).name, plots.get(0).models.get(2).name, plots.get(0).models.get(3).name));
        assertEquals(0xFFE4572E, plots.get(0).models.get(0).color);
        // The window argument here is 1800; the first flight's aircraft id is AF305.
        assertEquals("AF305", result(VelocityWeatherAPI.tropical().getUSHurricaneHunters(1800)).get(0).aircraftId);
    }
}
