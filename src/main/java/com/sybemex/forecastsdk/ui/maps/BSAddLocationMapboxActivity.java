/*
 * Lets the user choose a location on a Mapbox map by typing a place or tapping the map, and saves
 * coordinates and names to the shared MapDataHandler singleton. initMap loads the map
 * asynchronously, disables tilt, rotation and compass, then, once the style has loaded, registers
 * this activity as the click listener and draws a marker at the stored position. geoLocate
 * forward-geocodes the address field, while onMapClick reverse-geocodes a tap through the Geocoder
 * built in onCreate. Both replace the single marker, show six-decimal coordinates and update
 * MapDataHandler, which onResume reads back.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.FontColorManager;
import com.sybemex.forecastsdk.controllers.StringManager;
import com.sybemex.forecastsdk.core.BaseActivity;
import com.sybemex.forecastsdk.utils.Logger;
import com.sybemex.forecastsdk.models.StateUtils;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.SupportMapFragment;
import core.util.text.strings.LogMessageBuilder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * Implements the map click listener itself, so taps arrive in onMapClick once initMap registers
 * it.
 */
public class BSAddLocationMapboxActivity extends BaseActivity implements MapboxMap.OnMapClickListener {
    /**
     * Zoom for typed search results; taps keep the current zoom, first load uses 3 and onResume
     * uses 10.
     */
    private static final float DEFAULTZOOM = 12f;

    //view references
    private EditText locationNameField;
    /**
     * Show the chosen latitude and longitude, refreshed from MapDataHandler or after each geocode.
     */
    private TextView latTextfield,
            lonTextfield;

    //reference to the map object itself
    private MapboxMap map;
    /**
     * Last marker placed; doneButtonPressed treats null as no location chosen.
     */
    private Marker marker;
    /**
     * Built once in onCreate and reused by onMapClick; geoLocate creates its own local instance
     * instead.
     */
    private Geocoder coder;
    /**
     * Field text written by the last successful map tap.
     */
    private String tappedText;

    /**
     * Requests the map only once; map is filled by the async callback.
     */
    private void initMap() {
        if (map == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(mapboxMap -> {
                        // Assigned before the style has loaded, so geoLocate and onResume can
                        // already use the map during that window.
                        map = mapboxMap;

                        // Disable tilt, rotation and the compass
                        map.getUiSettings().setTiltGesturesEnabled(false);
                        map.getUiSettings().setRotateGesturesEnabled(false);
                        map.getUiSettings().setCompassEnabled(false);

                        // Tap handling, the first camera move and the first marker all wait until
                        // this style finishes loading.
                        map.setStyle(new Style.Builder().fromUri(System.getProperty("mobilemet.mapStyle", "https://cdnmaps.tiles.example/styles/light/style.json")), style -> {
                            map.addOnMapClickListener(this);

                            //center on last location for now
                            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(MapDataHandler.getInstance().getLatitude(), MapDataHandler.getInstance().getLongitude()), 3);
                            // Wide zoom of 3 on first load, centred on the stored coordinates that
                            // onCreate made valid.
                            map.moveCamera(update);
                            marker = placeMarkerAt(MapDataHandler.getInstance().getLatitude(), MapDataHandler.getInstance().getLongitude(), map, this);
                        });
                    });
        }
    }

    /**
     * Adds a marker whose icon comes from MapUtil's default location bitmap; returns null while
     * there is no map.
     */
    private Marker placeMarkerAt(double lat, double lon, MapboxMap map, Context c) {
        if (map == null) {
            return null;
        }
        Bitmap markerBitmap = MapUtil.getDefaultLocationBitmap(c);
        return map.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).icon(IconFactory.getInstance(c).fromBitmap(markerBitmap)));
    }

    /**
     * Clears every annotation on the map; does nothing before the map exists.
     */
    private void removeMarkers() {
        if (map == null) {
            return;
        }

        map.clear();
    }

    /**
     * Forward-geocodes the address field text and, on a match, moves there at DEFAULTZOOM,
     * replaces the marker and stores coordinates, name, country, state and street. The view
     * argument is unused, so null is accepted. I/O errors propagate.
     */
    public void geoLocate(View view) throws IOException {
        //Prevent an NPE if the map isn't initialized
        if(map == null){
            return;
        }

        EditText et = (EditText) findViewById(R.id.address_field);
        String location = et.getText().toString();

        // Empty text changes nothing.
        if (location.length() == 0) {
            return;
        }

        // These two words, ignoring case, jump to fixed coordinates with a marker; geocoding still
        // runs afterwards and overrides them on a match.
        if (location.equalsIgnoreCase("XENU")) {
            gotoLocation(42, -134, DEFAULTZOOM);
            removeMarkers();
            marker = placeMarkerAt(42, -134, map, this);
        } else if (location.equalsIgnoreCase("TEEGEEACK")) {
            gotoLocation(34, -134, DEFAULTZOOM);
            removeMarkers();
            marker = placeMarkerAt(34, -134, map, this);
        }

        // Local Geocoder that shadows the field; asks for up to five matches, blocking the UI
        // thread, and uses the first.
        Geocoder coder = new Geocoder(this);
        List<Address> locations = coder.getFromLocationName(location, 5);

        // Text equal to United States is ignored even when matched.
        if (locations != null && !locations.isEmpty() && !location.equalsIgnoreCase("United States")) {
            Address address = locations.get(0);

            String city = address.getLocality();
            String state = address.getAdminArea();
            String country = address.getCountryCode();
            String stateAbr = new StateUtils().getStateAbbr(state);
            String streetAbr;
            String subThoroughFare = address.getSubThoroughfare();
            String thoroughFare = address.getThoroughfare();
            String featureName = address.getFeatureName();

            // Falls back to the feature name when the result has no locality, so a match without a
            // city is saved as its feature name, a comma and the state abbreviation.
            String cityString;
            if (city != null) {
                cityString = LogMessageBuilder.concat(city, ", ", stateAbr);
            } else {
                cityString = LogMessageBuilder.concat(featureName, ", ", stateAbr);
            }

            // Street line only with both number and street; otherwise any address saved earlier is
            // left in MapDataHandler.
            if (subThoroughFare != null && thoroughFare != null) {
                streetAbr = LogMessageBuilder.concat(subThoroughFare, " ", thoroughFare);
            } else {
                streetAbr = "";
            }

            double lat = address.getLatitude();
            double lon = address.getLongitude();

            gotoLocation(lat, lon, DEFAULTZOOM);
            removeMarkers();

            marker = placeMarkerAt(lat, lon, map, this);

            // Up to six fraction digits, e.g. 34.1234567 shows as 34.123457, in the default
            // locale's format.
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(6);
            latTextfield.setText(df.format(lat));
            lonTextfield.setText(df.format(lon));
            MapDataHandler.getInstance().setLatitude(address.getLatitude());
            MapDataHandler.getInstance().setLongitude(address.getLongitude());
            MapDataHandler.getInstance().setName(cityString);
            MapDataHandler.getInstance().setCountry(country);
            MapDataHandler.getInstance().setState(stateAbr);

            if (!streetAbr.isEmpty()) {
                MapDataHandler.getInstance().setAddress(streetAbr);
            }
        }
    }

    /**
     * Takes a double zoom to match the Mapbox camera API; map must already be non-null.
     */
    private void gotoLocation(double lat, double lon, double zoom) {
        LatLng ll = new LatLng(lat, lon);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ll, zoom);
        map.moveCamera(update);
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean isRunning() {
        // Reads the "active" flag setRunning and stopRunning write, with true as the default.
        return getSharedPreferences(getLocalClassName(), Activity.MODE_PRIVATE)
                .getBoolean("active", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout holding the Mapbox fragment that initMap looks up.
        setContentView(R.layout.activity_addloc_mapbox);

        // If the MapDataHandler has no valid coordinates then center in the USA
        if (!MapDataHandler.getInstance().hasValidCoords()) {
            // Ensures the first camera move and marker have a valid position.
            MapDataHandler.getInstance().centerInUSA();
        }

        // Created before initMap so it exists before any tap can reach onMapClick.
        coder = new Geocoder(this);

        initMap();

        locationNameField = (EditText) findViewById(R.id.address_field);
        locationNameField.setHintTextColor(FontColorManager.getInstance().nameYourLocationEditTextHintColor);
        locationNameField.setTextColor(FontColorManager.getInstance().nameYourLocationEditTextColor);
        locationNameField.setTypeface(FontColorManager.getInstance().nameYourLocationEditTextFont);
        latTextfield = (TextView) findViewById(R.id.latitude_textview);
        lonTextfield = (TextView) findViewById(R.id.longitude_textview);

        //listen for user losing focus on the edittext
        locationNameField.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                //try to geolocate
                try {
                    // Losing focus triggers a search with the current text.
                    geoLocate(view);
                } catch (IOException e) {
                    Logger.iLog("BSAddLocationMapboxActivity. Exception on focus change: " + e, this);
                }
            }
        });

        //listen for user hitting done in the edittext
        locationNameField.setOnEditorActionListener((view, actionID, event) -> {
            // Done key triggers a search; returning false lets default handling continue.
            if (actionID == EditorInfo.IME_ACTION_DONE) {
                //try to geolocate
                try {
                    geoLocate(view);
                } catch (IOException e) {
                    Logger.iLog("BSAddLocationMapboxActivity. Exception on action done: " + e, this);
                }
            }

            return false;
        });

        //set top bar title
        if (getSupportActionBar() != null) {
            // Title comes from StringManager.
            getSupportActionBar().setTitle(StringManager.getInstance().mapLocationTopBarText);
        }

        // Allow for custom portrait-only orientation
        if (getResources().getBoolean(R.bool.portrait_only)) {
            // Portrait lock is controlled by a boolean resource.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_location_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reverse-geocodes the tapped point, fills the address field with the most specific text
     * available, recenters at the current zoom and replaces the marker.
     */
    @Override
    public boolean onMapClick(@NonNull LatLng pos) {
        //hide keyboard
        hideKeyboard(locationNameField);

        //clear previous marker
        removeMarkers();

        try {
            // Blocking lookup on the shared coder; only the first of up to five results is used.
            List<Address> locations = coder.getFromLocation(pos.getLatitude(), pos.getLongitude(), 5);

            if (locations != null && !locations.isEmpty()) {
                Address address = locations.get(0);

                String city = address.getLocality();
                String state = address.getAdminArea();
                String stateAbr = new StateUtils().getStateAbbr(state);
                // Contains the text null when city or stateAbr is null; later uses check city
                // first.
                String cityState = city + ", " + stateAbr;
                String subThoroughFare = address.getSubThoroughfare();
                String thoroughFare = address.getThoroughfare();
                String featureName = address.getFeatureName();

                // Empty unless both number and street exist, e.g. 100 and Main St give 100 Main
                // St.
                String streetAddress = "";
                if (subThoroughFare != null && thoroughFare != null) {
                    streetAddress = subThoroughFare + " " + thoroughFare;
                }

                EditText et = (EditText) findViewById(R.id.address_field);
                // Priority runs from street with city/state down to a not-found message; with
                // every part present the field shows 100 Main St followed by cityState.
                if (!streetAddress.isEmpty() && city != null && stateAbr != null) {
                    et.setText(String.format(Locale.US, "%s, %s", streetAddress, cityState));
                } else if (thoroughFare != null && city != null && stateAbr != null) {
                    et.setText(String.format(Locale.US, "%s %s", thoroughFare, cityState));
                } else if (!streetAddress.isEmpty()) {
                    et.setText(streetAddress);
                } else if (city != null && state != null) {
                    et.setText(String.format(Locale.US, "%s, %s", city, state));
                } else if (featureName != null) {
                    et.setText(featureName);
                } else if (city != null) {
                    et.setText(city);
                } else if (state != null) {
                    et.setText(state);
                } else {
                    et.setText(R.string.no_valid_location_found);
                }

                //move map camera
                double lat = pos.getLatitude();
                double lon = pos.getLongitude();
                // Keeps the current zoom so a tap only recenters.
                double zoom = map.getCameraPosition().zoom;
                gotoLocation(lat, lon, zoom);

                // Cleared again so only the new marker is drawn.
                removeMarkers();
                marker = placeMarkerAt(lat, lon, map, this);

                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(6);
                latTextfield.setText(df.format(lat));
                lonTextfield.setText(df.format(lon));
                MapDataHandler.getInstance().setLatitude(lat);
                MapDataHandler.getInstance().setLongitude(lon);
                MapDataHandler.getInstance().setCountry(address.getCountryCode());
                MapDataHandler.getInstance().setState(stateAbr);
                MapDataHandler.getInstance().setAddress(streetAddress);
                tappedText = et.getText().toString();

                //Street reverse geocoded or city state string?
                if (city != null && stateAbr != null) {
                    MapDataHandler.getInstance().setName(cityState);
                } else {
                    String addressString = et.getText().toString();
                    MapDataHandler.getInstance().setName(addressString);
                }
            } else {
                marker = placeMarkerAt(MapDataHandler.getInstance().getLatitude(), MapDataHandler.getInstance().getLongitude(), map, this);
            }
        } catch (Exception e) {
            // Errors are logged and the marker is redrawn at the stored location.
            Logger.iLog("BSAddLocationMapboxActivity. Exception initializing map: " + e, this);
            removeMarkers();
            marker = placeMarkerAt(MapDataHandler.getInstance().getLatitude(), MapDataHandler.getInstance().getLongitude(), map, this);
            Toast.makeText(this, R.string.no_valid_location_found, Toast.LENGTH_LONG).show();
        }
        // Returning true marks the click as handled by this listener.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Done menu item validates and may close the screen.
        if (id == R.id.done) {
            doneButtonPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills field and labels from the shared store.
        locationNameField.setText(MapDataHandler.getInstance().getName());

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(6);
        latTextfield.setText(df.format(MapDataHandler.getInstance().getLatitude()));
        lonTextfield.setText(df.format(MapDataHandler.getInstance().getLongitude()));

        // on initial opening of this map we must check that the map isn't null since there is a
        // bit of delay to initialize it
        if (map != null) {
            // Only once the map exists; on first open the style callback centres it.
            removeMarkers();
            // center on last location
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(MapDataHandler.getInstance().getLatitude(),
                    MapDataHandler.getInstance().getLongitude()), 10);
            // Zoom 10 here, versus 3 on first load.
            map.moveCamera(update);
            marker = placeMarkerAt(MapDataHandler.getInstance().getLatitude(), MapDataHandler.getInstance().getLongitude(), map, this);
        }
    }

    @Override
    public void setRunning() {
        // Writes true under the key active, committing synchronously.
        SharedPreferences settings = getSharedPreferences(getLocalClassName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("active", true);
        editor.commit();
    }

    @Override
    public void stopRunning() {
        // Writes false under the key active, committing synchronously.
        SharedPreferences settings = getSharedPreferences(getLocalClassName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("active", false);
        editor.commit();
    }

    /**
     * Applies any unsubmitted field text with one more search before deciding to close; an I/O
     * error keeps the screen open silently.
     */
    private void doneButtonPressed() {
        try {
            if (!locationNameField.getText().toString().equals(tappedText)) {
                geoLocate(null);
            }
        } catch (IOException e) {
            Logger.iLog("BSAddLocationMapboxActivity. Exception on done: " + e, this);
        }

        // Stays open only when the map is ready but has no marker; with no map yet it finishes
        // anyway.
        if (marker == null && map != null) {
            Toast toast = Toast.makeText(getApplicationContext(), "Please specify a location", Toast.LENGTH_LONG);
            toast.show();
        } else {
            finish();
        }
    }
}
