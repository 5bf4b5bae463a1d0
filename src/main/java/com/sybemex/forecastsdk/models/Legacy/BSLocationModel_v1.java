/*
 * Models a saved forecast location as an Android Location that also carries an id, display name,
 * enabled flag, sort position, state and country. It is built either from coordinates or by
 * reading a JsonObject through the Key_ constants, and toJSON writes those same keys back, so the
 * property names read and written stay in step. Sorting uses compareTo, which looks only at
 * position, so a sorted list follows each location's stored position.
 */
package com.sybemex.forecastsdk.models.Legacy;

import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.util.TimeZone;

public class BSLocationModel_v1 extends Location implements Comparable<BSLocationModel_v1> {
    /**
     * These key constants are the JSON property names used by both the JsonObject constructor and
     * toJSON, so changing one changes both reading and writing.
     */
    private static final transient String Key_LocationID = "LocationId";
    /**
     * Used as the id when none is given, and as the marker for the device's own position, which
     * gets a fallback name when parsed without one.
     */
    public static transient String Default_LocationID = "device";
    private static final transient String Key_DisplayName = "DisplayName";
    private static final transient String Key_State = "State";
    private static final transient String Key_Country = "Country";
    private static final transient String Key_TimeZone = "Timezone";
    private static final transient String Key_Latitude = "Lat";
    private static final transient String Key_Longitude = "Lon";
    private static final transient String Key_Enabled = "Enabled";
    private static final transient String Key_Position = "Position";

    @Expose
    public String locationId;
    @Expose
    public String displayName;
    @Expose
    public Boolean enabled;
    @Expose
    public int position;
    @Expose
    public String state = "";
    @Expose
    public String country = "";

    /**
     * Gson's Expose handling skips this field in both directions, and toJSON does not write it, so
     * each instance starts with the device's default zone.
     */
    @Expose(deserialize = false, serialize = false)
    public TimeZone timezone = TimeZone.getDefault();

    public BSLocationModel_v1(double latitude, double longitude) {
        this(latitude, longitude, Default_LocationID, null);
    }

    public BSLocationModel_v1(double latitude, double longitude, String locationId, String name) {
        this(new LatLng(latitude, longitude), locationId, name);
    }

    /**
     * The id is passed to Location as the provider, so getProvider equals locationId for objects
     * built this way. The coordinate must be non-null because its fields are read directly.
     */
    public BSLocationModel_v1(LatLng coordinate, String locationId, String name) {
        super(locationId);

        this.setLatitude(coordinate.latitude);
        this.setLongitude(coordinate.longitude);
        this.locationId = locationId;
        this.displayName = name;
        this.enabled = true;
        this.position = 0;
    }

    public BSLocationModel_v1(JsonObject RawLocation) {
        // The provider starts empty and is set to the default id only when the JSON has no
        // LocationId, so a parsed entry with an id keeps an empty provider.
        super("");
        JsonElement temp;

        //Lat
        temp = RawLocation.get(Key_Latitude);
        // A missing Lat or Lon leaves that coordinate at the value Location starts with.
        if (temp != null) {
            this.setLatitude(temp.getAsDouble());
        }
        //Lon
        temp = RawLocation.get(Key_Longitude);
        if (temp != null) {
            this.setLongitude(temp.getAsDouble());
        }

        //Name
        temp = RawLocation.get(Key_DisplayName);
        displayName = (temp != null) ? temp.getAsString() : null;

        //ID
        temp = RawLocation.get(Key_LocationID);
        if (temp != null) {
            locationId = temp.getAsString();
        } else {
            locationId = Default_LocationID;
            this.setProvider(locationId);
        }

        temp = RawLocation.get(Key_Enabled);
        // An absent Enabled key counts as enabled, the same as the coordinate constructors.
        enabled = (temp != null) ? temp.getAsBoolean() : true;

        temp = RawLocation.get(Key_Position);
        if (temp != null) {
            this.position = temp.getAsInt();
        } else {
            this.position = 0;
        }

        temp = RawLocation.get(Key_State);
        if (temp != null) {
            this.state = temp.getAsString();
        } else {
            this.state = "";
        }

        temp = RawLocation.get(Key_Country);
        if (temp != null) {
            this.country = temp.getAsString();
        } else {
            this.country = "";
        }

        // Example: {"Lat":1,"Lon":2} has no id or name, so locationId becomes "device" and
        // displayName becomes "Current Location". Because the check ignores case, an id of
        // "Device" with no name gets the same fallback, but a supplied name is always kept.
        if (locationId.equalsIgnoreCase(Default_LocationID) && (this.displayName == null)) {
            displayName = "Current Location";
        }
    }

    /**
     * Builds a new LatLng from the current coordinates on each call, so the result reflects later
     * setLatitude calls but is not linked back to this object.
     */
    public LatLng getCoordinate() {
        return new LatLng(
                this.getLatitude(),
                this.getLongitude());
    }

    public void setDisplayName(String newName) {
        this.displayName = newName;
    }

    public JsonObject toJSON() {
        JsonObject retval = new JsonObject();

        retval.addProperty(Key_LocationID, locationId);
        retval.addProperty(Key_DisplayName, displayName);
        retval.addProperty(Key_Latitude, this.getLatitude());
        retval.addProperty(Key_Longitude, this.getLongitude());
        retval.addProperty(Key_Enabled, this.enabled);
        retval.addProperty(Key_Position, this.position);
        retval.addProperty(Key_State, this.state);
        retval.addProperty(Key_Country, this.country);
        return retval;
    }

    @Override
    public int compareTo(@NonNull BSLocationModel_v1 o) {
        // Integer.compare avoids the overflow that subtracting extreme positions could cause.
        // Locations with equal positions compare as 0 whatever their ids.
        return Integer.compare(this.position, o.position);
    }
}
