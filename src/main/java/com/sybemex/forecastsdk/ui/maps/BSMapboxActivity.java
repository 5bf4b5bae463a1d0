/*
 * Hosts the map screen and serves as its BSLocationDataSource, answering the fragment's location
 * queries from the SDK singletons: favorites from BSFavLocManager, the device location from
 * BSDeviceManager, and active and selected locations from BSActiveLocationManager. onCreate builds
 * a full-screen container, creates a BSMapboxFragment, hands it this activity as its data source
 * and commits it into the container. A running flag is kept in private SharedPreferences named
 * after the activity's local class name.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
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

public class BSMapboxActivity extends BaseActivity implements BSLocationDataSource {

    BSMapboxFragment mapboxFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        if (getResources().getBoolean(R.bool.portrait_only)){
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // This second setContentView replaces the inflated layout with a FrameLayout carrying the
        // container ID that the fragment transaction below targets.
        FrameLayout layout = new FrameLayout(this);
        layout.setId(R.id.mapFragmentContainer);
        setContentView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mapboxFragment = new BSMapboxFragment();
        mapboxFragment.setDataSource(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.mapFragmentContainer, mapboxFragment);
        ft.commit();
    }
    
    @Override
    public void clearSelectedLocation() {
    	BSActiveLocationManager.getInstance().clearSelected();
    }
    
    private void doneButtonPressed() {
    	this.finish();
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
    public BSLocationModel getLocationForId(String locationId) {
    	return BSFavLocManager.getInstance().getLocationForId(locationId);
    }
    
    @Override
    public List<BSLocationModel> getOrderedLocationList(boolean withCurrentLocation) {
        List<BSLocationModel> fav = BSFavLocManager.getInstance().getLocations();
        BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        if (deviceLocation != null && withCurrentLocation) {
            fav.add(0, deviceLocation);
        }
        BSActiveLocationManager.getInstance().moveActiveToFront(fav);
        return fav;
    }
    
    @Override
    public BSLocationModel getSelectedLocation() {
        return BSActiveLocationManager.getInstance().getSelectedLocation();
    }

    /**
     * Returns true when no flag has ever been stored, so the screen counts as running until
     * stopRunning writes false.
     */
    @Override
    public boolean isRunning() {
        SharedPreferences settings = getSharedPreferences(getLocalClassName(), Context.MODE_PRIVATE);
        return settings.getBoolean("active", true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mif = getMenuInflater();
        mif.inflate(R.menu.add_location_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Done finishes the activity and consumes the event. The map-locations item opens
     * BSLocationsActivity but still falls through to super, as every other item does, which lets
     * fragment menu handlers run.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.done) {
            doneButtonPressed();
            return true;
        } else if (id == R.id.mapLocations) {
            Intent intent = new Intent(this, BSLocationsActivity.class);
            this.startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * commit writes synchronously and returns only after the value is stored, unlike apply.
     */
    @Override
    public void setRunning() {
        SharedPreferences settings = getSharedPreferences(getLocalClassName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("active", true);
        editor.commit();
    }

    @Override
    public void stopRunning() {
        SharedPreferences settings = getSharedPreferences(getLocalClassName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("active", false);
        editor.commit();    }
}
