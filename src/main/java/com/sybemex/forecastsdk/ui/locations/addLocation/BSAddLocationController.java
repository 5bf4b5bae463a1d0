/*
 * Backs an add-or-edit-location screen. viewResumed loads the model by uuid or makes a blank one,
 * and applies any pick waiting in MapDataHandler. Place selections and geocoder placemarks then
 * fill in its coordinates, names, state, city and country. updateLocationForInput decides whether
 * to register, update or delete the location on the server before storing it locally, reporting
 * through a CompletionHandler. State is shared through the location, newLocation, locationEdited
 * and alertsActive fields. viewCreated must run first because every geocoder, placemark and
 * logging path goes through geocodeMgr.
 */
package com.sybemex.forecastsdk.ui.locations.addLocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSSubscription;
import com.sybemex.forecastsdk.ui.maps.MapDataHandler;
import com.sybemex.forecastsdk.utils.Logger;
import com.sybemex.forecastsdk.models.StateUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Controller class for calling the methods on the given location model
 */

class BSAddLocationController {

    /**
     * Implemented by the view. It supplies the name field text, the alert switch and the
     * subscription map read at save time, and receives the display name composed by
     * updateLocationForPlace.
     */
    interface BSAddLocationControllerDelegate {
        void locationUpdateWithName(String location);

        Boolean getAlertsSwitchState();

        String getNameFieldText();

        /**
         * May return null, and the result is handed straight to setSubscriptionMap.
         */
        @Nullable
        HashMap<String, BSSubscription> getSubscriptions();
    }

    /**
     * Set by the view. updateLocationForInput dereferences it unchecked, so it must be assigned
     * before saving, while updateLocationForPlace tolerates null.
     */
    public BSAddLocationControllerDelegate delegate;
    /**
     * The model being edited, either a favorite or the device location. Delete callbacks in
     * viewStopped and handleBack set it to null, which is why the asynchronous save callbacks
     * check it before use.
     */
    private BSLocationModel location;
    private MyGeocodeMgr geocodeMgr;
    /**
     * Set by map picks, place updates and alert toggles, and read by handleBack to decide whether
     * to ask before leaving.
     */
    private Boolean locationEdited = false;
    /**
     * True only after viewResumed built a blank model. Save paths then call addLocation and
     * refreshWeatherData instead of save.
     */
    private Boolean newLocation = false;
    /**
     * Overwritten from the delegate's switch on every updateLocationForInput, so a value from
     * toggleAlertsForLocation lasts only until the next save.
     */
    private Boolean alertsActive = false;

    BSAddLocationController() {
        // Empty constructor
    }

    /**
     * The view was created.  Set up the view controller.
     *
     * @param context Context from the view
     */
    void viewCreated(final Context context) {
        // The geocode manager holds this context for Geocoder lookups and logging.
        this.geocodeMgr = new MyGeocodeMgr(context);
    }

    /**
     * The view was resumed.  Update the view based on the state of the last search and reset the MapDataHandler
     *
     * @param uuid UUID of the location for this view
     */
    void viewResumed(final String uuid) {
        // A null uuid leaves any model from an earlier resume in place and leaves newLocation
        // unchanged. A non-null uuid always marks the screen as editing an existing location.
        if (uuid != null) {
            // Favorites are searched first. The device location is used only when its uuid
            // matches, otherwise location stays null and a blank model is built below.
            this.location = BSFavLocManager.getInstance().getLocationForId(uuid);
            if (this.location == null) {
                BSDeviceLocationModel deviceLocationModel = BSDeviceManager.getInstance().getDeviceLocation(false, false, false);
                if (deviceLocationModel != null && uuid.equals(deviceLocationModel.getUuid())) {
                    this.location = deviceLocationModel;
                }
            }
            newLocation = false;
        }
        if (this.location != null) {
            // Applied once and then reset, so a later resume does not copy the same map pick over
            // fresh edits.
            if (MapDataHandler.getInstance().didUpdate()) {
                this.location.setActualName(MapDataHandler.getInstance().getName());
                this.location.setState(MapDataHandler.getInstance().getState());
                this.location.setCountry(MapDataHandler.getInstance().getCountry());
                this.location.setStreetAddress(MapDataHandler.getInstance().getAddress());
                this.location.setCoordinate(new LatLng(MapDataHandler.getInstance().getLatitude(), MapDataHandler.getInstance().getLongitude()));
                MapDataHandler.getInstance().reset();
                locationEdited = true;
            }
            // An empty nickname defaults to the street address, then the actual name. If both are
            // empty it stays empty.
            if (this.location.getNickName() == null || this.location.getNickName().isEmpty()) {
                if (this.location.getStreetAddress() != null && !this.location.getStreetAddress().isEmpty()) {
                    this.location.setNickName(this.location.getStreetAddress());
                } else if (this.location.getActualName() != null && !this.location.getActualName().isEmpty()) {
                    this.location.setNickName(this.location.getActualName());
                }
            }
        } else {
            // Starts at 0.0, 0.0 with empty names. viewStopped and handleBack remove a model whose
            // hasValidCoordinates is false, so an abandoned blank entry does not persist.
            this.location = new BSFavoriteLocationModel(0.0, 0.0);
            this.location.setActualName("");
            this.location.setNickName("");
            newLocation = true;
        }
    }

    /**
     * The view was stopped.  Update the location model accordingly
     */
    void viewStopped(final Boolean segue) {
        // When segue is true the model is kept even without valid coordinates, so the screen being
        // navigated to still has it.
        if (this.location != null && !this.location.hasValidCoordinates() && !segue) {
            BSFavLocManager.getInstance().deleteLocation(this.location, false, new CompletionHandler() {
                @Override
                public void onSuccess() {
                    // Clearing the field makes pending save callbacks return early instead of
                    // saving a deleted model.
                    BSAddLocationController.this.location = null;
                }

                @Override
                public void onFailure(Throwable error) {

                }
            });
        }
    }

    /**
     * @return Location model
     */
    BSLocationModel getLocation() {
        return this.location;
    }

    /**
     * @return Selected placemark name
     */
    String getSelectedPlacemarkName() {
        // Returns "" when nothing is selected. getTextFieldEntry may also write the street address
        // onto location.
        final MyGeocode placemark = geocodeMgr.getSelectedPlacemark();
        if (placemark != null) {
            return placemark.getTextFieldEntry();
        }
        return "";
    }

    /**
     * Update the location model for the given input
     */
    void updateLocationForInput(final CompletionHandler complete) {
        // Without valid coordinates nothing is saved and the handler succeeds at once, at the
        // bottom of this method.
        if (this.location != null && this.location.hasValidCoordinates()) {
            // Relies on a non-null nickname, which viewResumed guarantees for blank models by
            // setting "".
            if (this.location.getNickName().isEmpty()) {
                this.location.setNickName(this.location.getActualName());
            }
            // A non-empty name field wins over the default nickname. An empty field keeps it.
            if (delegate.getNameFieldText().length() != 0) {
                this.location.setNickName(delegate.getNameFieldText());
            }
            alertsActive = delegate.getAlertsSwitchState();

            // Three outcomes. Alerts on and registered: update the server record, then
            // subscriptions. Alerts on and unregistered: register, then push subscriptions. Alerts
            // off: store locally, deleting the server record first if one exists.
            if (alertsActive && this.location.isRegisteredOnServer()) {
                this.location.setSubscriptionMap(delegate.getSubscriptions());
                this.location.geocodeTimezone();
                BSFavLocManager.getInstance().updateLocationOnServer(this.location, new CompletionHandler() {
                    @Override
                    public void onSuccess() {
                        // Subscriptions are sent only after the location update succeeds, and the
                        // model is saved only after both calls succeed.
                        location.updateSubscriptionsOnServer(new CompletionHandler() {
                            @Override
                            public void onFailure(Throwable e) {
                                complete.onFailure(e);
                            }

                            @Override
                            public void onSuccess() {
                                // The location may have been nulled by a delete while waiting. In
                                // that case neither save nor complete runs.
                                if (location == null) {
                                    return;
                                }
                                location.save();
                                complete.onSuccess();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        complete.onFailure(e);
                    }
                });
            } else if (alertsActive && !this.location.isRegisteredOnServer()) {
                this.location.geocodeTimezone();
                this.location.initOnServer(new CompletionHandler() {
                    @Override
                    public void onSuccess() {
                        // Here subscriptions are attached only after initOnServer succeeds,
                        // whereas the registered branch attaches them before the update.
                        location.setSubscriptionMap(delegate.getSubscriptions());
                        location.updateSubscriptionsOnServer(new CompletionHandler() {
                            @Override
                            public void onFailure(Throwable e) {
                                complete.onFailure(e);
                            }

                            @Override
                            public void onSuccess() {
                                if (location == null) {
                                    return;
                                }
                                // New models are added to the manager and fetch weather, and
                                // existing ones are only saved.
                                if (newLocation) {
                                    BSFavLocManager.getInstance().addLocation(location);
                                    location.refreshWeatherData();
                                } else {
                                    location.save();
                                }
                                complete.onSuccess();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        complete.onFailure(e);
                    }
                });
            } else {
                // Alerts are off, so an unregistered model needs no server call and completes
                // synchronously.
                if (!this.location.isRegisteredOnServer()) {
                    if (newLocation) {
                        BSFavLocManager.getInstance().addLocation(this.location);
                        this.location.refreshWeatherData();
                    } else {
                        this.location.save();
                    }
                    complete.onSuccess();
                } else {
                    final BSFavLocManager favLocManager = BSFavLocManager.getInstance();
                    // After the manager deletes the registered entry, the model gets a new uuid
                    // from setUuidToRandomDefault and is stored again as a local-only location.
                    favLocManager.deleteLocation(this.location, false, new CompletionHandler() {
                        @Override
                        public void onSuccess() {
                            if (location == null) {
                                return;
                            }
                            location.setUuidToRandomDefault();
                            if (newLocation) {
                                BSFavLocManager.getInstance().addLocation(location);
                                location.refreshWeatherData();
                            } else {
                                location.save();
                            }
                            complete.onSuccess();
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            complete.onFailure(e);
                        }
                    });
                }
            }
        } else {
            complete.onSuccess();
        }
    }

    /**
     * Update the given location model from the given place object
     *
     * @param place Place containing new location information
     */
    void updateLocationForPlace(@Nullable final Place place) {

        // Without a model the place is ignored entirely, including the delegate callback.
        if (this.location == null) {
            return;
        }

        String state = "";
        String country = "";
        String name;
        String city = "";

        if (place != null) {
            location.setCoordinate(place.getLatLng());

            // Uses the place name, except when the address equals "Washington, DC, USA" ignoring
            // case, which yields "Washington, DC".
            if (place.getAddress() == null) {
                name = place.getName().toString();
            } else {
                if (place.getAddress().equalsIgnoreCase("Washington, DC, USA")) {
                    name = "Washington, DC";
                } else {
                    name = place.getName().toString();
                }
            }
        } else {
            name = "";
        }

        // State, country and city each get their own try block, so an IOException in one lookup
        // does not lose results from the others. Each catch still sets the field from the values
        // held so far.
        try {
            if (place != null && place.getLatLng() != null) {
                // Returns null when the geocoder finds no address, which the naming checks below
                // allow for.
                state = geocodeMgr.getStateNameFromCoordinates(place.getLatLng().latitude, place.getLatLng().longitude);
            }
            if (!name.isEmpty() && name.equalsIgnoreCase("Washington, DC")) {
                // Washington, DC gets its state from the "District Of Columbia" entry rather than
                // the reverse-geocoded admin area.
                this.location.setState(new StateUtils().getStateAbbr("District Of Columbia"));
            } else {
                this.location.setState(new StateUtils().getStateAbbr(state));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // If the lookup threw, state is still "", so only the DC name produces a real
            // abbreviation here.
            this.location.setState(new StateUtils().getStateAbbr(name.equalsIgnoreCase("Washington, DC") ? "District Of Columbia" : state));
        }

        try {
            if (place != null && place.getLatLng() != null) {
                country = geocodeMgr.getCountryNameFromCoordinates(place.getLatLng().latitude, place.getLatLng().longitude);
            }
            this.location.setCountry(country);
        } catch (IOException e) {
            e.printStackTrace();
            this.location.setCountry(country);
        }

        try {
            if (place != null && place.getLatLng() != null) {
                city = geocodeMgr.getCityNameFromCoordinates(place.getLatLng().latitude, place.getLatLng().longitude);
            }

            // The city is forced to "Washington" for DC, regardless of the locality returned.
            if (!name.isEmpty() && name.equalsIgnoreCase("Washington, DC")) {
                this.location.setCity("Washington");
            } else {
                this.location.setCity(city);
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.location.setCity(name.equalsIgnoreCase("Washington, DC") ? "Washington" : city);
        }

        locationEdited = true;

        // Composes the display name. For example, if name is "Space Needle", city "Seattle" and
        // getStateAbbr("Washington") returns "WA", the result is "Space Needle, Seattle, WA". When
        // city equals name, the next branch gives "Seattle, WA". Without an abbreviation the full
        // state name is used.
        if (!name.isEmpty() && name.equalsIgnoreCase("Washington, DC")) {
            if (delegate != null) {
                delegate.locationUpdateWithName(name);
            }

            location.setActualName(name);
        } else if (city != null && !city.isEmpty() && state != null && !state.isEmpty() && !city.equalsIgnoreCase(name)) {
            if (new StateUtils().getStateAbbr(state) != null) {
                if (delegate != null) {
                    delegate.locationUpdateWithName(name + ", " + city + ", " + new StateUtils().getStateAbbr(state));
                }

                location.setActualName(name + ", " + city + ", " + new StateUtils().getStateAbbr(state));
            } else {
                if (delegate != null) {
                    delegate.locationUpdateWithName(name + ", " + city + ", " + state);
                }

                location.setActualName(name + ", " + city + ", " + state);
            }
        } else if (state != null && !state.isEmpty()) {
            if (new StateUtils().getStateAbbr(state) != null) {
                if (delegate != null) {
                    delegate.locationUpdateWithName(name + ", " + new StateUtils().getStateAbbr(state));
                }
                location.setActualName(name + ", " + new StateUtils().getStateAbbr(state));
            } else {
                if (delegate != null) {
                    delegate.locationUpdateWithName(name + ", " + state);
                }

                location.setActualName(name + ", " + state);
            }
        } else if (city != null && !city.isEmpty()) {
            if (delegate != null) {
                delegate.locationUpdateWithName(name + ", " + city);
            }
            location.setActualName(name + ", " + city);
        } else {
            if (delegate != null) {
                delegate.locationUpdateWithName(name);
            }
            location.setActualName(name);
        }

        // The nickname gets the bare name, not the composed actual name.
        location.setNickName(name);

        if (place != null) {
            Logger.iLog("PlaceAutocompleteFragment", "Place: " + place.getName(), geocodeMgr.getContext());
        }
    }

    /**
     * Update the the location model based on the selected position
     *
     * @param position Position in the list of placemarks
     */
    void updateLocationForSelectedPosition(final int position) {
        // An out-of-range index leaves the previous selection unchanged, so the fields below may
        // be copied from that earlier placemark.
        this.geocodeMgr.selectPlacemarkAtIndex(position);
        if (this.location != null && this.geocodeMgr.getSelectedPlacemark() != null) {
            this.location.setCoordinate(this.geocodeMgr.getSelectedPlacemark().getCoordinates());
            // getTextFieldEntry can also set the street address on the model as a side effect.
            this.location.setActualName(this.geocodeMgr.getSelectedPlacemark().getTextFieldEntry());
            this.location.setState(this.geocodeMgr.getSelectedPlacemark().state);
            this.location.setCity(this.geocodeMgr.getSelectedPlacemark().city);
            this.location.setCountry(this.geocodeMgr.getSelectedPlacemark().country);
        }
    }

    /**
     * Set and update alerts for a location
     */
    void updateLocationSubscription(final String code, final Boolean subscribed, final CompletionHandler complete) {
        if (location != null) {
            Logger.eLog("!", "SETTING ALERTS: (" + code + ") " + subscribed, this.geocodeMgr.getContext());
            // Changes one code, then sends the whole subscription set. The local save happens only
            // after the server accepts it.
            this.location.setSubscribedForCode(subscribed, code);
            this.location.updateSubscriptionsOnServer(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    location.save();
                    complete.onSuccess();
                }

                @Override
                public void onFailure(Throwable e) {
                    complete.onFailure(e);
                }
            });
        }
    }

    /**
     * Toggle whether or not alerts are activated for a location
     *
     * @param active {Boolean} Whether to set alerts to active or inactive
     * @return {Boolean} Whether or not the alerts were toggled
     */
    Boolean toggleAlertsForLocation(final Boolean active) {
        // Only records the choice and marks the screen edited. No server call happens until
        // updateLocationForInput.
        if (location != null) {
            alertsActive = active;
            locationEdited = true;
            return true;
        }
        return false;
    }

    /**
     * Toggle whether or not the location has been edited
     */
    void toggleLocationEdited(final Boolean bool) {
        locationEdited = bool;
    }

    /**
     * @return {Boolean} Whether or not the location being edited is a new location
     */
    boolean isNewLocation() {
        return newLocation;
    }

    /**
     * Handle leaving the view, confirming first if there are unsaved changes
     */
    void handleBack(final Context activity, final CompletionHandler complete) {
        // With unsaved edits a confirmation appears. Cancel just dismisses it, and complete is not
        // called.
        if (locationEdited) {
            new AlertDialog.Builder(activity)
                    .setTitle("Confirm")
                    .setMessage("You have unsaved changes. Are you sure you want to leave?.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
                        // Confirming on a new location deletes the unsaved model. Existing
                        // locations are left as stored.
                        if (newLocation && location != null) {
                            BSFavLocManager.getInstance().deleteLocation(location, false, new CompletionHandler() {
                                @Override
                                public void onSuccess() {
                                    complete.onSuccess();
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    complete.onFailure(error);
                                }
                            });
                        } else {
                            complete.onSuccess();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null).show();
        } else {
            // With no edits, a model lacking valid coordinates is deleted before leaving. The
            // failure callback is empty, so complete runs only if the delete succeeds.
            if (location != null && !location.hasValidCoordinates()) {
                BSFavLocManager.getInstance().deleteLocation(location, false, new CompletionHandler() {
                    @Override
                    public void onSuccess() {
                        location = null;
                        complete.onSuccess();
                    }

                    @Override
                    public void onFailure(Throwable error) {

                    }
                });
            } else {
                complete.onSuccess();
            }
        }
    }

    /**
     * @return Whether or not the chosen location has valid coordinates
     */
    Boolean hasValidLocation() {
        // Requires location to be non-null.
        return location.hasValidCoordinates();
    }

    /**
     * Holds the context for geocoder calls and logging, plus a placemark list and the currently
     * selected entry.
     */
    private class MyGeocodeMgr {
        private final List<MyGeocode> placemarks = new ArrayList<>();
        private final Context context;
        private MyGeocode selectedPlacemark;

        private MyGeocodeMgr(final Context context) {
            this.context = context;
        }

        /**
         * Ignores out-of-range indexes, keeping the current selection.
         */
        private void selectPlacemarkAtIndex(final int ndx) {
            if (ndx >= 0 && ndx < placemarks.size()) {
                selectedPlacemark = getPlacemarkAtIndex(ndx);
            }
        }

        private MyGeocode getPlacemarkAtIndex(final int ndx) {
            if (ndx >= 0 && ndx < placemarks.size()) {
                return placemarks.get(ndx);
            } else {
                return null;
            }
        }

        private MyGeocode getSelectedPlacemark() {
            return selectedPlacemark;
        }

        /**
         * Each lookup builds a new Geocoder and asks for one result. Geocoder throws IOException
         * when the service or network fails. An empty or null result returns null.
         */
        private String getStateNameFromCoordinates(final double latitude, final double longitude) throws IOException {

            Geocoder coder = new Geocoder(context);
            List<Address> addresses;

            addresses = coder.getFromLocation(latitude, longitude, 1);

            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0).getAdminArea();
            } else {
                return null;
            }

        }

        /**
         * Same single-result reverse lookup, returning the country name.
         */
        private String getCountryNameFromCoordinates(final double latitude, final double longitude) throws IOException {

            Geocoder coder = new Geocoder(context);
            List<Address> addresses;

            addresses = coder.getFromLocation(latitude, longitude, 1);

            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0).getCountryName();
            } else {
                return null;
            }

        }

        /**
         * Same single-result reverse lookup, returning the locality used as city.
         */
        private String getCityNameFromCoordinates(final double latitude, final double longitude) throws IOException {

            Geocoder coder = new Geocoder(context);
            List<Address> addresses;

            addresses = coder.getFromLocation(latitude, longitude, 1);

            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0).getLocality();
            } else {
                return null;
            }

        }

        public void add(final MyGeocode placemark) {
            placemarks.add(placemark);
        }

        /**
         * Also drops the selection, so it cannot refer to an entry no longer in the list.
         */
        public void clear() {
            placemarks.clear();
            selectedPlacemark = null;
        }

        public Context getContext() {
            return context;
        }
    }

    /**
     * One search candidate built from either a Placemark or an android Address. Its city and
     * country are fixed at construction, while the other fields are left null when unavailable.
     */
    private class MyGeocode {
        public Double lat;
        public Double lon;
        public String name;
        public String state;
        private String subThoroughfare;
        private String thoroughfare;
        private String fullAddress;
        private String featureName;
        private final String city;
        private final String country;

        /**
         * The first matching rule wins, and the first three also write the model's street address.
         * For example, an Address with number "12", street "Main St", locality "Springfield" and
         * admin area "Illinois" returns "12 Main St, Springfield, Illinois" and stores "12 Main St
         * Springfield, Illinois".
         */
        private String getTextFieldEntry() {
            if (fullAddress != null && city != null && state != null) {
                location.setStreetAddress(fullAddress + " " + this.name);
                return fullAddress + ", " + this.name;
            } else if (thoroughfare != null && city != null && state != null) {
                location.setStreetAddress(thoroughfare + " " + this.name);
                return thoroughfare + ", " + this.name;
            } else if (fullAddress != null) {
                location.setStreetAddress(fullAddress);
                return fullAddress;
            } else if (city != null && state != null) {
                return city + ", " + state;
            } else if (featureName != null) {
                return featureName;
            } else if (city != null) {
                return city;
            } else if (state != null) {
                return state;
            } else {
                return null;
            }
        }

        /**
         * Prefers "city, state", then city alone, then state alone. Returns null when neither is
         * set.
         */
        public String getActualName() {
            if (city != null && state != null) {
                return city + ", " + state;
            } else if (city != null) {
                return city;
            } else if (state != null) {
                return state;
            } else {
                return null;
            }
        }

        /**
         * Placemark candidates have no street or feature fields, so getTextFieldEntry can give
         * only city and state forms for them. The state is the short name when present.
         */
        private MyGeocode(final Placemark placemark) {
            lat = placemark.coordinate.latitude;
            lon = placemark.coordinate.longitude;
            city = placemark.city;
            Placemark.State placemarkState = placemark.state;
            if (placemarkState != null) {
                state = placemarkState.getShortName();
            }
            country = placemark.country;
            name = placemark.fullName;
        }

        private MyGeocode(final Address address) {
            lat = address.getLatitude();
            lon = address.getLongitude();
            city = address.getLocality();
            state = address.getAdminArea();
            country = address.getCountryName();
            name = city + ", " + state;
            subThoroughfare = address.getSubThoroughfare();
            thoroughfare = address.getThoroughfare();
            featureName = address.getFeatureName();

            // A full address needs both house number and street. Otherwise getTextFieldEntry falls
            // back to the street or later rules.
            if (subThoroughfare != null && thoroughfare != null) {
                fullAddress = subThoroughfare + " " + thoroughfare;
            }
        }

        /**
         * Builds a new LatLng from the stored latitude and longitude on each call.
         */
        private LatLng getCoordinates() {
            return new LatLng(lat, lon);
        }
    }

}
