/*
 * Lets the user pick a location on a Google map, by typing a place into the address field or by
 * tapping the map, and saves the chosen coordinates and names in the shared MapDataHandler
 * singleton. onCreate calls initMap, whose async callback stores the GoogleMap, installs the tap
 * handler and draws a marker at the stored position. Until that callback runs, map is null, so
 * geoLocate, removeMarkers and onResume's recentering do nothing. Typed text is forward-geocoded
 * in geoLocate and taps are reverse-geocoded. Both paths clear the map, place one marker, show
 * six-decimal coordinates and write to MapDataHandler, which onResume reads back.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.FontColorManager;
import com.sybemex.forecastsdk.controllers.StringManager;
import com.sybemex.forecastsdk.core.BaseActivity;
import com.sybemex.forecastsdk.utils.Logger;
import com.sybemex.forecastsdk.models.StateUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import core.util.text.strings.LogMessageBuilder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * Chosen-location state is kept in MapDataHandler rather than in this activity, so the values
 * outlive the screen and are read back whenever it resumes.
 */
public class BSAddLocationMapActivity extends BaseActivity {
    /**
     * Zoom used when the camera jumps to a typed search result; taps keep the current zoom, the
     * first map load uses 3 and onResume uses 10.
     */
    private static final float DEFAULTZOOM = 12f;

    //view references
    private EditText locationNameField;
    /**
     * Labels showing the chosen latitude and longitude, filled from MapDataHandler in onResume and
     * again after each successful geocode.
     */
    private TextView latTextfield,
            lonTextfield;

    //reference to the map object itself
    private GoogleMap map;
    /**
     * Last marker placed; doneButtonPressed checks it for null to decide whether a location has
     * been chosen.
     */
    private Marker marker;
    /**
     * Field text written by the last successful map tap.
     */
    private String tappedText;

    /**
     * The null check keeps a repeat call from requesting the map again once one is held; the map
     * arrives later through the callback.
     */
    private void initMap() {
        // Activity reference used as the context for Geocoder and MapUtil inside the nested
        // lambdas.
        final BSAddLocationMapActivity activity = this;
        if (map == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(googleMap -> {
                        // Assigned first so removeMarkers, gotoLocation, geoLocate and onResume
                        // can use the map from this point on.
                        map = googleMap;

                        if (map != null) {
                            // Each tap reverse-geocodes the tapped point, fills the address field
                            // with the best text available, recenters at the current zoom and
                            // replaces the marker.
                            map.setOnMapClickListener(latLng -> {
                                //hide keyboard
                                hideKeyboard(locationNameField);

                                //clear previous marker
                                removeMarkers();

                                // A new Geocoder per tap; the lookup below blocks the UI thread
                                // while it asks for up to five addresses, of which only the first
                                // is used.
                                Geocoder coder = new Geocoder(activity);

                                try {
                                    List<Address> locations = coder.getFromLocation(latLng.latitude, latLng.longitude, 5);
                                    if (locations != null && !locations.isEmpty()) {

                                        Address address = locations.get(0);
                                        String city = address.getLocality();
                                        String state = address.getAdminArea();
                                        String stateAbr = new StateUtils().getStateAbbr(state);
                                        // Built even when city or stateAbr is null, which puts the
                                        // text null into the string; later uses check city first.
                                        String cityState = city + ", " + stateAbr;
                                        String subThoroughFare = address.getSubThoroughfare();
                                        String thoroughFare = address.getThoroughfare();
                                        String featureName = address.getFeatureName();

                                        // Stays empty unless both the house number and the street
                                        // are known, e.g. 100 and Main St give 100 Main St.
                                        String streetAddress = "";
                                        if (subThoroughFare != null && thoroughFare != null) {
                                            streetAddress = subThoroughFare + " " + thoroughFare;
                                        }

                                        EditText et = (EditText) findViewById(R.id.address_field);
                                        // Tries the most specific text first: street with
                                        // city/state, street name with city/state, street alone,
                                        // city with the full state name, feature name, city,
                                        // state, then a not-found message. With 100, Main St, a
                                        // city and a state all present, the first branch shows 100
                                        // Main St followed by cityState.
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
                                        double lat = latLng.latitude;
                                        double lon = latLng.longitude;
                                        // Reuses the user's current zoom so a tap only recenters,
                                        // without zooming in or out.
                                        float zoom = map.getCameraPosition().zoom;
                                        gotoLocation(lat, lon, zoom);

                                        // Cleared again right before placing so the new marker is
                                        // the only one drawn.
                                        removeMarkers();
                                        marker = MapUtil.placeMarkerAt(lat, lon, map, activity);

                                        // At most six fraction digits with rounding, e.g.
                                        // 34.1234567 shows as 34.123457; separators follow the
                                        // default locale.
                                        DecimalFormat df = new DecimalFormat();
                                        df.setMaximumFractionDigits(6);
                                        latTextfield.setText(df.format(lat));
                                        lonTextfield.setText(df.format(lon));
                                        // Coordinates are saved even when the address text fell
                                        // through to the not-found message.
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
                                        marker = MapUtil.placeMarkerAt(MapDataHandler.getInstance().getLatitude(),
                                                MapDataHandler.getInstance().getLongitude(), map, activity);
                                    }
                                } catch (Exception e) {
                                    // Any failure, including geocoder I/O errors, is logged and
                                    // reported; the map was cleared at the start of the tap, so
                                    // the stored location is drawn again.
                                    Logger.iLog("BSAddLocationMapActivity. Exception initializing map: " + e, this);
                                    marker = MapUtil.placeMarkerAt(MapDataHandler.getInstance().getLatitude(),
                                            MapDataHandler.getInstance().getLongitude(), map, activity);
                                    Toast.makeText(activity, R.string.no_valid_location_found, Toast.LENGTH_LONG).show();
                                }
                            });

                            //remove any previous markers
                            removeMarkers();
                            //center on last location for now
                            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(MapDataHandler.getInstance().getLatitude(), MapDataHandler.getInstance().getLongitude()), 3);
                            // Wide zoom of 3 on first load, centred on the stored coordinates,
                            // which onCreate already reset to the USA centre when they were
                            // invalid.
                            map.moveCamera(update);
							// Drawing the stored location up front means Done can finish without
							// the user picking anything new.
							marker = MapUtil.placeMarkerAt(MapDataHandler.getInstance().getLatitude(),
									MapDataHandler.getInstance().getLongitude(),
									map, this);
                        }
                    });
        }
    }

    /**
     * map.clear removes everything drawn on the map, not only markers; it does nothing while the
     * map is not ready.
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
     * argument is never read, so doneButtonPressed can pass null. Geocoder I/O errors propagate to
     * the caller.
     */
    public void geoLocate(View view) throws IOException {
        //Prevent an NPE if the map isn't initialized
        if(map == null){
            return;
        }

        EditText et = (EditText) findViewById(R.id.address_field);
        String location = et.getText().toString();

        // Empty text leaves the map and the stored data unchanged.
        if (location.length() == 0) {
            return;
        }

        // These two words, matched ignoring case, jump to fixed coordinates and place a marker;
        // geocoding still runs afterwards and overrides them if it returns a match.
        if (location.equalsIgnoreCase("XENU")) {
            gotoLocation(42, -134, DEFAULTZOOM);
            removeMarkers();
            marker = MapUtil.placeMarkerAt(42.0, -134.0, map, this);
        } else if (location.equalsIgnoreCase("TEEGEEACK")) {
            gotoLocation(34, -134, DEFAULTZOOM);
            removeMarkers();
            marker = MapUtil.placeMarkerAt(34.0, -134.0, map, this);
        }

        Geocoder coder = new Geocoder(this);
        // Blocking lookup of up to five matches; only the first is used.
        List<Address> locations = coder.getFromLocationName(location, 5);

        // Text equal to United States is skipped even when the geocoder finds it, leaving the
        // previous selection in place.
        if (locations != null && !locations.isEmpty() && !location.equalsIgnoreCase("United States")) {
            Address address = locations.get(0);

            String city = address.getLocality();
            String state = address.getAdminArea();
            String country = address.getCountryCode();
            String stateAbr = new StateUtils().getStateAbbr(state);
            String streetAbr;
            String subThoroughFare = address.getSubThoroughfare();
            String thoroughFare = address.getThoroughfare();

            // Name saved for the location: city and state abbreviation joined with a comma.
            String cityString = LogMessageBuilder.concat(city, ", ", stateAbr);

            // Only when both number and street are known; otherwise setAddress is not called and
            // any address saved earlier stays in MapDataHandler.
            if (subThoroughFare != null && thoroughFare != null) {
                streetAbr = LogMessageBuilder.concat(subThoroughFare, " ", thoroughFare);
            } else {
                streetAbr = "";
            }

            double lat = address.getLatitude();
            double lon = address.getLongitude();

            gotoLocation(lat, lon, DEFAULTZOOM);
            removeMarkers();
            marker = MapUtil.placeMarkerAt(lat, lon, map, this);

            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(6);
            latTextfield.setText(df.format(lat));
            lonTextfield.setText(df.format(lon));
            // Raw coordinates are stored, not the six-digit display text.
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
     * Jumps the camera without animation; callers must ensure map is non-null first.
     */
    private void gotoLocation(double lat, double lon, float zoom) {
        LatLng ll = new LatLng(lat, lon);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ll, zoom);
        map.moveCamera(update);
    }

    /**
     * Uses the given view's window token, so the view must be attached to this window.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean isRunning() {
        // Reads the "active" flag setRunning and stopRunning write, true when it is absent.
        return getSharedPreferences(getLocalClassName(), Activity.MODE_PRIVATE)
                .getBoolean("active", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initMap, because the map fragment is looked up in it.
        setContentView(R.layout.activity_addloc_map);

        // If the MapDataHandler has no valid coordinates then center in the USA
        if (!MapDataHandler.getInstance().hasValidCoords()) {
            MapDataHandler.getInstance().centerInUSA();
        }

        // Starts the async map load; its callback can run only after onCreate returns, by which
        // time the views below are assigned.
        initMap();

        locationNameField = (EditText) findViewById(R.id.address_field);
        // Field styling comes from FontColorManager rather than the layout.
        locationNameField.setHintTextColor(FontColorManager.getInstance().nameYourLocationEditTextHintColor);
        locationNameField.setTextColor(FontColorManager.getInstance().nameYourLocationEditTextColor);
        locationNameField.setTypeface(FontColorManager.getInstance().nameYourLocationEditTextFont);
        latTextfield = (TextView) findViewById(R.id.latitude_textview);
        lonTextfield = (TextView) findViewById(R.id.longitude_textview);

        //listen for user losing focus on the edittext
        locationNameField.setOnFocusChangeListener((view, hasFocus) -> {
            // Leaving the field runs a search with its current text.
            if (!hasFocus) {
                //try to geolocate
                try {
                    geoLocate(view);
                } catch (IOException e) {
                    Logger.iLog("BSAddLocationMapActivity. Exception on focus change: " + e, this);
                }
            }
        });

        //listen for user hitting done in the edittext
        locationNameField.setOnEditorActionListener((view, actionID, event) -> {
            // The Done key also runs a search; returning false lets the default handling of the
            // action continue.
            if (actionID == EditorInfo.IME_ACTION_DONE) {
                //try to geolocate
                try {
                    geoLocate(view);
                } catch (IOException e) {
                    Logger.iLog("BSAddLocationMapActivity. Exception on action done: " + e, this);
                }
            }

            return false;
        });

        //set top bar title
        if (getSupportActionBar() != null) {
            // Title text comes from StringManager.
            getSupportActionBar().setTitle(StringManager.getInstance().mapLocationTopBarText);
        }

        // Allow for custom portrait-only orientation
        if (getResources().getBoolean(R.bool.portrait_only)) {
            // Locks to portrait only when the portrait_only resource is true.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_location_menu, menu);
        // Returns the base class result so its own menu handling still applies.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Done menu item validates the pick and may close the screen.
        if (id == R.id.done) {
            doneButtonPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fields are refilled from the shared store, showing what the last geocode or earlier
        // visit saved.
        locationNameField.setText(MapDataHandler.getInstance().getName());

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(6);
        latTextfield.setText(df.format(MapDataHandler.getInstance().getLatitude()));
        lonTextfield.setText(df.format(MapDataHandler.getInstance().getLongitude()));

        // on initial opening of this map we must check that the map isn't null since there is a
        // bit of delay to initialize it
        if (map != null) {
            // Runs only on later resumes; on first open the map callback does this centering
            // instead.
            removeMarkers();
            // center on last location
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(MapDataHandler.getInstance().getLatitude(),
                    MapDataHandler.getInstance().getLongitude()), 10);
            // Zoom 10 here, versus 3 when the map first loads.
            map.moveCamera(update);
			marker = MapUtil.placeMarkerAt(MapDataHandler.getInstance().getLatitude(), MapDataHandler.getInstance().getLongitude(), map, this);
        }
    }

    @Override
    public void setRunning() {
        // Writes true under the key active in the class-named preferences file, committing
        // synchronously.
        SharedPreferences settings = getSharedPreferences(getLocalClassName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("active", true);
        editor.commit();
    }

    @Override
    public void stopRunning() {
        // Writes false under the same active key, committing synchronously.
        SharedPreferences settings = getSharedPreferences(getLocalClassName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("active", false);
        editor.commit();
    }

    /**
     * Runs one more search on the field text, so typed but unsubmitted input is applied, then
     * decides whether to close. A geocoder I/O error is logged and the current selection is used.
     */
    private void doneButtonPressed() {
        try {
            if (!locationNameField.getText().toString().equals(tappedText)) {
                geoLocate(null);
            }
        } catch (IOException e) {
            Logger.iLog("BSAddLocationMapActivity. Exception on done: " + e, this);
        }

        // The screen stays open only when the map is ready but no marker exists; if the map has
        // not loaded yet the activity finishes anyway.
        if (marker == null && map != null) {
            Toast toast = Toast.makeText(getApplicationContext(), "Please specify a location", Toast.LENGTH_LONG);
            toast.show();
        } else {
            finish();
        }
    }
}
