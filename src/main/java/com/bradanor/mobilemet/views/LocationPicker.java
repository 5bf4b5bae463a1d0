/*
 * Lets the user pick a point on a Google map, either by tapping it or by geocoding a typed
 * address, and returns it to the caller as integer microdegrees. The lat and lon fields are the
 * shared state: they start from the intent extras, map taps and GeocodeTask results through
 * setLocation overwrite them, and finishWithResult reads them when OK or back is pressed. A point
 * of exactly (0, 0) means no selection, both when the first camera position is chosen and when the
 * result code is chosen. The activity forwards its lifecycle calls to the MapView.
 */
package com.bradanor.mobilemet.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.utils.Logger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class LocationPicker extends Activity
{

    private MapView mapView = null;
    private GoogleMap map;
    /**
     * Latitude in millionths of a degree, so 34.5 degrees is stored as 34500000.
     */
    private int lat = 0;
    private int lon = 0;
    private BaronWebConnector connector;
    private SybeMexApplication app = null;
    private EditText addressField;
    private ProgressBar progressBar;
    /**
     * Set while a GeocodeTask runs so that repeated Find presses do not start overlapping lookups.
     * onPostExecute clears it.
     */
    private boolean searching = false;
    private Marker marker = null;

    @Override
    public void onBackPressed()
    {
        // Back acts like OK: it returns the current point instead of cancelling.
        finishWithResult();
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        app = (SybeMexApplication) getApplication();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_picker);
        Intent intent = getIntent();
        if (intent != null)
        {
            // A missing extra reads as 0. If both coordinates are 0, the map opens zoomed out with
            // no marker.
            lat = intent.getIntExtra("lat", 0);
            lon = intent.getIntExtra("lon", 0);
        }
        else
        {
            lat = 0;
            lon = 0;
        }
        connector = app.getBaronWebConnector();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        addressField = (EditText) findViewById(R.id.addressField);
        Button okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finishWithResult();
            }
        });
        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancel();
            }
        });

        Button findButton = (Button) findViewById(R.id.findButton);
        findButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String addressText = addressField.getText().toString();
                // Empty text does nothing. Otherwise the keyboard is hidden before the lookup
                // starts.
                if (addressText.length() > 0)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(addressField.getWindowToken(), 0);
                    search(addressText);
                }
            }
        });

        // Gets to Google Maps
        int err = MapsInitializer.initialize(this);
        // A nonzero status means Google Play services are unavailable. The map is then never set
        // up and mapView stays null, which is why the lifecycle methods check it for null.
        if (err != 0)
        {
            showDialog(DIALOG_GOOGLE_NOT_AVAILABLE);
        }
        else
        {
            mapView = (MapView) findViewById(R.id.map1); // Get MapView
            mapView.onCreate(savedInstanceState);
            // Sets the Google Map for the mapView object
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    if (map == null) {
                        showDialog(DIALOG_GOOGLE_NOT_AVAILABLE);
                    } else {
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                                      @Override
                                                      public void onMapClick(LatLng point) {
                                                          // Degrees become microdegrees by multiplying by 1e6,
                                                          // and the int cast truncates toward zero: a tap at
                                                          // longitude -95.1234567 stores -95123456.
                                                          lat = (int) (point.latitude * 1E6);
                                                          lon = (int) (point.longitude * 1E6);
                                                          if (marker != null)
                                                              marker.remove();
                                                          marker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)).position(point));
                                                      }
                                                  }
                        );
                        // With no start point the camera shows a wide view at zoom 3 with no
                        // marker. Otherwise a marker goes on the start point and the camera zooms
                        // to 15.
                        if (lat == 0 && lon == 0) {
                            // Zoomed out
                            CameraPosition position = CameraPosition.fromLatLngZoom(
                                    new LatLng(40.0, -95.0), 3.0f);
                            map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                        } else {
                            LatLng point = new LatLng(lat * 1.0e-6, lon * 1.0e-6);
                            marker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)).position(point));
                            // Zoomed in
                            CameraPosition position = CameraPosition.fromLatLngZoom(point, 15.0f);
                            map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                        }
                    }
                }
            });
        }
    }

    // Help dialog window if Google Maps is not available
    static final int DIALOG_GOOGLE_NOT_AVAILABLE = 1;

    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            case DIALOG_GOOGLE_NOT_AVAILABLE:
            {
                // Unknown ids fall through and give a null dialog.
                dialog = Util.createMessageDialog(this, R.string.googlePlayNotAvailable, R.string.googlePlayNotAvailableDetails);
                break;
            }
        }
        return dialog;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // mapView stays null when Play services were unavailable, so each forwarded lifecycle call
        // is guarded.
        if (mapView != null)
        {
            mapView.onDestroy();
        }
    }

    public void onLowMemory()
    {
        super.onLowMemory();

        if (mapView != null)
        {
            mapView.onLowMemory();
        }
    }

    protected void onPause()
    {
        super.onPause();

        if (mapView != null)
        {
            mapView.onPause();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (mapView != null)
        {
            mapView.onResume();
        }

        Util.logPageView(getApplicationContext(), this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (mapView != null)
        {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }


    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    private void finishWithResult()
    {
        // (0, 0) counts as no selection and is returned as a cancel with an empty intent. Any
        // other point gives RESULT_OK with lat and lon extras in microdegrees.
        if (lat == 0 && lon == 0)
        {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        else
        {
            Intent result = new Intent();
            result.putExtra("lat", lat);
            result.putExtra("lon", lon);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    private void cancel()
    {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Takes degrees, stores them as microdegrees, replaces the marker and animates the camera to
     * zoom 15. When the map is not ready, only the stored point is updated.
     */
    private void setLocation(double _lat, double _lon)
    {
        lat = (int) (_lat * 1e6);
        lon = (int) (_lon * 1e6);
        if (map == null)
            return;
        LatLng point = new LatLng(_lat, _lon);
        if (marker != null)
            marker.remove();
        marker = map.addMarker(
                new MarkerOptions()
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                        .position(point)
        );
        CameraPosition position = CameraPosition.fromLatLngZoom(point, 15.0f);
        map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    private void search(String location)
    {
        // This query, matched ignoring case, skips the network and jumps straight to a fixed
        // point. Any other non-empty query starts a GeocodeTask unless one is already running.
        if (location.equalsIgnoreCase("xenu") && !searching)
        {
            setLocation(42.0, -134.0);
        }
        else if (location.length() > 0 && !searching)
        {
            searching = true;
            progressBar.setVisibility(View.VISIBLE);
            GeocodeTask task = new GeocodeTask(location);
            task.execute();
        }
    }

    /**
     * Runs the address lookup off the main thread against the connector's geocode endpoint and
     * passes the first matching entry to onPostExecute.
     */
    class GeocodeTask extends AsyncTask<Void, Void, BaronTextProducts.GeocodeLookupResult.Entry>
    {
        private final String query;

        public GeocodeTask(String location)
        {
            query = location;
        }

        @Override
        protected BaronTextProducts.GeocodeLookupResult.Entry doInBackground(Void... nothing)
        {
            if (query.length() > 0)
            {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("location", query));
                String urlParams = URLEncodedUtils.format(params, "UTF-8");
                try
                {
                    BaronTextProducts.GeocodeLookupResult result = connector.fetchJson("reports/geocode/address.json", urlParams,
                            BaronTextProducts.GeocodeLookupResult.class);
                    // Only the first entry is used. A missing or empty data array is logged as a
                    // failed geocode and gives null.
                    if (result != null && result.geocode != null && result.geocode.data != null && result.geocode.data.length > 0)
                    {
                        return result.geocode.data[0];
                    }
                    else
                    {
                        Logger.eLog("BaronWx:AlertLoc", String.format("Geocode failed: %1$s", query),ApplicationContextManager.getInstance().getAppContext());
                    }
                }
                catch (BaronWebConnector.RequestFailedException e)
                {
                    // If the service reports an invalid access key, the application resets it. The
                    // task still returns null, and other request failures are not logged.
                    if (e.invalidAccessKey())
                    {
                        app.resetAccessKey(e.getAccessKey());
                    }
                }
                catch (IOException e)
                {
                    Logger.eLog("BaronWx:AlertLoc", String.format("Geocode error: %1$s", e.getMessage()),ApplicationContextManager.getInstance().getAppContext());
                }
                catch (JsonParseException e)
                {
                    Logger.eLog("BaronWx:AlertLoc", String.format("Malformed geocode response: %1$s", e.getMessage()),ApplicationContextManager.getInstance().getAppContext());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(BaronTextProducts.GeocodeLookupResult.Entry result)
        {
            // This runs on the main thread. Clearing searching here lets the next search start
            // even after a failed lookup.
            searching = false;
            progressBar.setVisibility(View.GONE);

            if (result != null && result.coordinates != null && result.coordinates.length == 2)
            {
                // Coordinates come longitude first, so they are swapped when passed to
                // setLocation. An array of any length other than 2 is ignored.
                double _lon = result.coordinates[0];
                double _lat = result.coordinates[1];
                setLocation(_lat, _lon);
            }
        }
    }
}
