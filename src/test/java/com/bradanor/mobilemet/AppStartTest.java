package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.mobilemet.fragments.ForecastViewFragment;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.Keys;

/**
 * Starting the app here: `mvn -B test -Dtest=AppStartTest`. The launcher screen runs the splash,
 * the config downloads and the forecast SDK's start-up (weather, alerts registration) against the
 * local servers, then opens the main screen, whose terms dialog is accepted; the main screen shows
 * the pages of assets/ui2.json and the forecast of the location saved on an earlier run.
 */
public class AppStartTest extends AppTestBase {
    @Test
    public void launchRunsTheStartupIntoTheMainScreenWithTheForecastOfASavedLocation() throws Exception {
        BSFavLocManager.getInstance().addLocation(41.8781, -87.6298, "chicago", "Chicago");

        MobileMetActivity main = launch();

        // The first start asked the keystore host for this install's key.
        Pair<String, String> auth = app().getPrefsDatabase().getAuth(app().getString(R.string.hostName), app().getString(R.string.baronKeystoreKey));
        assertEquals(Keys.secret(auth.first), auth.second);
        assertNotNull(BaronForecast.getInstance().getSubscriptionID());

        ListView sidebar = main.findViewById(android.R.id.list);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < sidebar.getAdapter().getCount(); i++) {
            pages.add(((TextView) ((android.view.ViewGroup) sidebar.getAdapter().getView(i, null, sidebar)).getChildAt(1)).getText().toString());
        }
        assertEquals(Arrays.asList("Forecast", "Map", "Alerts", "News", "Radio", "National Weather Service", "Share a Photo"), pages);

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.view_frame) instanceof ForecastViewFragment);
        await(() -> main.findViewById(R.id.tv_currentbasicTemp) != null
                && ((TextView) main.findViewById(R.id.tv_currentbasicTemp)).getText().toString().matches("-?\\d+º"));
        assertEquals("Chicago", ((TextView) main.findViewById(R.id.tv_locNickName)).getText().toString());
    }

    @Test
    public void withNoSavedPlacesTheForecastPageShowsNoLocationsUntilTheDeviceFixThenItsForecast() throws Exception {
        MobileMetActivity main = launch();
        // Location allowed on the main screen: each explanation's OK asks, fine location first, then background.
        for (String permission : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}) {
            for (Dialog why : new ArrayList<>(ShadowDialog.getShownDialogs())) {
                if (why.isShowing()) {
                    why.findViewById(android.R.id.button1).performClick();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            assertEquals(permission, asked.requestedPermissions[0]);
            shadowOf(app()).grantPermissions(asked.requestedPermissions);
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_noLocationsMsg).getVisibility());

        deviceFix(41.8781, -87.6298);
        await(() -> main.findViewById(R.id.tv_currentbasicTemp) != null
                && ((TextView) main.findViewById(R.id.tv_currentbasicTemp)).getText().toString().matches("-?\\d+º"));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_noLocationsMsg).getVisibility());
    }
}
