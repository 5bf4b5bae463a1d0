/*
 * Saves one favourite, launches the app and waits for its imperial temperature to show. It then
 * picks the first entry of the units dialog from the options menu. It checks that the app's
 * preference, the weather SDK's measurement system and the displayed temperature all switch to
 * metric. The last step resets the SDK's static measurement system, which otherwise stays set for
 * later tests in the same class loader.
 */
package com.bradanor.mobilemet.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.bradanor.mobilemet.AppTestBase;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The units chosen from the options menu switch the SDKs and the forecast shown. */
public class UnitPrefsDialogTest extends AppTestBase {
    @Test
    public void choosingMetricFromTheMenuSwitchesTheSdksAndTheForecastToCelsius() throws Exception {
        BSFavLocManager.getInstance().addLocation(41.8781, -87.6298, "chicago", "Chicago");
        MobileMetActivity main = launch();
        TextView temp = main.findViewById(R.id.tv_currentbasicTemp);
        BSWeatherLocationModel chicago = BSFavLocManager.getInstance().getWeatherLocations().get(0);
        // The temperature text must be a whole number followed by º, such as -3º or 72º, before
        // switching, so the later wait sees a real change.
        await(() -> chicago.getCondition() != null && temp.getText().toString().matches("-?\\d+º"));
        assertFalse(app().getUseMetric());

        assertTrue(shadowOf(main).clickMenuItem(R.id.setUnitPreferences));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is checked while imperial is in use, so position 0, clicked below, is the
        // metric entry.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(app().getUseMetric());
        assertEquals(SDKConfiguration.Measurement.Metric, SDKConfiguration.measurementSystem);
        // The expected text is derived from the same condition converted to Celsius and rounded; a
        // value of 22.8 would give 23º.
        String celsius = Math.round(chicago.getCondition().temperature.getValue(Units.Celsius, Units.Celsius)) + "º";
        await(() -> ((TextView) main.findViewById(R.id.tv_currentbasicTemp)).getText().toString().equals(celsius));
        SDKConfiguration.measurementSystem = SDKConfiguration.Measurement.Imperial; // as the next process starts
    }
}
