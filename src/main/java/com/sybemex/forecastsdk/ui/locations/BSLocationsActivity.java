/*
 * Shows the saved favorite locations and the device's current location in a list, and turns the
 * user's row actions into calls on the location managers. Making a location default, editing,
 * deleting and enabling alerts or GPS are reported through the adapter's menu listener callbacks
 * implemented here. Most callbacks show progress, start an asynchronous server call on the
 * location model, and hide progress and rebuild the list in its completion handler. Runtime
 * location permission is requested from here, and the result is forwarded to GPSManager before the
 * device location is initialized on the server. A private preferences flag records whether the
 * screen is running.
 */
package com.sybemex.forecastsdk.ui.locations;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.controllers.LocationUpdateTimer;
import com.sybemex.forecastsdk.core.BaseActivity;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSAlertsLocationModel;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BaseLocationModel;
import com.sybemex.forecastsdk.ui.locations.addLocation.BSAddLocationActivity;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class BSLocationsActivity extends BaseActivity implements BSLocationsAdapterMenuListener {
    private BSLocationsAdapter adapter;
    private LinearLayout addLocationButton;

    private final long refreshTime = 8;

    private final BSFavoriteLocationModel location = null;
    private ListView listView;

    private final boolean savingLocation = false;

    private void doneButtonPressed() {
        finish();
    }

    /**
     * When Baron alerts are active, row 0 is not one of the adapter's locations, so rows are
     * shifted by one and position 0 is ignored. For example, position 3 opens the editor for
     * location index 2. Only the UUID is passed in the intent, under the "location" key.
     */
    private void editItemAtIndex(int pos) {
        if (BaronForecast.getInstance().isBaronAlertsActive() && pos != 0) {
            BaseLocationModel editLocation = adapter.getLocations().get(pos - 1);
            Intent intent = new Intent(BSLocationsActivity.this, BSAddLocationActivity.class);
            intent.putExtra("location", editLocation.getUuid());
            startActivity(intent);
        }
    }

    /**
     * Builds the adapter on the first call, which normally comes from onResume, and on later calls
     * reuses it with the manager's current location list. It relies on listView having been set in
     * onCreate. The adapter is reattached if the list view has lost it, then notified so the rows
     * redraw.
     */
    final void refreshListView() {
        ArrayList<BSLocationModel> locations =
                BSFavLocManager.getInstance().getLocations();

        if(adapter == null){
            adapter = new BSLocationsAdapter(this, locations, false);
            adapter.setMenuListener(this);
            adapter.setListView(listView);
            listView.setAdapter(adapter);
            listView.setItemsCanFocus(true);
        } else {
            adapter.setMenuListener(this);
            adapter.setLocations(locations);

            if(listView.getAdapter() == null)
                listView.setAdapter(adapter);

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing if GPSManager already reports location access. If the system says a rationale
     * should be shown, an explanation dialog appears first and the request runs only when its
     * button is pressed. Both paths ask for coarse and fine location together under the same
     * request code.
     */
    private void requestLocationPermission() {
        if (!GPSManager.getInstance().checkLocationAccess()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                new AlertDialog.Builder(this).setTitle("Locations Permission Needed")
                        .setMessage("Location permission is required to obtain your current location and obtain the weather for this location.")
                        .setPositiveButton("ok", (dialog, which) ->
                                ActivityCompat.requestPermissions(BSLocationsActivity.this,
                                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 12))
                        .create().show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        12);
            }
        }
    }

    @Override
    public void changedCurrentLocationCheckbox(boolean checked) {
        showProgress();
        BSDeviceLocationModel dLoc = BSDeviceManager.getInstance().getDeviceLocation(false, false, false);
        LocationManager mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        final boolean gpsLocation = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        final boolean networkLocation = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (checked) {
            // Both the GPS and network providers are off, so no fix is possible; the method resets
            // the UI and stops.
            if (!gpsLocation && !networkLocation) {
                Toast.makeText(getApplicationContext(), "Please enable location permissions", Toast.LENGTH_LONG).show();
                hideProgress();
                refreshListView();
                return;
            }

            if (!GPSManager.getInstance().checkLocationAccess()) {
                requestLocationPermission();
                return;
            } else if (!GPSManager.getInstance().hasGPS()) {
                Toast.makeText(getApplicationContext(), "Please enable GPS Permission before toggling alerts on",
                    Toast.LENGTH_LONG).show();
                hideProgress();
                refreshListView();
                return;
            }
            // Updates start only when the device location is missing or has no valid coordinates
            // yet. Server initialization still goes ahead straight away when a device location exists.
            if (dLoc == null || !dLoc.hasValidCoordinates()) {
                GPSManager.getInstance().startRequestedLocationUpdates(true);
            }
            if (dLoc == null) {
                hideProgress();
                refreshListView();
                return;
            }
            dLoc.initOnServer(new CompletionHandler() {
                @Override
                public void onFailure(Throwable error) {
                    hideProgress();
                    presentError("There was a problem enabling current location.");
                }

                @Override
                public void onSuccess() {
                    hideProgress();
                    refreshListView();
                    // The periodic location-update alarm is set only after the server has accepted
                    // the device location, and it is cancelled again on a successful disable.
                    LocationUpdateTimer.setAlarm(getApplicationContext());
                }
            });
            // Runs right after the asynchronous call starts, before the server has replied. The
            // completion handler rebuilds the list again once the result arrives.
            adapter.notifyDataSetChanged();
        } else {
            // When unchecked and no device location exists, nothing is deactivated and the
            // progress shown above is hidden.
            if (dLoc != null) {
                dLoc.deactivateOnServer(true, new CompletionHandler() {
                    @Override
                    public void onFailure(Throwable error) {
                        hideProgress();
                        presentError("There was a problem disabling current location.");
                    }

                    @Override
                    public void onSuccess() {
                        hideProgress();
                        refreshListView();
                        LocationUpdateTimer.cancelAlarm(getApplicationContext());
                    }
                });
                adapter.notifyDataSetChanged();
            } else {
                hideProgress();
            }
        }
    }

    @Override
    public void changedFavLocationCheckbox(String uuid, boolean isChecked) {
        showProgress();
        BSAlertsLocationModel loc = BSFavLocManager.getInstance().getLocationForId(uuid);
        if (isChecked) {
            loc.initOnServer(new CompletionHandler() {
                @Override
                public void onFailure(Throwable error) {
                    hideProgress();
                    presentError("There was a problem enabling the location.");
                }

                @Override
                public void onSuccess() {
                    hideProgress();
                    refreshListView();
                }
            });
            adapter.notifyDataSetChanged();
        } else {
            if (loc != null) {
                loc.deactivateOnServer(true, new CompletionHandler() {
                    @Override
                    public void onFailure(Throwable error) {
                        hideProgress();
                        presentError("There was a problem disabling the location.");
                    }

                    @Override
                    public void onSuccess() {
                        hideProgress();
                        refreshListView();
                    }
                });
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void defaultUsingID(String locUuid) {
        BSLocationModel homeLoc = BSFavLocManager.getInstance().getLocationForId(locUuid);
        if (homeLoc == null) {
            BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getDeviceLocation(true, false, false);
            if ((deviceLocation != null) && locUuid.equals(deviceLocation.getUuid())) {
                homeLoc = deviceLocation;
            } else {
                return;
            }
        }
        BSActiveLocationManager.getInstance().makeLocationActive(homeLoc);
        refreshListView();
    }

    @Override
    public void deleteUsingID(String locUuid) {
        // Deletion happens only after the user confirms. Cancel has a null listener, so it just
        // dismisses the dialog.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Confirm")
                .setMessage("Are you sure you want to delete this location? This action cannot be undone.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
                    showProgress();
                    // The location is looked up again inside the click handler, at the moment of
                    // confirmation, rather than when the dialog opens.
                    BSLocationModel loc = BSFavLocManager.getInstance().getLocationForId(locUuid);
                    BSFavLocManager.getInstance().deleteLocation(loc, true, new CompletionHandler() {
                        @Override
                        public void onFailure(Throwable error) {
                            hideProgress();
                            presentError("There was a problem deleting your location.");
                        }

                        @Override
                        public void onSuccess() {
                            hideProgress();
                            refreshListView();
                        }
                    });
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public void editUsingID(String locUuid) {
        BaseLocationModel editLocation = BSFavLocManager.getInstance().getLocationForId(locUuid);
        if (editLocation == null) {
            BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getDeviceLocation(false, false, false);
            if ((deviceLocation != null) && locUuid.equals(deviceLocation.getUuid())) {
                editLocation = deviceLocation;
            } else {
                return;
            }
        }
        Intent intent = new Intent(BSLocationsActivity.this, BSAddLocationActivity.class);
        intent.putExtra("location", editLocation.getUuid());
        startActivity(intent);
    }

    @Override
    public void gpsUsingID(String uuid) {
        BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getDeviceLocation(false, false, false);
        if (deviceLocation != null && deviceLocation.getUserEnabled()) {
            // Disabling stops updates, resets the stored coordinate to (0, 0), tells GPSManager
            // that services stopped, and then deactivates the location on the server.
            deviceLocation.setUserEnabled(false);
            GPSManager.getInstance().stopLocationUpdates();
            deviceLocation.setCoordinate(new LatLng(0, 0));
            GPSManager.getInstance().notifyGPSServicesStopped();
            deviceLocation.deactivateOnServer(true, new CompletionHandler() {
                @Override
                public void onFailure(Throwable error) {
                    hideProgress();
                    presentError("There was a problem disabling current location.");
                }

                @Override
                public void onSuccess() {
                    hideProgress();
                    refreshListView();
                    LocationUpdateTimer.cancelAlarm(getApplicationContext());
                }
            });
            adapter.notifyDataSetChanged();
            // The disabled state and the zeroed coordinate are saved locally straight away,
            // without waiting for the server reply.
            deviceLocation.save();
        } else if (deviceLocation != null) {
            deviceLocation.setUserEnabled(true);
            // Re-enabling does not initialize the location on the server here. Updates and the
            // enabled notification flag are set only if location access is already granted;
            // otherwise only the enabled flag is saved.
            deviceLocation.shouldInitializeOnServer = false;
            if (GPSManager.getInstance().checkLocationAccess()) {
                GPSManager.getInstance().startRequestedLocationUpdates(true);
                deviceLocation.shouldNotifyDeviceLocationEnabled = true;
            }
            deviceLocation.save();
        }
        refreshListView();
    }

    @Override
    public boolean isRunning() {
        // The preferences file is named after this activity's local class name. A missing "active"
        // key reads as true.
        return this.getSharedPreferences(this.getLocalClassName(), MODE_PRIVATE).getBoolean("active", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locations);
        listView = findViewById(R.id.locations_listview);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_location_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.done){
            doneButtonPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // GPSManager gets the result first, so the access check below sees the updated permission
        // state.
        GPSManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!GPSManager.getInstance().checkLocationAccess()) {
            Toast.makeText(getApplicationContext(), "Please enable location permissions", Toast.LENGTH_LONG).show();
            hideProgress();
            refreshListView();
            return;
        }

        // After access is granted, only a device location that is both valid and user-enabled is
        // initialized on the server.
        BSAlertsLocationModel dl = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        if (dl != null) {
            dl.initOnServer(new CompletionHandler() {
                @Override
                public void onFailure(Throwable error) {
                    hideProgress();
                    presentError("There was a problem enabling current location.");
                }

                @Override
                public void onSuccess() {
                    hideProgress();
                    refreshListView();
                    LocationUpdateTimer.setAlarm(getApplicationContext());
                }
            });
            adapter.notifyDataSetChanged();
        }
        // Progress is hidden and the list rebuilt straight away, whether or not a server call was
        // started. A started call hides progress and refreshes again when it completes.
        hideProgress();
        refreshListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshListView();
    }

    @Override
    public void setRunning() {
        // commit writes synchronously, so isRunning sees the new value as soon as this returns.
        SharedPreferences.Editor editor = this.getSharedPreferences(this.getLocalClassName(), MODE_PRIVATE).edit();
        editor.putBoolean("active", true);
        editor.commit();
    }

    @Override
    public void stopRunning() {
        SharedPreferences.Editor editor = this.getSharedPreferences(this.getLocalClassName(), MODE_PRIVATE).edit();
        editor.putBoolean("active", false);
        editor.commit();
    }
}
