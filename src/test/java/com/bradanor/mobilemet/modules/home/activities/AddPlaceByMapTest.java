/*
 * Walks from the main screen's change-location item through the Locations list's last row, the
 * add-location screen and its map picker. Each next activity is built from the intent the previous
 * one started. A system property points the picker at a map style asset and is cleared once the
 * picker has loaded it. A map tap places a marker and fills the address and coordinate fields.
 * Done on the picker, then on the add screen, saves exactly one favourite with the tapped
 * coordinates and an abbreviated nickname.
 */
package com.bradanor.mobilemet.modules.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.mobilemet.AppTestBase;
import com.bradanor.mobilemet.R;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;
import com.sybemex.forecastsdk.ui.locations.addLocation.BSAddLocationActivity;
import com.sybemex.forecastsdk.ui.maps.BSAddLocationMapboxActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import stubs.robolectric.MapboxShadows;

/** A place added from the Locations screen by tapping it on the map (of the configured style). */
public class AddPlaceByMapTest extends AppTestBase {
    @Test
    public void aPlaceTappedOnTheMapIsSavedAsANewFavourite() throws Exception {
        // Set before the picker is built so that it loads this style, and cleared right after, so
        // later tests in the process do not see it.
        System.setProperty("mobilemet.mapStyle", "asset://add-location-style.json");
        MobileMetActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.changeLocation);
        BSLocationsActivity locations = Robolectric.buildActivity(BSLocationsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = locations.findViewById(com.sybemex.forecastsdk.R.id.locations_listview);
        // The last row of the locations list is the one that opens the add-location screen.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        ActivityController<BSAddLocationActivity> adding = Robolectric.buildActivity(BSAddLocationActivity.class, shadowOf(locations).getNextStartedActivity()).setup();
        adding.get().findViewById(com.sybemex.forecastsdk.R.id.from_map_layout).performClick();
        ActivityController<BSAddLocationMapboxActivity> picking =
                Robolectric.buildActivity(BSAddLocationMapboxActivity.class, shadowOf(adding.get()).getNextStartedActivity());
        // The add screen is paused and stopped while the picker covers it, then restarted after
        // the picker is destroyed, following the lifecycle order the system uses for a covered
        // screen.
        adding.pause().stop();
        BSAddLocationMapboxActivity picker = picking.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("mobilemet.mapStyle");
        // The picker's private map field is read by reflection to check which style URI it loaded.
        assertEquals("asset://add-location-style.json", ((MapboxMap) ReflectionHelpers.getField(picker, "map")).getStyle().getUri());

        // A point in Evanston off its centre: Done keeps the tapped point rather than looking up the name again.
        picker.onMapClick(new LatLng(42.0512, -87.6931));
        // Exactly one marker, placed at the tapped point.
        assertEquals(Collections.singletonList(new LatLng(42.0512, -87.6931)), MapboxShadows.markers());
        // The address field shows the looked-up place name, while the coordinate fields show the
        // tapped values to four decimals.
        assertEquals("Evanston, Illinois", ((TextView) picker.findViewById(com.sybemex.forecastsdk.R.id.address_field)).getText().toString());
        assertEquals("42.0512", ((TextView) picker.findViewById(com.sybemex.forecastsdk.R.id.latitude_textview)).getText().toString());
        assertEquals("-87.6931", ((TextView) picker.findViewById(com.sybemex.forecastsdk.R.id.longitude_textview)).getText().toString());
        shadowOf(picker).clickMenuItem(com.sybemex.forecastsdk.R.id.done);
        assertTrue(picker.isFinishing());
        picking.pause().stop().destroy();
        adding.restart().start().resume();
        shadowOf(adding.get()).clickMenuItem(com.sybemex.forecastsdk.R.id.done);
        // Done on the add screen completes asynchronously, so the test waits until the activity is
        // finishing.
        await(adding.get()::isFinishing);
        assertEquals(1, BSFavLocManager.getInstance().getLocations().size());
        BSLocationModel added = BSFavLocManager.getInstance().getLocations().get(0);
        // The saved nickname abbreviates the state: Evanston, Illinois becomes Evanston, IL.
        assertEquals("Evanston, IL", added.getNickName());
        // The coordinates are doubles, so they are compared with a tolerance of 1e-9.
        assertEquals(42.0512, added.getLatitude(), 1e-9);
        assertEquals(-87.6931, added.getLongitude(), 1e-9);
    }
}
