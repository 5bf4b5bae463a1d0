/*
 * Opens the alerts inbox after alerts are enabled and one favourite is registered, waits until the
 * server's notice shows as the fourth row, then deletes it with the row's button. The deletion is
 * checked in BSAlertStorageManager, in the list and in the alerts JSON kept in the alerts
 * preferences.
 */
package com.sybemex.forecastsdk.ui.baronalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSAlertStorageManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.UiTestBase;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J7: the inbox lists the notices the alerts server delivered, keeps them and deletes one on request. */
public class BSAlertsInboxActivityTest extends UiTestBase {

    @Test
    public void theInboxListsTheServersNoticeAndDeletesIt() throws Exception {
        alertsOn();
        BSFavLocManager.getInstance().addLocation(new BSFavoriteLocationModel(34.73, -86.59, null, "Home"));
        // Registering Home gives the server a location, and the notice's row is expected to name
        // it.
        completes(BSFavLocManager.getInstance()::registerLocationsOnServer);

        BSAlertsInboxActivity activity = Robolectric.buildActivity(BSAlertsInboxActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        // today's header, "no alerts", the recent header, then the notice issued in 2025
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Position 3 is the notice, after the two headers and the placeholder row.
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("Severe Thunderstorm Warning", ((TextView) row.findViewById(R.id.alert_type_text_view)).getText().toString());
        assertEquals("Home", ((TextView) row.findViewById(R.id.alert_location_text_view)).getText().toString());
        assertTrue(stored().contains("Severe Thunderstorm Warning"));

        row.findViewById(R.id.deleteButtonLayout).performClick();
        // Checked right after the click with no wait, so the deletion is expected to update
        // storage and the list at once.
        assertEquals(0, BSAlertStorageManager.getInstance().getAlerts().size());
        assertEquals(3, list.getAdapter().getItemViewType(3)); // the "no alerts" row
        assertFalse(stored().contains("Severe Thunderstorm Warning"));
    }

    private String stored() {
        // Empty string when no alerts have been saved.
        return app().getSharedPreferences("com.sybemex.bsalerts.bsalerts", Context.MODE_PRIVATE).getString("alerts", "");
    }
}
