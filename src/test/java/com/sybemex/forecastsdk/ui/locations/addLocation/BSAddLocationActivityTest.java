package com.sybemex.forecastsdk.ui.locations.addLocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.UiTestBase;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.maps.BSAddLocationMapboxActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

import stubs.robolectric.MapboxShadows;

/** J11: a new favourite is added by searching for its place or by tapping it on the map (of the configured style). */
public class BSAddLocationActivityTest extends UiTestBase {

    @Test
    public void aSearchedPlaceIsSavedAsANewFavourite() throws Exception {
        forecastKeys();
        BSAddLocationActivity activity = Robolectric.buildActivity(BSAddLocationActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.places_autocomplete_search_input);
        search.setText("Denver");
        activity.findViewById(R.id.places_autocomplete_search_button).performClick();
        EditText name = activity.findViewById(R.id.location_name_field);
        waitFor(() -> String.valueOf(name.getHint()).contains("Denver"));

        shadowOf(activity).clickMenuItem(R.id.done);
        waitFor(activity::isFinishing);
        assertEquals(1, BSFavLocManager.getInstance().getLocations().size());
        BSLocationModel added = BSFavLocManager.getInstance().getLocations().get(0);
        assertEquals("Denver", added.getNickName());
        assertEquals(39.7392, added.getLatitude(), 1e-4);
        assertEquals(-104.9903, added.getLongitude(), 1e-4);
    }

    @Test
    public void aPlaceTappedOnTheMapIsSavedAsANewFavourite() throws Exception {
        System.setProperty("mobilemet.mapStyle", "asset://add-location-style.json");
        Mapbox.getInstance(app(), "test-token");
        ActivityController<BSAddLocationActivity> adding = Robolectric.buildActivity(BSAddLocationActivity.class).setup();
        adding.get().findViewById(R.id.from_map_layout).performClick();
        ActivityController<BSAddLocationMapboxActivity> picking =
                Robolectric.buildActivity(BSAddLocationMapboxActivity.class, shadowOf(adding.get()).getNextStartedActivity());
        adding.pause().stop();
        BSAddLocationMapboxActivity picker = picking.setup().get();
        ShadowLooper.idleMainLooper();
        // the map's style is the one the setting names, as for the other maps
        System.clearProperty("mobilemet.mapStyle");
        assertEquals("asset://add-location-style.json", ((MapboxMap) ReflectionHelpers.getField(picker, "map")).getStyle().getUri());

        Address huntsville = new Address(Locale.US);
        huntsville.setLocality("Huntsville");
        huntsville.setAdminArea("Alabama");
        shadowOf((Geocoder) ReflectionHelpers.getField(picker, "coder")).setFromLocation(Collections.singletonList(huntsville));
        picker.onMapClick(new LatLng(34.73, -86.59));
        assertEquals(Collections.singletonList(new LatLng(34.73, -86.59)), MapboxShadows.markers());
        picker.onBackPressed();
        picking.pause().stop().destroy();
        adding.restart().start().resume();
        shadowOf(adding.get()).clickMenuItem(R.id.done);
        waitFor(adding.get()::isFinishing);
        assertEquals(1, BSFavLocManager.getInstance().getLocations().size());
        BSLocationModel added = BSFavLocManager.getInstance().getLocations().get(0);
        assertEquals("Huntsville, AL", added.getNickName());
        assertEquals(34.73, added.getLatitude(), 1e-9);
        assertEquals(-86.59, added.getLongitude(), 1e-9);
    }
}
