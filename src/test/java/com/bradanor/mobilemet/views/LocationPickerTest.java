package com.bradanor.mobilemet.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bradanor.mobilemet.AppTestBase;
import com.bradanor.mobilemet.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Find geocodes the address through the connector and OK returns its point in micro-degrees. Google's
 * map isn't loaded here, so the found point is taken without a marker.
 */
public class LocationPickerTest extends AppTestBase {
    @Test
    public void findTakesTheGeocodedAddressAndOkReturnsIt() throws Exception {
        LocationPicker picker = Robolectric.buildActivity(LocationPicker.class,
                new Intent(app(), LocationPicker.class).putExtra("lat", 40_000_000).putExtra("lon", -95_000_000)).setup().get();
        ((EditText) picker.findViewById(R.id.addressField)).setText("Chicago, IL");
        picker.findViewById(R.id.findButton).performClick();
        await(() -> picker.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        picker.findViewById(R.id.okButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(41_878_100, shadowOf(picker).getResultIntent().getIntExtra("lat", 0));
        assertEquals(-87_629_800, shadowOf(picker).getResultIntent().getIntExtra("lon", 0));
    }
}
