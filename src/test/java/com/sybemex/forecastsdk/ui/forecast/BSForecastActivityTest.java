/*
 * Drives BSForecastActivity in its forecast-only mode against the local weather server. The units
 * test loads Home's forecast first, sets one ad configuration only while the activity is built,
 * opens the Daily page, then switches units through the menu dialog and checks the first day's
 * high converts from Fahrenheit to Celsius. The map test waits for the radar layer recorded by the
 * Mapbox shadows, and the rotation test recreates the activity and checks the overview page has a
 * view. Mapbox is initialized before each activity is built.
 */
package com.sybemex.forecastsdk.ui.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.mapbox.mapboxsdk.Mapbox;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.UiTestBase;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

import stubs.robolectric.MapboxShadows;

/**
 * J8, J9, J12: the forecast screen shows a location's forecast with the configured ad size, the
 * units dialog switches it to metric, its overview's small map shows the radar, and after a
 * rotation it shows the pages it feeds.
 */
public class BSForecastActivityTest extends UiTestBase {

    @Test
    public void theDailyPageShowsTheForecastInTheUnitsChosenInTheDialog() throws Exception {
        forecastKeys();
        BSLocationModel home = new BSFavoriteLocationModel(34.73, -86.59, null, "Home");
        BSFavLocManager.getInstance().addLocation(home);
        // Forces a fetch and waits for daily data, so the Daily page has rows when the activity
        // opens.
        home.refreshWeatherData(true);
        waitFor(() -> !home.getDailyForecasts().isEmpty());
        Mapbox.getInstance(app(), "test-token");
        // The "square" ad info is expected to give the Daily page a medium rectangle banner.
        BaronForecast.forecastAdKeys = new ArrayList<>(Collections.singletonList(new BSAdInfo("dfp", "unit-1", "square")));

        Intent intent = new Intent(app(), BSForecastActivity.class).putExtra("moduleType", BSForecastActivity.AllowedModuleType.FORECAST_ONLY);
        BSForecastActivity activity = Robolectric.buildActivity(BSForecastActivity.class, intent).setup().get();
        // Cleared right after creation so later tests see no ad keys; the banner asserted below
        // shows the activity had already used them.
        BaronForecast.forecastAdKeys = null;
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Tab index 3 opens the page whose daily list is read below.
        tabs.getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        BSForecastFragment screen = (BSForecastFragment) activity.getSupportFragmentManager().findFragmentById(R.id.initial_fragment);
        RecyclerView days = screen.weatherDailyFragment.getView().findViewById(R.id.forecastRecyclerView);
        // Baseline high in the default Standard units, that is Fahrenheit.
        int fahrenheit = high(days);
        ViewGroup ad = screen.weatherDailyFragment.getView().findViewById(R.id.bs_ad_view_frame);
        assertEquals(AdSize.MEDIUM_RECTANGLE, ((AdView) ad.getChildAt(0)).getAdSize());
        assertEquals(7, days.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.action_units);
        ShadowLooper.idleMainLooper();
        // Item 0 of the units dialog picks metric.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(BaronForecast.BSForecastUnits.Metric, BaronForecast.getInstance().getUnits());
        waitFor(() -> high(days) != fahrenheit);
        // The Celsius value must be within one degree of (F - 32) * 5 / 9; e.g. 77 gives 25, and
        // the tolerance absorbs the rounding of whole displayed degrees.
        assertEquals((fahrenheit - 32) * 5 / 9.0, high(days), 1);
    }

    @Test
    public void theOverviewsRadarMapShowsTheRadar() throws Exception {
        forecastKeys();
        BSFavLocManager.getInstance().addLocation(new BSFavoriteLocationModel(34.73, -86.59, null, "Home"));
        Mapbox.getInstance(app(), "test-token");
        Intent intent = new Intent(app(), BSForecastActivity.class).putExtra("moduleType", BSForecastActivity.AllowedModuleType.FORECAST_ONLY);
        Robolectric.buildActivity(BSForecastActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        // Polls until the radar tile layer has been added to a map.
        waitFor(() -> MapboxShadows.layerIds().contains("tile_layer_north-american-radar"));
    }

    @Test
    public void afterARotationTheShownPagesAreTheOnesTheScreenFeeds() throws Exception {
        forecastKeys();
        BSFavLocManager.getInstance().addLocation(new BSFavoriteLocationModel(34.73, -86.59, null, "Home"));
        Mapbox.getInstance(app(), "test-token");
        Intent intent = new Intent(app(), BSForecastActivity.class).putExtra("moduleType", BSForecastActivity.AllowedModuleType.FORECAST_ONLY);
        ActivityController<BSForecastActivity> controller = Robolectric.buildActivity(BSForecastActivity.class, intent).setup();
        // Recreate rebuilds the activity as a configuration change such as rotation does.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        BSForecastFragment screen = (BSForecastFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.initial_fragment);
        assertNotNull(screen.weatherOverviewFragment.getView());
        // Stops its maps, whose network receiver Mapbox shares between tests.
        controller.pause().stop().destroy();
    }

    /** The first day's high as the Daily page shows it. */
    private static int high(RecyclerView days) {
        // Runs pending main-thread work so the adapter has bound the latest data.
        ShadowLooper.idleMainLooper();
        // A RecyclerView creates its view holders only after measure and layout; 1000 by 3000
        // pixels is room enough for position 0.
        days.measure(0, 0);
        days.layout(0, 0, 1000, 3000);
        TextView high = days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_forecastHigh);
        // The shown text ends in a degree sign, removed before parsing, e.g. "77º" gives 77.
        return Integer.parseInt(high.getText().toString().replace("º", ""));
    }
}
