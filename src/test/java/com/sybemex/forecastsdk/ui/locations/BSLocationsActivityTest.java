/*
 * Opens BSLocationsActivity with two registered favourites and uses the rows' popup menus to make
 * Work the default and then delete Home once the dialog is confirmed. Rows are read by building
 * each adapter view and taking its location_name text, so the device entry and the add row show
 * around the favourites; the deletion is checked both in the list and on the alerts server.
 */
package com.sybemex.forecastsdk.ui.locations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.UiTestBase;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** The locations list: its rows, and a favourite made the default and deleted from its menu. */
public class BSLocationsActivityTest extends UiTestBase {

    @Test
    public void aFavouriteIsMadeTheDefaultAndDeletedFromItsRowMenu() throws Exception {
        alertsOn();
        BSLocationModel home = new BSFavoriteLocationModel(34.73, -86.59, null, "Home");
        BSLocationModel work = new BSFavoriteLocationModel(39.74, -104.99, null, "Work");
        BSFavLocManager.getInstance().addLocation(home);
        BSFavLocManager.getInstance().addLocation(work);
        // Registers both favourites, so the deletion below has a server copy to remove.
        completes(BSFavLocManager.getInstance()::registerLocationsOnServer);

        BSLocationsActivity activity = Robolectric.buildActivity(BSLocationsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.locations_listview);
        // The device location comes first and the add row last, so the favourites sit at positions
        // 1 and 2.
        assertEquals(List.of("Current Location", "Home", "Work", "Add Location"), names(list));

        // Row 2 is Work.
        rowMenu(list, 2, "Make Default");
        assertEquals(work.getUuid(), BSActiveLocationManager.getInstance().getActiveLocation().getUuid());

        // Row 1 is Home; the deletion only goes ahead once the dialog's positive button is
        // pressed.
        rowMenu(list, 1, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion completes asynchronously, so the list is polled until it is one row
        // shorter.
        waitFor(() -> names(list).size() == 3);
        assertEquals(List.of("Current Location", "Work", "Add Location"), names(list));
        // Only Work is left on the alerts server.
        assertEquals(1, serverLocationCount());
    }

    private static List<String> names(ListView list) {
        // Flushes pending main-thread work so the adapter reflects the latest list.
        ShadowLooper.idleMainLooper();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds a fresh view for each position instead of reading attached children, so rows
            // can be read whether or not the list has been laid out.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.location_name)).getText().toString());
        }
        return names;
    }

    /** Opens a row's options menu and picks an entry. */
    private static void rowMenu(ListView list, int position, String title) {
        // Clicking the row's menu button shows a PopupMenu, which the shadow then returns as the
        // latest one.
        list.getAdapter().getView(position, null, list).findViewById(R.id.location_menu_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            // The listener is invoked directly for each entry with a matching title; if no title
            // matches, nothing is picked.
            if (menu.getMenu().getItem(i).getTitle().equals(title)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
    }
}
