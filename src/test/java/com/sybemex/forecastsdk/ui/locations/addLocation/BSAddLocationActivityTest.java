package com.sybemex.forecastsdk.ui.locations.addLocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.UiTestBase;
import com.sybemex.forecastsdk.models.BSLocationModel;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J11: a new favourite is added by searching for its place (by tapping it on the map: AddPlaceByMapTest). */
public class BSAddLocationActivityTest extends UiTestBase {

    @Test
    public void aSearchedPlaceIsSavedAsANewFavourite() throws Exception {
        forecastKeys();
        BSAddLocationActivity activity = Robolectric.buildActivity(BSAddLocationActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.places_autocomplete_search_input);
        search.setText("Chicago Heights");
        activity.findViewById(R.id.places_autocomplete_search_button).performClick();
        EditText name = activity.findViewById(R.id.location_name_field);
        waitFor(() -> String.valueOf(name.getHint()).contains("Chicago Heights"));

        shadowOf(activity).clickMenuItem(R.id.done);
        waitFor(activity::isFinishing);
        assertEquals(1, BSFavLocManager.getInstance().getLocations().size());
        BSLocationModel added = BSFavLocManager.getInstance().getLocations().get(0);
        assertEquals("Chicago Heights", added.getNickName());
        assertEquals(41.5061, added.getLatitude(), 1e-4);
        assertEquals(-87.6356, added.getLongitude(), 1e-4);
    }
}
