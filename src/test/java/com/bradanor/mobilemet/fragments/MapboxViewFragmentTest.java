/*
 * Opens the Map page from the sidebar's second row and checks it through Mapbox shadows that
 * record layers, sources, images and properties. It checks the radar tile layer, one pin at the
 * saved location, the legend and the animation frames. It then checks the tap sequence that goes
 * from the info window to the conditions dialog. The alert caption checked at the end comes
 * through the alerts server that AppTestBase starts.
 */
package com.bradanor.mobilemet.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.bradanor.mobilemet.AppTestBase;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBarView;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubs.robolectric.MapboxShadows;

/**
 * The Map page opened from the app's sidebar: the radar product, a pin for the saved location, the
 * radar's animation frames and legend; a tap on the pin shows its info window, and a tap on that
 * opens the location's conditions with its alerts.
 */
public class MapboxViewFragmentTest extends AppTestBase {
    @Test
    public void theMapPageShowsTheProductPinsFramesAndLegendAndAPinOpensItsConditions() throws Exception {
        BSFavLocManager.getInstance().addLocation(35.4676, -97.5164, "okc", "Oklahoma City");
        MobileMetActivity main = launch();
        ((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        // Lets the fragment transaction started by the sidebar click commit before the frame is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        MapboxViewFragment page = (MapboxViewFragment) main.getSupportFragmentManager().findFragmentById(R.id.view_frame);
        LegendsBarView legends = page.getView().findViewById(com.sybemex.forecastsdk.R.id.mapLegendBar);
        // The map, its symbol manager and the single legend appear later; reading them before this
        // wait would find nulls or an empty legend bar.
        await(() -> page.getMap() != null && page.getMap().getSymbolManager() != null && legends.getLegendsBar().getCountLegends() == 1);

        assertTrue(MapboxShadows.layerIds().contains("tile_layer_north-american-radar"));
        assertEquals(View.VISIBLE, legends.getVisibility());
        // The pins' GeoJSON source id is derived from the symbol layer id by swapping -layer- for
        // -source-. GeoJSON points put longitude first, so the expected point is (-97.5164,
        // 35.4676).
        List<Feature> pins = MapboxShadows.features(page.getMap().getSymbolManager().getLayerId().replace("-layer-", "-source-"));
        assertEquals(1, pins.size());
        assertEquals(Point.fromLngLat(-97.5164, 35.4676), pins.get(0).geometry());

        View play = page.getView().findViewById(com.sybemex.forecastsdk.R.id.vw_animationbar_state_button);
        play.performClick();
        // Play loads the animation image and makes its layer visible, while the static radar tile
        // layer is set to none; the second click presses the same button again before the map
        // taps.
        await(() -> MapboxShadows.image("ID_ANIMATION_IMAGE_SRC") != null
                && "visible".equals(MapboxShadows.property("ID_ANIMATION_LAYER_ID", "visibility")));
        assertEquals("none", MapboxShadows.property("tile_layer_north-american-radar", "visibility"));
        play.performClick();

        LatLng pin = new LatLng(35.4676, -97.5164);
        // The first tap on the pin selects its info window, and the second tap on the same point
        // opens the conditions dialog, so the two taps must stay in this order.
        page.getMap().onMapClick(pin);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MapboxShadows.features("INFO_WINDOW_SOURCE_ID").get(0).getBooleanProperty("selected"));
        page.getMap().onMapClick(pin);
        shadowOf(Looper.getMainLooper()).idle();
        LocationConditionsDialog conditions = (LocationConditionsDialog) main.getSupportFragmentManager().findFragmentByTag("fragment_location_conditions_popup");
        assertEquals("Oklahoma City", conditions.getArguments().getString("caption"));
        List<String> entries = new ArrayList<>();
        // The dialog's arguments carry the alert entries as a parcelable list; only their captions
        // are compared.
        for (LocationConditionsDialog.Entry entry : conditions.getArguments().<LocationConditionsDialog.Entry>getParcelableArrayList("entries")) {
            entries.add(entry.caption);
        }
        assertTrue(entries.toString(), entries.contains("Tornado Warning"));
    }
}
