/*
 * Holds the core data of a saved location: coordinates, display names, address parts and a
 * timezone. It notifies registered listeners when the name or timezone changes. Each constructor
 * sets the names, starts an asynchronous timezone lookup, and generates a unique "Location N" name
 * when none is given. geocodeName fills the name and address from the Android Geocoder and saves.
 * updateWithData takes new coordinates from a server response. setActualName and setNickName keep
 * the nickname filled from the actual name when it would otherwise be null, and both fire the
 * name-change notification.
 */
package com.sybemex.forecastsdk.models;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.UTCOffset;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSCoreLocationModel extends BaseLocationModel {

    private transient static final String Key_Latitude = "Lat";
    private transient static final String Key_Longitude = "Lon";
    private transient static final String Key_NickName = "DisplayName";
    private transient static final String Key_ActualName = "ActualName";
    private transient static final String Key_TimeZone = "Timezone";
    private transient static final String Key_Address = "Address";
    private transient static final String Key_City = "City";
    private transient static final String Key_State = "State";
    private transient static final String Key_Country = "Country";

    /**
     * addCoreLocationListener keeps this list free of duplicates; every name or timezone change
     * loops over it in order.
     */
    private List<BSCoreLocationModelListener> coreListeners = new ArrayList<BSCoreLocationModelListener>();

    private String streetAddress;
    private String city;
    private String state;
    private String country;
    private String postalCode;
    private String nickName;
    private String actualName;
    private TimeZone timezone;
    /**
     * Time of the last successful name lookup. While it is null, the five-minute throttle in
     * geocodeName does not apply.
     */
    private Date lastNameGeocode;

    /**
     * Note the argument order, actual name before nickname. The coordinate constructors pass the
     * same name for both.
     */
    public BSCoreLocationModel(LatLng coordinate, String uuid, String actualName, String nickName, String timezoneId) {

        super(uuid);
        setLatitude(coordinate.latitude);
        setLongitude(coordinate.longitude);

        this.nickName = nickName;
        this.actualName = actualName;

        // TimeZone.getTimeZone falls back to GMT for an unknown id instead of returning null, so
        // the lookup below runs only when no id was given.
        if (timezoneId != null) {
            timezone = TimeZone.getTimeZone(timezoneId);
        }
        if (timezone == null) {
            geocodeTimezone();
        }

        // A generated name is used only when both names are missing; setActualName then copies it
        // into the nickname too.
        if ( (this.nickName == null) && (this.actualName == null) ) {
            String newName = generateRandomName();
            setActualName(newName);
        }
    }

    public BSCoreLocationModel(double wLat, double wLon) {
        this(wLat, wLon, null, null, null);
    }

    public BSCoreLocationModel(double wLat, double wLon, String uuid, String actualName, String timezoneId) {
        this(new LatLng(wLat, wLon), uuid, actualName, actualName, timezoneId);
    }

    /**
     * Rebuilds a location from saved JSON. Missing or null names stay null, while missing state,
     * city, country and address become empty strings. The postal code and timezone are not read,
     * so the timezone is always geocoded again.
     */
    public BSCoreLocationModel(JsonObject jsonObject, JsonDeserializationContext context) {
        super(jsonObject, context);

        // Latitude
        JsonElement tse = jsonObject.get(Key_Latitude);
        if ( (tse != null) && (tse.isJsonNull() == false) ) {

            double lldub = tse.getAsDouble();
            setLatitude(lldub);
        }

        // Longitude
        JsonElement ese = jsonObject.get(Key_Longitude);
        if ((ese != null) && (ese.isJsonNull() == false)) {

            double lldub = ese.getAsDouble();
            setLongitude(lldub);
        }

        // Nick Name
        JsonElement tle = jsonObject.get(Key_NickName);
        if ((tle != null) && (tle.isJsonNull() == false)) {

            nickName = tle.getAsString();
        } else {

            nickName = null;
        }

        // Actual Name
        JsonElement anle = jsonObject.get(Key_ActualName);
        if ((anle != null) && (anle.isJsonNull() == false)) {

            actualName = anle.getAsString();
        } else {

            actualName = null;
        }

        // State
        JsonElement staLe = jsonObject.get(Key_State);
        if ((staLe != null) && (staLe.isJsonNull() == false)) {

            state = staLe.getAsString();
        } else {

            state = "";
        }

        // City
        JsonElement ciLe = jsonObject.get(Key_City);
        if ((ciLe != null) && (ciLe.isJsonNull() == false)) {

            city = ciLe.getAsString();
        } else {

            city = "";
        }

        // Country
        JsonElement cuLe = jsonObject.get(Key_Country);
        if ((cuLe != null) && (cuLe.isJsonNull() == false)) {

            country = cuLe.getAsString();
        } else {

            country = "";
        }

        // Address
        JsonElement addLe = jsonObject.get(Key_Address);
        if ((addLe != null) && (addLe.isJsonNull() == false)) {

            streetAddress = addLe.getAsString();
        } else {
            streetAddress = "";
        }

        // Timezone
        geocodeTimezone();

        if ( (nickName == null) && (actualName == null) ) {
            String newName = generateRandomName();
            setActualName(newName);
        }

    }

    /**
     * Migrates a legacy model: both names come from its displayName, and the timezone is looked up
     * again.
     */
    public BSCoreLocationModel(BSLocationModel_v1 legacyLoc) {
        super(legacyLoc);

        setLatitude(legacyLoc.getLatitude());
        setLongitude(legacyLoc.getLongitude());

        actualName = legacyLoc.displayName;
        nickName = legacyLoc.displayName;

        Logger.iLog("BSCombo! BSlocationModel", "legacyLoc" +
                " displayName: " + legacyLoc.displayName + " lat: " + legacyLoc.getLatitude() + " lon: " + legacyLoc.getLongitude(), null);

        geocodeTimezone();

        if ( (nickName == null) && (actualName == null) ) {
            String newName = generateRandomName();
            setActualName(newName);
        }
    }

    private void notifyNameChange() {

        for (BSCoreLocationModelListener cll : coreListeners) {
            cll.locationNameChanged();
        }
    }

    private void notifyTimeZoneChange() {

        for (BSCoreLocationModelListener cll : coreListeners) {
            cll.didUpdateTimezone();
        }
    }

    /**
     * Adding the same listener again, judged by equals, has no further effect.
     */
    public void addCoreLocationListener(BSCoreLocationModelListener del) {

        if (coreListeners == null) {
            coreListeners = new ArrayList<BSCoreLocationModelListener>();
        }

        // Add if unique.
        if (coreListeners.contains(del) == false) {

            coreListeners.add(del);
        }
    }

    /**
     * Same as geocodeData: both refresh the timezone and force a fresh name lookup that bypasses
     * the five-minute throttle.
     */
    public void forceRefreshData(@NonNull Context context) {

        geocodeTimezone();

        boolean force = true;
        geocodeName(force, context);
    }

    /**
     * Starts from the current location count and counts up until no favorite has that name.
     * Example: with 3 saved locations and "Location 3" already used, "Location 4" is checked next
     * and returned if free.
     */
    protected String generateRandomName() {

        int locCount = BSFavLocManager.getInstance().countLocations();
        String rname = "Location " + locCount;
        boolean nameIsTaken = true;
        while (nameIsTaken) {

            BSLocationModel fav = BSFavLocManager.getInstance().getLocationForName(rname);
            if (fav != null) {
                locCount++;
                rname = "Location " + locCount;
                continue;
            }

            nameIsTaken = false;
        }

        return rname;
    }

    public void geocodeData(@NonNull Context context) {

        geocodeTimezone();

        boolean force = true;
        geocodeName(force, context);
    }

    /**
     * Looks up a place name for the coordinates and saves it. Unless force is true, a repeat
     * within five minutes (300000 ms) of the last success returns at once.
     * Geocoder.getFromLocation runs synchronously on the calling thread. An IOException is printed
     * and leaves every field and the throttle time unchanged.
     */
    public void geocodeName(boolean force, @NonNull Context context) {

        // Don't request a location name if it was already done recently, unless forced.
        if (lastNameGeocode != null) {

            Date now = new Date();
            long msecsSinceLastGeo = now.getTime() - lastNameGeocode.getTime();
            if ( ( msecsSinceLastGeo < (1000 * 60 * 5) ) && (!force) ) {

                // The name was already discovered recently. Don't over query it.
                return;
            }
        }

        Geocoder gc = new Geocoder(context, Locale.getDefault());
        List<Address> addList;
        try {
            // Asks for a single result; an empty list changes nothing and does not start the
            // throttle.
            addList = gc.getFromLocation(getCoordinate().latitude, getCoordinate().longitude, 1);
            Logger.iLog("BSCombo!", "geocodeName: lat: " + getCoordinate().latitude + " lon: " + getCoordinate().longitude + " address: " + addList.toString(), context);

            if (addList.size() > 0) {
                String locality = addList.get(0).getLocality();
                String adminArea = addList.get(0).getAdminArea();
                String countryName = addList.get(0).getCountryName();
                StateUtils stateUtils = new StateUtils();
                adminArea = stateUtils.getStateAbbr(adminArea);

                if (!addList.isEmpty()) {

                    lastNameGeocode = new Date();

                    // The name is the locality with the abbreviated region when both exist, else
                    // the locality with the country, else the locality alone, which may be null.
                    // Example: if getStateAbbr returns "IL" for locality "Springfield", the name
                    // is "Springfield, IL".
                    if (locality != null && adminArea != null) {
                        String name = locality + ", " + adminArea;
                        setActualName(name);
                    } else if (locality != null && countryName != null) {
                        String name = locality + ", " + countryName;
                        setActualName(name);
                    } else {
                        setActualName(locality);
                    }

                    state = stateUtils.getStateAbbr(adminArea);
                    if (countryName != null) {
                        country = countryName;
                    }

                    country = (countryName != null) ? countryName : country;
                    state = adminArea;
                    city = locality;

                    save();

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void geocodeTimezone() {
        geocodeTimezone(null);
    }

    /**
     * Sets the device default timezone at once. For valid coordinates, it then asks the
     * VelocityWeather geocode API for the UTC offset at the current time, replaces the zone with
     * the result and notifies listeners. complete may be null. With invalid coordinates, neither
     * callback runs.
     */
    public void geocodeTimezone(final CompletionHandler complete) {

        timezone = TimeZone.getDefault();
        if (hasValidCoordinates()) {

            Date now = new Date();
            VelocityWeatherAPI.geocode().getUTCOffset(getCoordinate(), now).executeAsync(new UIThreadAPICallback<UTCOffset>() {
                @Override
                public void onResponse(@NonNull UTCOffset o) {

                    timezone = o.timeZone;
                    notifyTimeZoneChange();

                    if (complete != null) {

                        complete.onSuccess();
                    }
                }

                @Override
                public void onError(@NonNull Error error) {

                    // On error the default zone stays in place, and listeners are not notified.
                    if (complete != null) {

                        complete.onFailure(error);
                    }
                }
            });
        }
    }

    public String getActualName() {
        return actualName;
    }

    public String getCity() {
        return city;
    }

    /**
     * Builds a new LatLng on every call from the stored latitude and longitude.
     */
    public LatLng getCoordinate() {
        LatLng coor = new LatLng(getLatitude(), getLongitude());
        return coor;
    }

    public String getCountry() {
        return country;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPostalCode() {

        return postalCode;
    }

    public String getState() {

        return state;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public TimeZone getTimezone() {
        return timezone;
    }

    /**
     * True only when both values are non-zero, so a point with either coordinate exactly 0 counts
     * as invalid and gets no timezone lookup.
     */
    @Override
    public boolean hasValidCoordinates() {

        if ( (getLatitude() != 0) && (getLongitude() != 0) ) {

            return true;
        }

        return false;
    }

    public Boolean isDeviceLocation() {

        return false;
    }

    public void removeCoreLocationListener(BSCoreLocationModelListener del) {

        if (coreListeners != null) {
            coreListeners.remove(del);
        }
    }

    /**
     * A nickname that is already set is kept, so a geocoded rename does not overwrite it.
     * Listeners are notified on every call.
     */
    public void setActualName(String actualName) {
        this.actualName = actualName;

        if (nickName == null){
            nickName = this.actualName;
        }

        notifyNameChange();
    }

    public void setCity(String city) {

        this.city = city;
    }

    /**
     * Only the coordinates change; names, address and timezone are not refreshed, and listeners
     * are not told.
     */
    public void setCoordinate(LatLng coordinate) {

        setLatitude(coordinate.latitude);
        setLongitude(coordinate.longitude);

        Logger.iLog("BSCombo!", "BSFavoriteLocationModel setCoordinate. Lat: " + coordinate.latitude + " Lon: " + coordinate.longitude, null);

    }

    public void setCountry(String country) {

        this.country = country;
    }

    /**
     * Passing null falls back to the actual name instead of clearing the nickname.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;

        if (this.nickName == null) {
            this.nickName = this.actualName;
        }

        notifyNameChange();
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setState(String state) {

        this.state = state;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    /**
     * Notifies listeners even when the same zone is set again.
     */
    public void setTimezone(TimeZone timezone) {
        this.timezone = timezone;
        notifyTimeZoneChange();
    }

    /**
     * Reads new coordinates from location_value, a JSON string such as
     * {"coordinates":[-86.6,34.7]}. Index 0 becomes the longitude and index 1 the latitude, so
     * this example sets longitude -86.6 and latitude 34.7. Each step catches its own
     * JSONException, so a bad string or a short array leaves the remaining coordinates unchanged.
     * A missing location_value key skips everything.
     */
    @Override
    public void updateWithData(JSONObject data) {

        super.updateWithData(data);

        try {
            JSONArray coordArray = null;
            String value = data.getString("location_value");

            if (value != null) {
                JSONObject locValue = null;

                try {
                    locValue = new JSONObject(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (locValue != null) {
                    try {
                        coordArray = locValue.getJSONArray("coordinates");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (coordArray != null) {
                            Logger.iLog("BSCombo!", "BSFavoriteLocationModel updateWithData setLongitude with lon: " + coordArray.getDouble(0), null);
                            setLongitude(coordArray.getDouble(0));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (coordArray != null) {
                            Logger.iLog("BSCombo!", "BSFavoriteLocationModel updateWithData setLongitude with lat: " + coordArray.getDouble(1), null);
                            setLatitude(coordArray.getDouble(1));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
