/*
 * Hosts the map screen and serves as its location data source. onCreate puts a BSMapFragment into
 * a generated full-screen container and hands itself to the fragment as the data source. Location
 * queries are passed on to the active-location, device and favourite-location managers. A boolean
 * "active" flag, kept in a SharedPreferences file named after the activity, records whether the
 * map counts as running.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.core.BaseActivity;
import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;

import java.util.List;

public class BSMapActivity extends BaseActivity implements BSLocationDataSource {
    BSMapFragment mapFragment;

    private void doneButtonPressed() {
        finish();
    }

    @Override
    public void clearSelectedLocation() {
        BSActiveLocationManager.getInstance().clearSelected();
    }

    @Override
    public BSLocationModel getActiveLocation() {
        return BSActiveLocationManager.getInstance().getActiveLocation();
    }

    @Override
    public BSLocationModel getDeviceLocation() {
        return BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
    }

    @Override
    public BSLocationModel getLocationForId(String uuid) {
        return BSFavLocManager.getInstance().getLocationForId(uuid);
    }

    @Override
    public List<BSLocationModel> getOrderedLocationList(boolean showDeviceLocation) {
        List<BSLocationModel> localLocations = BSFavLocManager.getInstance().getLocations();

        BSDeviceLocationModel device = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();

        // The device location is added only when the manager returns a valid, user-enabled one and
        // the caller asks for it. It goes in at index 0 before the active location is moved, so
        // the active location can still end up ahead of it.
        if (device != null && showDeviceLocation) {
            localLocations.add(0, device);
        }

        // This edits the list returned by BSFavLocManager in place, and that same list object is
        // what gets returned.
        BSActiveLocationManager.getInstance().moveActiveToFront(localLocations);

        return localLocations;
    }

    @Override
    public BSLocationModel getSelectedLocation() {
        return BSActiveLocationManager.getInstance().getSelectedLocation();
    }

    @Override
    public boolean isRunning() {
        SharedPreferences preferences = getSharedPreferences(getLocalClassName(), 0);
        // Defaults to true, so the map counts as running until stopRunning has written false at
        // least once.
        boolean result = preferences.getBoolean("active", true);
        return result;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The generated container becomes the content view in place of the inflated layout, so
        // mapFragmentContainer must be the id of this view for the fragment transaction below to
        // find its target.
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.mapFragmentContainer);

        setContentView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mapFragment = new BSMapFragment();
        // The data source has to be set before the transaction commits, because the fragment reads
        // locations through this activity.
        mapFragment.setDataSource(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.mapFragmentContainer, mapFragment);

        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_location_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.done) {
            doneButtonPressed();
            return true;
        } else if (itemId == R.id.mapLocations) {
            // Not consumed here: after launching the locations screen, control still falls through
            // to the superclass handler.
            startActivity(new Intent(this, BSLocationsActivity.class));
        }

        //noinspection UnnecessaryLocalVariable
        boolean result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public void setRunning() {
        SharedPreferences preferences = getSharedPreferences(getLocalClassName(), 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("active", true);
        // commit writes synchronously, so a following isRunning call in this process sees the new
        // value.
        editor.commit();
    }

    @Override
    public void stopRunning() {
        SharedPreferences preferences = getSharedPreferences(getLocalClassName(), 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("active", false);
        editor.commit();
    }
}
