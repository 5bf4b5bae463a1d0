/*
 * The root of the SDK's location models: an android.location.Location with the location's id. A
 * location the alerts server has not registered carries a local id that starts with "XXXXX" (see
 * BSAlertsLocationModel.isRegisteredOnServer); registering replaces it with the server's
 * location_id. Locations sort in the order they were made or loaded, so a reloaded list keeps its
 * saved order. Subclasses that are stored override save.
 */
package com.sybemex.forecastsdk.models;

import android.location.Location;

import androidx.annotation.NonNull;

import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;
import com.sybemex.forecastsdk.utils.Util;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class BaseLocationModel extends Location implements Comparable<BaseLocationModel> {
    private transient static final String Key_UUID = "UUID";
    private transient static final String LOCAL_ID_PREFIX = "XXXXX";

    private String uuid;

    public BaseLocationModel(String uuid) {
        super("forecastsdk");
        setTime(System.currentTimeMillis());
        if (uuid == null) {
            setUuidToRandomDefault();
        } else {
            this.uuid = uuid;
        }
    }

    public BaseLocationModel(JsonObject jsonObject, JsonDeserializationContext context) {
        this(stringOrNull(jsonObject.get(Key_UUID)));
    }

    /** A location of the 1.x SDK: its ids were local, so it starts unregistered. */
    public BaseLocationModel(BSLocationModel_v1 legacyLocation) {
        this((String) null);
    }

    private static String stringOrNull(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /** Gives the location a new local id, which marks it as not registered on the server. */
    public void setUuidToRandomDefault() {
        uuid = LOCAL_ID_PREFIX + Util.generatedRandomUUID().substring(LOCAL_ID_PREFIX.length());
    }

    /** Takes the coordinates (and the rest of the fix) of location; the id and the time stay. */
    @Override
    public void set(Location location) {
        if (location != null) {
            long time = getTime();
            super.set(location);
            setTime(time);
        }
    }

    /** Stores the location; a plain model has nowhere to store it. */
    public void save() {
    }

    /** Takes the location_id of a server location record. */
    public void updateWithData(JSONObject data) {
        String id = data.optString("location_id", "");
        if (!id.isEmpty()) {
            uuid = id;
        }
    }

    public boolean hasValidCoordinates() {
        return (getLatitude() != 0 || getLongitude() != 0)
                && Math.abs(getLatitude()) <= 90 && Math.abs(getLongitude()) <= 180;
    }

    @Override
    public int compareTo(@NonNull BaseLocationModel other) {
        return Long.compare(getTime(), other.getTime());
    }
}
