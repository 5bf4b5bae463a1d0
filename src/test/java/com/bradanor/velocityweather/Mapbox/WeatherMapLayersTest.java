/*
 * Builds a WeatherMapbox inside a real fragment, adds weather layers, and checks what the Mapbox
 * shadows record. That includes sources, layers, layer properties, features and images. Each
 * layer's data comes from the SDK's own requests to the local weather server, whose answers arrive
 * on other threads. For that reason, waitFor keeps running the main looper until the expected
 * source or features appear, and idle() drains queued main-thread work after a synchronous change
 * such as stopping an animation or removing a layer.
 */
package com.bradanor.velocityweather.Mapbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.robolectric.MapboxShadows.features;
import static stubs.robolectric.MapboxShadows.layerIds;
import static stubs.robolectric.MapboxShadows.source;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.bradanor.velocityweather.Core.WeatherApiTestBase;
import com.bradanor.velocityweather.Mapbox.Layers.Buoys.BuoysLayer;
import com.bradanor.velocityweather.Mapbox.Layers.Buoys.BuoysLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.Earthquakes.EarthquakesLayer;
import com.bradanor.velocityweather.Mapbox.Layers.Earthquakes.EarthquakesLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes.LightningStrikesLayer;
import com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes.LightningStrikesLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.NWSAlertPolygons.AlertPolygonsLayer;
import com.bradanor.velocityweather.Mapbox.Layers.NWSAlertPolygons.AlertPolygonsLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.SpaghettiPlots.SpaghettiPlotLayer;
import com.bradanor.velocityweather.Mapbox.Layers.SpaghettiPlots.SpaghettiPlotLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.StormVectors.Baron.BaronStormVectorsLayer;
import com.bradanor.velocityweather.Mapbox.Layers.StormVectors.Baron.BaronStormVectorsLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.StormVectors.NWS.NWSStormVectorsLayer;
import com.bradanor.velocityweather.Mapbox.Layers.StormVectors.NWS.NWSStormVectorsLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Mapbox.Layers.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.TropicalCyclones.TropicalCycloneLayer;
import com.bradanor.velocityweather.Mapbox.Layers.TropicalCyclones.TropicalCycloneLayerOptions;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.geometry.LatLng;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import stubs.server.Keys;
import stubs.robolectric.MapboxShadows;
import stubs.server.StubServer;

/** The map's layers, each fed by the SDK's own requests to the local weather server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherMapLayersTest extends WeatherApiTestBase {

    /**
     * This field is assigned by the getWeatherMapAsync callback in startMap; it is non-null only
     * after that callback has run on the main looper.
     */
    private WeatherMapbox map;

    /** A WeatherMapbox built the way the app does: a WeatherMapboxFragment in an activity. */
    @Before
    public void startMap() {
        // Mapbox has to be initialised before the fragment creates its map view.
        Mapbox.getInstance(RuntimeEnvironment.getApplication(), "test-token");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeatherMapboxFragment fragment = new WeatherMapboxFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getWeatherMapAsync(weatherMap -> map = weatherMap);
        // The callback is posted to the main looper, so map stays null until idle() runs it;
        // without this, moveCamera below would throw.
        idle();
        // Placing the camera at 30, -90 and zoom 3 gives every layer a visible region to request
        // data for.
        map.moveCamera(new LatLng(30, -90), 3);
    }

    /** Runs the main looper until the condition holds (answers come from server threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 seconds of wall-clock time. Each pass runs 50 ms of looper time and
        // then sleeps 20 ms, so server threads have time to post their results.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The assertion fails on the first pass after the deadline where the condition is
            // still false.
            assertTrue("timed out waiting for the map", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void tileProductLayerShowsSignedTmsTilesOfTheNewestInstance() throws Exception {
        map.addLayer(TileProductLayer.class, new TileProductLayerOptions("Radar", "C39-0x0302-0", "Standard-Mercator", 5).opacity(0.5f));
        // The tile source exists only after the SDK has received the server's answer, so its
        // presence is the signal to continue.
        waitFor(() -> source("tile_source_C39-0x0302-0") != null);

        // The first URL template of the raster source holds the key, the product, the projection
        // and the signature.
        String template = ((String[]) MapboxShadows.tiles("tile_source_C39-0x0302-0").get("tiles"))[0];
        // Only the prefix up to "Standard-Mercator+" is fixed; what follows the "+" is not checked
        // here.
        assertTrue(template, template.startsWith(server.url() + "/v1/" + key + "/tms/1.0.0/C39-0x0302-0+Standard-Mercator+"));
        assertTrue(template, template.contains("/{z}/{x}/{y}.png?") && template.contains("sig="));
        assertEquals(0.5f, ((Number) MapboxShadows.property("tile_layer_C39-0x0302-0", "raster-opacity")).floatValue(), 1e-6);
        // The server checks the signature, so a tile of the template loads only if it is signed right.
        HttpURLConnection tile = (HttpURLConnection) new URL(template.replace("{z}/{x}/{y}", "3/2/4")).openConnection();
        assertEquals(200, tile.getResponseCode());
    }

    @Test
    public void mapTrafficToTheTileHostsIsSignedInHeaders() throws Exception {
        // The echo server replies with a JSON array of the three signing headers, in the order
        // key, signature and timestamp. A header the request did not carry appears as null.
        StubServer echo = new StubServer() {
            @Override
            protected Response handle(Request request) {
                return Response.json(java.util.Arrays.asList(request.header("x-vw-key"), request.header("x-vw-sig"), request.header("x-vw-ts")));
            }
        }.start(0);
        System.setProperty("mobilemet.mapTileHosts", "127.0.0.1");
        // The static OkHttpClient used by Mapbox's HTTP module is read by reflection, so these
        // requests pass through the same interceptors as the map's own traffic.
        OkHttpClient client = ReflectionHelpers.getStaticField(Class.forName("com.mapbox.mapboxsdk.module.http.HttpRequestImpl"), "client");

        JSONArray signed = get(client, echo.url() + "/styles/light/style.json");
        assertEquals(key, signed.getString(0));
        // Keys.signed checks the signature against the key and the timestamp.
        assertTrue(Keys.signed(key, signed.getString(1), signed.getString(2)));
        // The same echo server reached as "localhost" is not a listed tile host, so the key header
        // is absent and element 0 is JSON null.
        assertTrue(get(client, echo.url().replace("127.0.0.1", "localhost") + "/v4/tiles.json").isNull(0));
        System.clearProperty("mobilemet.mapTileHosts");
        echo.stop();
    }

    /**
     * Runs the request synchronously and parses the body as a JSON array; try-with-resources
     * closes the response.
     */
    private static JSONArray get(OkHttpClient client, String url) throws Exception {
        try (okhttp3.Response response = client.newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            return new JSONArray(response.body().string());
        }
    }

    @Test
    public void animationShowsWmsFramesOverTheHiddenTiles() throws Exception {
        map.addLayer(TileProductLayer.class, new TileProductLayerOptions("Radar", "C39-0x0302-0", "Standard-Mercator", 5).maxAge(1));
        waitFor(() -> source("tile_source_C39-0x0302-0") != null);
        // A one-element array lets the anonymous listener set a flag that waitFor can read.
        boolean[] loaded = new boolean[1];
        map.setAnimationListener(new AnimationEvents() {
            @Override
            public void onAnimationLoadingFinish(WeatherMapbox weatherMap) {
                loaded[0] = true;
            }
        });

        // startAnimation returns whether an animation was started; here one tile layer is present.
        assertTrue(map.startAnimation());
        // The wait has three parts: frame loading must have finished, the animation image source
        // must exist, and the animation layer must be visible.
        waitFor(() -> loaded[0] && MapboxShadows.image("ID_ANIMATION_IMAGE_SRC") != null
                && "visible".equals(MapboxShadows.property("ID_ANIMATION_LAYER_ID", "visibility")));
        // The tile layer is hidden while the animation frames are shown over it.
        assertEquals("none", MapboxShadows.property("tile_layer_C39-0x0302-0", "visibility"));

        map.stopAnimation();
        // The visibility change and the layer removal from stopAnimation only take effect once the
        // main looper has run.
        idle();
        assertEquals("visible", MapboxShadows.property("tile_layer_C39-0x0302-0", "visibility"));
        assertFalse(layerIds().contains("ID_ANIMATION_LAYER_ID"));
    }

    @Test
    public void observationLayersDrawTheServersReports() throws Exception {
        map.addLayer(LightningStrikesLayer.class, new LightningStrikesLayerOptions());
        EarthquakesLayer quakes = map.addLayer(EarthquakesLayer.class, new EarthquakesLayerOptions());
        // With a minimum magnitude of 5, the loop below checks that no quake's icon id ends in
        // "_4".
        quakes.setMinMagnintude(5);
        map.addLayer(BuoysLayer.class, new BuoysLayerOptions());
        map.addLayer(AlertPolygonsLayer.class, new AlertPolygonsLayerOptions());
        waitFor(() -> !features(LightningStrikesLayer.LIGHTNINGS_SOURCE_ID).isEmpty()
                && !features(EarthquakesLayer.EARTHQUAKES_SOURCE_ID).isEmpty()
                && !features(BuoysLayer.BUOYS_SOURCE_ID).isEmpty()
                && !features(AlertPolygonsLayer.ALERT_POLYGONS_SOURCE_ID).isEmpty());

        // At least one strike must have a negative intensity.
        boolean negative = false;
        for (Feature strike : features(LightningStrikesLayer.LIGHTNINGS_SOURCE_ID)) {
            negative |= strike.getNumberProperty(LightningStrikesLayer.LIGHTNING_STRIKE_INTENSITY_PROPERTY).doubleValue() < 0;
        }
        assertTrue(negative);
        for (Feature quake : features(EarthquakesLayer.EARTHQUAKES_SOURCE_ID)) {
            assertTrue(quake.getStringProperty(EarthquakesLayer.DESCRIPTION_PROPERTY).contains("Magnitude "));
            // Each quake's icon id has to match an image added to the map style.
            assertTrue(MapboxShadows.hasImage(quake.getStringProperty("EARTHQUAKE_MAGNITUDE_ICON_ID_PROPERTY")));
            assertFalse(quake.getStringProperty("EARTHQUAKE_MAGNITUDE_ICON_ID_PROPERTY").endsWith("_4"));
        }
        // Alert features are drawn as polygons, not points.
        assertEquals("Polygon", features(AlertPolygonsLayer.ALERT_POLYGONS_SOURCE_ID).get(0).geometry().type());

        // A tap on a quake selects it: its description, rendered, shows as the map's info window.
        quakes.setUseInfoWindow(true);
        Feature quake = features(EarthquakesLayer.EARTHQUAKES_SOURCE_ID).get(0);
        Point at = (Point) quake.geometry();
        // The click lands exactly on the first quake's point.
        map.onMapClick(new LatLng(at.latitude(), at.longitude()));
        // The first feature of the info window source is the selected quake's window; its "id"
        // property names the rendered image.
        Feature infoWindow = features("INFO_WINDOW_SOURCE_ID").get(0);
        assertTrue(infoWindow.getBooleanProperty("selected"));
        assertTrue(MapboxShadows.hasImage(infoWindow.getStringProperty("id")));
        // The earthquakes layer id is written as a literal because no constant for it is used
        // here.
        assertTrue(layerIds().containsAll(java.util.Arrays.asList(LightningStrikesLayer.LIGHTNINGS_LAYER_ID,
                "EARTHQUAKES_LAYER_ID", BuoysLayer.BUOYS_LAYER_ID, AlertPolygonsLayer.ALERT_POLYGONS_LAYER_ID)));

        map.removeLayersByType(BuoysLayer.class);
        // Removing the layer is only applied after idle() runs the main looper.
        idle();
        assertFalse(layerIds().contains(BuoysLayer.BUOYS_LAYER_ID));
    }

    @Test
    public void stormAndTropicalLayersDrawTheServersReports() throws Exception {
        map.addLayer(BaronStormVectorsLayer.class, new BaronStormVectorsLayerOptions());
        map.addLayer(NWSStormVectorsLayer.class, new NWSStormVectorsLayerOptions());
        map.addLayer(TropicalCycloneLayer.class, new TropicalCycloneLayerOptions());
        map.addLayer(SpaghettiPlotLayer.class, new SpaghettiPlotLayerOptions());
        // Storm vectors are checked through their features, while the tropical and spaghetti
        // layers are only required to have created their sources.
        waitFor(() -> !features("baron_storm_vectors").isEmpty() && !features("nws_storm_vectors").isEmpty()
                && source("tropical_cyclones_points") != null && source("spaghetti_plot_titles_source") != null);

        for (Feature vector : features("baron_storm_vectors")) {
            assertTrue(MapboxShadows.hasImage(vector.getStringProperty("storm_vector_icon")));
        }
        assertEquals("LineString", features("baron_storm_vector_arrows").get(0).geometry().type());
        assertFalse(features("tropical_cyclones_points").isEmpty());
        boolean cone = false;
        // The cone layer ids carry a suffix after the fixed prefix, so every layer id is scanned.
        for (String id : layerIds()) {
            cone |= id.startsWith("tropical_cyclone_cone_polygon");
        }
        assertTrue(cone);
        assertFalse(features("spaghetti_plot_titles_source").isEmpty());
    }

    /** Animation events, each ignored unless overridden. */
    private static class AnimationEvents implements WeatherMapbox.AnimationListener {
        public void onAnimationLoadingFinish(WeatherMapbox weatherMap) {
        }

        public void onAnimationLoadingProgressChanged(WeatherMapbox weatherMap, int loaded, int total) {
        }

        public void onAnimationLoadingStart(WeatherMapbox weatherMap) {
        }

        public void onAnimationProgressChanged(WeatherMapbox weatherMap, java.util.Date validTime, int frame) {
        }

        public void onAnimationStart(WeatherMapbox weatherMap) {
        }

        public void onAnimationStop(WeatherMapbox weatherMap) {
        }
    }

    /**
     * Runs every task already queued on the main looper, without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
