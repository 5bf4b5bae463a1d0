/*
 * Chooses the location a home-screen weather widget shows: the device's current location or one
 * of the saved locations. Opened by the system when a widget is placed (EXTRA_APPWIDGET_ID) and by
 * the widget's config button (isUpdate, updatePlaceID, widgetID, name, ...). The choice goes to
 * WeatherWidget as an ADD_LOCATION broadcast for a new widget or UPDATE_LOCATION for a placed one,
 * with widgetID, placeID (the saved location's uuid, empty for the current location), lat, lon
 * and name; the background colour chosen above the places is stored first under widgetConfig /
 * widgetBackgroundColor, which WeatherWidget applies on that broadcast.
 */
package com.bradanor.mobilemet.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.views.weather.WeatherWidget;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.ArrayList;
import java.util.List;

public class WidgetConfigActivity extends AppCompatActivity {
    static final String CURRENT_LOCATION = "Current Location";

    private int widgetId;
    private boolean isUpdate;
    private final List<BSLocationModel> locations = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Choose a location");

        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("isUpdate", false);
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                intent.getIntExtra("widgetID", AppWidgetManager.INVALID_APPWIDGET_ID));
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        // Backing out leaves a newly placed widget unconfigured, so the launcher removes it.
        setResult(RESULT_CANCELED, resultIntent());

        setContentView(R.layout.widget_config);
        ListView list = findViewById(R.id.widgetPlaces);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(position);
            }
        });

        if (BSFavLocManager.getInstance().hasLoaded()) {
            showLocations();
        } else {
            BSFavLocManager.getInstance().load(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    runOnUiThread(WidgetConfigActivity.this::showLocations);
                }

                @Override
                public void onFailure(Throwable error) {
                    runOnUiThread(WidgetConfigActivity.this::showLocations);
                }
            });
        }
    }

    private void showLocations() {
        locations.clear();
        locations.addAll(BSFavLocManager.getInstance().getLocations());
        adapter.clear();
        adapter.add(CURRENT_LOCATION);
        for (BSLocationModel location : locations) {
            adapter.add(nameOf(location));
        }
    }

    private static String nameOf(BSLocationModel location) {
        String nickName = location.getNickName();
        return nickName != null && !nickName.isEmpty() ? nickName : location.getActualName();
    }

    /**
     * @param position 0 for the current location, else 1 + the index of a saved location.
     */
    void choose(int position) {
        String placeId;
        String name;
        double lat = 0;
        double lon = 0;
        if (position == 0) {
            placeId = "";
            name = CURRENT_LOCATION;
            Location device = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
            if (device != null) {
                lat = device.getLatitude();
                lon = device.getLongitude();
            }
        } else {
            BSLocationModel location = locations.get(position - 1);
            placeId = location.getUuid();
            name = nameOf(location);
            lat = location.getLatitude();
            lon = location.getLongitude();
        }

        RadioGroup colors = findViewById(R.id.widgetBackgroundColors);
        int color = Color.parseColor((String) findViewById(colors.getCheckedRadioButtonId()).getTag());
        getSharedPreferences("widgetConfig", MODE_PRIVATE).edit().putInt("widgetBackgroundColor", color).apply();

        Intent update = new Intent(this, WeatherWidget.class);
        update.setAction(isUpdate ? WeatherWidget.UPDATE_LOCATION : WeatherWidget.ADD_LOCATION);
        update.putExtra("widgetID", widgetId);
        update.putExtra("placeID", placeId);
        update.putExtra("lat", lat);
        update.putExtra("lon", lon);
        update.putExtra("name", name);
        sendBroadcast(update);

        setResult(RESULT_OK, resultIntent());
        finish();
    }

    private Intent resultIntent() {
        return new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }
}
