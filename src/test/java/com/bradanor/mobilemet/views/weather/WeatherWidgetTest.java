/*
 * Drives the home-screen weather widget through the shadow widget manager. A widget instance is
 * created with the widget layout, and its location comes from a per-widget preferences file named
 * WeatherWidget_ plus the id. Its views are read back as text. The first test sends an update
 * broadcast, then rewrites the stored location and taps refresh. The second test picks a colour
 * and a place on the configuration screen. Weather loads asynchronously, so each check of view
 * content after an action is polled.
 */
package com.bradanor.mobilemet.views.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.mobilemet.AppTestBase;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.activities.WidgetConfigActivity;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widget shows its location's weather on update and on its refresh button,
 * and the background colour chosen with its place on the configuration screen.
 */
public class WeatherWidgetTest extends AppTestBase {
    @Test
    public void anUpdateFillsTheWidgetWithItsLocationsWeatherSetsTheTimerAndRefreshReloadsIt() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        int id = widgets.createWidget(WeatherWidget.class, R.layout.widget);
        // The stored value joins id, latitude, longitude and display name with ';;'. commit writes
        // synchronously, so the broadcast below reads the new value.
        app().getSharedPreferences("WeatherWidget_" + id, Context.MODE_PRIVATE).edit()
                .putString("values", "chicago;;41.8781;;-87.6298;;Chicago").commit();

        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app(), WeatherWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // A temperature reads as digits with an optional minus and the º sign, for example '-3º'
        // or '72º'.
        await(() -> text(widgets, id, R.id.current_tempText).matches("-?\\d+º"));
        assertEquals("Chicago", text(widgets, id, R.id.placeName));
        assertTrue(text(widgets, id, R.id.hourThree_tempText).matches("-?\\d+º"));
        // Daily cells hold two temperatures separated by ' | ', for example '75º | 60º'.
        assertTrue(text(widgets, id, R.id.dayThree_tempText).matches("-?\\d+º \\| -?\\d+º"));
        // The update must also schedule a half-hour repeating alarm whose pending intent has
        // request code 1002.
        assertTrue(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .anyMatch(a -> a.interval == AlarmManager.INTERVAL_HALF_HOUR && shadowOf(a.operation).getRequestCode() == 1002));

        app().getSharedPreferences("WeatherWidget_" + id, Context.MODE_PRIVATE).edit()
                .putString("values", "home;;40.7128;;-74.0060;;New York").commit();
        // Refresh must reread the stored value: the name changes only because the preferences were
        // rewritten first.
        widgets.getViewFor(id).findViewById(R.id.refresh_button).performClick();
        await(() -> text(widgets, id, R.id.placeName).equals("New York"));
    }

    @Test
    public void theBackgroundColourChosenWithThePlaceColoursTheWidget() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        int id = widgets.createWidget(WeatherWidget.class, R.layout.widget);
        BSFavLocManager.getInstance().addLocation(new BSFavoriteLocationModel(41.8781, -87.6298, null, "Chicago"));
        WidgetConfigActivity config = Robolectric.buildActivity(WidgetConfigActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();

        config.findViewById(R.id.widgetColorBlack).performClick();
        ListView places = config.findViewById(R.id.widgetPlaces);
        // With one favourite added, the list shows two entries, and Chicago sits at position 1.
        await(() -> places.getCount() == 2);
        places.performItemClick(null, 1, 1);
        await(() -> text(widgets, id, R.id.placeName).equals("Chicago"));
        // The colour is chosen before the place, and the widget background must be a ColorDrawable
        // of exactly Color.BLACK.
        assertEquals(Color.BLACK, ((ColorDrawable) widgets.getViewFor(id).findViewById(R.id.widget_background_image).getBackground()).getColor());
    }

    /**
     * Reads a view's current text from the widget's inflated view. The cast fails if the id is not
     * a TextView.
     */
    private static String text(ShadowAppWidgetManager widgets, int id, int view) {
        return ((TextView) widgets.getViewFor(id).findViewById(view)).getText().toString();
    }
}
