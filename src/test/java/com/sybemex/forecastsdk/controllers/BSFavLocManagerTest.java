/*
 * Drives BSFavLocManager against the local alerts server through three scenarios: favourites
 * added, renamed, deleted and read back after a simulated restart; the server's favourites merged
 * with local ones; and a legacy install whose old preference stores are migrated on load. Each
 * asynchronous SDK call goes through Result.call, which runs the main looper until the handler
 * completes, and check then fails the test on any reported error. Saved state is read straight
 * from the BaronFavLocations_v2 preferences, and await polls it because the save can land after
 * the call has completed.
 */
package com.sybemex.forecastsdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Favourite locations kept with the alerts server, saved, reloaded and migrated. */
public class BSFavLocManagerTest extends SdkTestBase {

    /**
     * Nicknames in list order, with " (local)" added to each location not yet registered on the
     * server, so one assertion checks both order and registration state; e.g. an unregistered
     * Cabin then a registered Home gives [Cabin (local), Home].
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (BSLocationModel loc : BSFavLocManager.getInstance().getLocations()) {
            names.add(loc.getNickName() + (loc.isRegisteredOnServer() ? "" : " (local)"));
        }
        return names;
    }

    private String saved() {
        // Gives the empty string when nothing has been saved yet, which the legacy test uses to
        // wait for the first save.
        return app.getSharedPreferences("BaronFavLocations_v2", Context.MODE_PRIVATE).getString("locations_v2", "");
    }

    @Test
    public void favouritesAreKeptOnTheServerAndSurviveARestart() throws Exception {
        enableAlerts();
        BSFavLocManager favs = BSFavLocManager.getInstance();
        BSLocationModel home = new BSFavoriteLocationModel(34.73, -86.59, null, "Home");
        BSLocationModel work = new BSFavoriteLocationModel(39.74, -104.99, null, "Work");
        favs.addLocation(home);
        favs.addLocation(work);
        // Registers both favourites, so the rename and delete below act on locations the server
        // already holds.
        Result.call(favs::registerLocationsOnServer).check();
        work.setNickName("Lab");
        Result.call(r -> favs.updateLocationOnServer(work, r)).check();
        Result.call(r -> favs.deleteLocation(home, true, r)).check();
        // Work is made active so that after the restart the active location can be checked by its
        // uuid and latitude.
        BSActiveLocationManager.getInstance().makeLocationActive(work);

        JSONArray onServer = serverLocations();
        assertEquals(1, onServer.length());
        assertEquals(work.getUuid(), onServer.getJSONObject(0).getString("location_id"));
        assertEquals("Lab", onServer.getJSONObject(0).getString("label"));
        // The local save can trail the server calls, so the stored JSON is polled until both the
        // rename and the deletion show up.
        await(() -> saved().contains("Lab") && !saved().contains("Home"));

        restart();
        // Favourites are loaded first and the active location manager after; the reloaded active
        // location is expected to carry Work's uuid and coordinates.
        Result.call(r -> BSFavLocManager.getInstance().load(r)).check();
        BSActiveLocationManager.getInstance().load();
        assertEquals(Arrays.asList("Lab"), names());
        BSLocationModel reloaded = BSActiveLocationManager.getInstance().getActiveLocation();
        assertEquals(work.getUuid(), reloaded.getUuid());
        assertEquals(39.74, reloaded.getLatitude(), 1e-9);
    }

    @Test
    public void mergeTakesTheServersFavouritesAndKeepsTheLocalOnes() throws Exception {
        enableAlerts();
        BSFavoriteLocationModel elsewhere = new BSFavoriteLocationModel(34.73, -86.59, null, "Home");
        // Home and a device location are registered directly through ServerApi, not through the
        // manager, so the server holds locations the local list does not know.
        Result.call(r -> ServerApi.getInstance().initLocation(elsewhere, r)).check();
        Result.call(r -> ServerApi.getInstance().initLocation(new BSDeviceLocationModel(34.7, -86.6, null, "Current Location"), r)).check();
        BSFavLocManager favs = BSFavLocManager.getInstance();
        // Gone carries a uuid but was never registered, while Cabin has none; after the merge the
        // first is expected to be dropped and the second kept as a local entry.
        favs.addLocation(new BSFavoriteLocationModel(1.0, 1.0, "3f0c1d5e-0000-4000-8000-000000000000", "Gone"));
        favs.addLocation(new BSFavoriteLocationModel(35.0, -85.0, null, "Cabin"));

        Result.call(r -> favs.mergeLocationsFromServer(app, r)).check();
        // Home comes in from the server, the device location is not among the favourites, and
        // Cabin is still unregistered.
        assertEquals(Arrays.asList("Cabin (local)", "Home"), names());
        assertEquals(34.73, favs.getLocationForName("Home").getLatitude(), 1e-9);
        Result.call(favs::registerLocationsOnServer).check();
        assertEquals(Arrays.asList("Cabin", "Home"), names());
        // Three on the server: Home, the device location and the newly registered Cabin.
        assertEquals(3, serverLocations().length());
    }

    @Test
    public void aLegacyInstallMovesItsFavouritesAndRegistrationToTheNewStores() throws Exception {
        enableAlerts();
        Result.call(r -> ServerApi.getInstance().initLocation(new BSFavoriteLocationModel(34.73, -86.59, null, "Home"), r)).check();
        // Rebuilds the older alerts store as JSON with the current device token, subscription id,
        // keys and flags, under the key names that store uses, so loading can restore the same
        // registration.
        JSONObject legacyAlerts = new JSONObject()
                .put("deviceToken", sdk.getDeviceToken()).put("c", sdk.getSubscriptionID()).put("i", true)
                .put("appKey", APP_KEY).put("sharedSecret", OPEN_SECRET)
                .put("sharedAccessKey", serverApi("sharedAccessKey")).put("g", serverApi("sharedAccessKeySecret"));
        // An older favourites document holding the device entry and Cabin at position 1; Home is
        // not in it and has to come from the server.
        String legacyFavourites = new JSONObject().put("version", "1").put("activeLocation", "device").put("locations",
                "[{\"LocationId\":\"device\",\"Lat\":34.7,\"Lon\":-86.6},"
                        + "{\"LocationId\":\"2\",\"DisplayName\":\"Cabin\",\"Lat\":35.0,\"Lon\":-85.0,\"Position\":1}]").toString();
        String subscriber = sdk.getSubscriptionID();
        // Waits until the v2 favourites have been saved once before the stores are cleared.
        await(() -> !saved().isEmpty());
        // Empties the current SDK and favourites stores, so only the legacy stores written next
        // hold any state.
        for (String store : new String[]{"com.sybemex.forecastsdk.forecast", "BaronFavLocations_v2"}) {
            app.getSharedPreferences(store, Context.MODE_PRIVATE).edit().clear().commit();
        }
        app.getSharedPreferences("com.sybemex.bsalerts.bsalerts", Context.MODE_PRIVATE).edit()
                .putString("notification_manager", legacyAlerts.toString()).commit();
        app.getSharedPreferences("BaronFavLocations", Context.MODE_PRIVATE).edit().putString("locations", legacyFavourites).commit();

        restart();
        // Loading is expected to migrate both legacy stores: the registration keeps its subscriber
        // id and stays active, Cabin is registered beside Home, and the v2 store is written again.
        Result.call(r -> BSFavLocManager.getInstance().load(r)).check();

        assertEquals(subscriber, sdk.getSubscriptionID());
        assertTrue(sdk.isBaronAlertsActive());
        assertEquals(Arrays.asList("Cabin", "Home"), names());
        assertEquals(2, serverLocations().length());
        await(() -> saved().contains("Cabin") && saved().contains("Home"));
    }
}
