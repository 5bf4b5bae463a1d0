/*
 * Runs StartupManager.beginStartup on a Robolectric activity and records, through a dynamic proxy
 * used as the delegate, the name of every delegate method called. With a network, startup is
 * expected to fetch weather for a saved favourite, register and enable alerts, fetch
 * subscriptions, merge locations and end with startupComplete; with no active network it stops
 * after noInternetFound.
 */
package com.sybemex.forecastsdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** StartupManager's start-up and registration sequences, step by step through the delegate. */
public class StartupManagerTest extends SdkTestBase {
    private final List<String> steps = new ArrayList<>();

    private void beginStartup() {
        // Every delegate method appends its name to steps, so a test can check both which
        // callbacks fired and in what order.
        StartupManager.getInstance().delegate = (StartupManagerDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{StartupManagerDelegate.class}, (proxy, method, args) -> steps.add(method.getName()));
        StartupManager.getInstance().beginStartup(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void startupFetchesWeatherForSavedLocationsRegistersAndCompletes() throws Exception {
        BSFavLocManager.getInstance().addLocation(new BSFavoriteLocationModel(41.8781, -87.6298, null, "Home"));
        // Waits until the favourite is stored, since the restart below drops the in-memory list
        // and only stored data survives.
        await(() -> app.getSharedPreferences("BaronFavLocations_v2", Context.MODE_PRIVATE).contains("locations_v2"));
        restart();
        String[] velocity = issueKey();
        sdk.setForecastKeys(velocity[0], velocity[1]);

        beginStartup();
        await(() -> steps.contains("startupComplete"));

        // Compared as sets, so the middle callbacks may come in any order; only the last one is
        // pinned below.
        assertEquals(new HashSet<>(Arrays.asList("initComplete", "loadComplete", "checkInternetComplete", "weatherFetchComplete",
                "fmComplete", "registerComplete", "enableAlertsComplete", "fetchSubscriptionsComplete",
                "mergeLocationsComplete", "startupComplete")), new HashSet<>(steps));
        assertEquals("startupComplete", steps.get(steps.size() - 1));
        assertTrue(sdk.isBaronAlertsActive() && sdk.getSubscriptionID() != null && sdk.getDeviceToken() != null);
        // Counts the subscriptions fetched for the subscriber during startup.
        assertEquals(6, BSAlertSubscriptionManager.getInstance().countSubscriptions());
        BSLocationModel home = BSFavLocManager.getInstance().getLocations().get(0);
        assertEquals("Home", home.getNickName());
        assertFalse(home.getDailyForecasts().isEmpty());
        assertTrue(StartupManager.getInstance().isStartupComplete());
    }

    @Test
    public void withoutNetworkTheDelegateHearsSoAndStartupWaits() throws Exception {
        // With no active network the connectivity check fails.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        beginStartup();
        // Compared as an exact list, so this also shows no step ran after noInternetFound.
        assertEquals(Arrays.asList("initComplete", "loadComplete", "noInternetFound"), steps);
        assertFalse(StartupManager.getInstance().isStartupComplete());
    }
}
