/*
 * Exercises the product request classes against the test server: instance lists, legends, point
 * data, and tile, WMS and map images. Asynchronous requests go to await as method references
 * taking a callback, and each result is cast to the model that request returns. Image requests run
 * through executeSync and return raw bytes. The first radar instance's time feeds both point
 * queries, so they depend on the instance list. The image checks look only at the PNG signature,
 * and an unknown product yields null.
 */
package com.bradanor.velocityweather.Core.Requests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.PointF;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.Core.Models.PointQuery.NumericPointQuery;
import com.bradanor.velocityweather.Core.Models.PointQuery.TextPointQuery;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Core.WeatherApiTestBase;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Gridded products: instances, legends, point queries, and the tile, WMS and map images. */
@RunWith(RobolectricTestRunner.class)
public class ProductRequestsTest extends WeatherApiTestBase {
    private static final String RADAR = "C39-0x0302-0";
    private static final String CONFIG = "Standard-Mercator";

    @Test
    public void instancesLegendAndPointQuery() throws Exception {
        // Three radar instances, newest first: the first is 300,000 ms (five minutes) later than
        // the second.
        ProductInstanceArray radar = (ProductInstanceArray) await(new ProductInstancesRequest(RADAR, CONFIG, 3)::executeAsync);
        assertEquals(3, radar.size());
        assertEquals(5 * 60000, radar.get(0).date.getTime() - radar.get(1).date.getTime());
        // An observed product has no forecast issued time; for a forecast product it equals the
        // first instance's time.
        assertNull(radar.getForecastIssuedTime());
        ProductInstanceArray forecast = (ProductInstanceArray) await(
                new ProductInstancesRequest("baron-hires-temperature-f-2meter", CONFIG, 2)::executeAsync);
        assertEquals(2, forecast.size());
        assertEquals(forecast.get(0).time, forecast.getForecastIssuedTime());

        // A code with a suffix asks for the legend of its first twelve characters.
        Legend legend = (Legend) await(callback -> VelocityWeatherAPI.miscellaneous().requestLegend(RADAR + "-extra", CONFIG, callback));
        // RADAR is exactly twelve characters, so RADAR + "-extra" (eighteen characters) is cut
        // back to RADAR itself, as the legend's productCode confirms.
        assertEquals(RADAR, legend.productCode);
        assertEquals(14, legend.palettes.get(0).items.size());
        assertEquals(0xFF04E9E7, legend.palettes.get(0).items.get(0).color);

        // The first radar instance's time selects the frame. A numeric product yields a
        // NumericPointQuery, and an alert product yields a TextPointQuery whose text joins the
        // alert names with ", ".
        NumericPointQuery reflectivity = (NumericPointQuery) await(
                new PointDataRequest(RADAR, CONFIG, radar.get(0).time, null, new LatLng(35.46, -97.3))::executeAsync);
        assertEquals(64, reflectivity.value.getSourceValue(), 0);
        TextPointQuery alerts = (TextPointQuery) await(
                new PointDataRequest("alert-all", CONFIG, radar.get(0).time, null, new LatLng(25.9, -80.32))::executeAsync);
        assertEquals("Severe Thunderstorm Warning, Flash Flood Warning", alerts.text);
    }

    private static void assertPng(byte[] image) {
        // copyOf pads a shorter array with zeros, so an image of fewer than four bytes fails the
        // comparison instead of throwing.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(image, 4));
    }

    @Test
    public void tileWmsAndMapImagesArePngs() {
        String time = "2025-06-21T12:00:00Z";
        assertPng(new TileProductRequest(RADAR, CONFIG, 2, 5, 3, time).executeSync());
        assertPng(new WMSProductRequest(RADAR, CONFIG, new PointF(2e6f, 5e6f), new PointF(1e6f, 4e6f), 300, 200, time).executeSync());
        assertPng(new MapProductRequest("gray-land-mask", 1, 2, 3).executeSync());
        // An unknown product makes executeSync return null rather than an image or an exception.
        assertNull(new TileProductRequest("no-such-product", CONFIG, 2, 5, 3, time).executeSync());
    }
}
