/*
 * Represents the device's own location as a location model with a user-controlled enabled flag and
 * two server-related flags added to the shared base data. Every constructor chains to the base
 * model and then sets these flags to their defaults: enabled true, server initialisation pending,
 * and no enabled notification. The JSON constructor also restores the enabled flag from the
 * "Enabled" key that the nested serializer writes, so that value survives a round trip. The two
 * server flags are never written, so they always come back at their defaults after a JSON reload.
 * Saving goes through the device manager singleton.
 */
package com.sybemex.forecastsdk.models;

import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Extends and uses the BSLocationModel but is used to contain device location specific data
 */
public class BSDeviceLocationModel extends BSLocationModel implements Serializable {

    private transient final static String Key_UUID = "UUID";
    private transient final static String Key_NickName = "DisplayName";
    private transient final static String Key_ActualName = "ActualName";
    private transient final static String Key_Latitude = "Lat";
    private transient final static String Key_Longitude = "Lon";
    private transient final static String Key_State = "State";
    private transient final static String Key_Country = "Country";
    private transient final static String Key_Address = "Address";
    private transient final static String Key_City = "City";
    private transient final static String Key_AlertsActive = "on";
    private transient final static String Key_Subscriptions = "Subscriptions";
    private transient final static String Key_Enabled = "Enabled";
    /**
     * Boxed, so it can hold null if set through setUserEnabled(null); every constructor starts it
     * at true.
     */
    private Boolean userEnabled;

    /**
     * Starts true in every constructor and is not part of the JSON written below, so a model
     * rebuilt from JSON always needs server initialisation again.
     */
    public Boolean shouldInitializeOnServer;

    public boolean shouldNotifyDeviceLocationEnabled;

    public Boolean getUserEnabled() { return userEnabled; }

    @Override
    public Boolean isDeviceLocation() { return true; }

    @Override
    public void save() {
        BSDeviceManager.getInstance().save();
    }

    public BSDeviceLocationModel(double latitude, double longitude) {
        // Null uuid and nickname flow through the coordinate constructor, which also leaves the
        // actual name null.
        this(latitude, longitude,
                null, null);
        userEnabled = true;
    }

    public BSDeviceLocationModel(double latitude, double longitude, String uuid, String nickname) {
        this(new com.google.android.gms.maps.model.LatLng(latitude, longitude), uuid, nickname, nickname);
        userEnabled = true;
    }

    public BSDeviceLocationModel(LatLng coordinate, String uuid, String nickName, String actualName) {
        super(coordinate, uuid, nickName, actualName);
        userEnabled = true;
        shouldInitializeOnServer = true;
        shouldNotifyDeviceLocationEnabled = false;
        userEnabled = true;
    }

    public BSDeviceLocationModel(JsonObject locationJsonObject, JsonDeserializationContext context) {
        super(locationJsonObject, context);
        userEnabled = true;
        shouldInitializeOnServer = true;
        shouldNotifyDeviceLocationEnabled = false;

        // A missing or null "Enabled" value defaults to enabled
        JsonElement jsonEnabled = locationJsonObject.get("Enabled");
        if (jsonEnabled == null || jsonEnabled.isJsonNull())
        {
            userEnabled = true;
        }
        else
        {
            // Gson also parses a JSON string here, so "true" yields true and any other text yields
            // false.
            userEnabled = jsonEnabled.getAsBoolean();
        }
    }

    public BSDeviceLocationModel(BSLocationModel_v1 oldLocationModel_v1) {
        super(oldLocationModel_v1);
        userEnabled = true;
        shouldInitializeOnServer = true;
        shouldNotifyDeviceLocationEnabled = false;
        userEnabled = true;
    }

    public void setUserEnabled(Boolean userEnabled) {
        this.userEnabled = userEnabled;
    }

    public static class BSDeviceModelSerializer implements JsonSerializer<BSDeviceLocationModel> {
        @Override
        public JsonElement serialize(BSDeviceLocationModel src, Type typeOfSrc, JsonSerializationContext context) {
            // A new default Gson converts the subscription map instead of the passed context, so
            // adapters registered on the caller's Gson do not apply to BSSubscription values.
            Gson gson = new Gson();
            JsonObject jsonModel = new JsonObject();

            jsonModel.addProperty(Key_UUID, src.getUuid());
            jsonModel.addProperty(Key_NickName, src.getNickName());
            jsonModel.addProperty(Key_ActualName, src.getActualName());
            jsonModel.addProperty(Key_Latitude, src.getLatitude());
            jsonModel.addProperty(Key_Longitude, src.getLongitude());
            jsonModel.addProperty(Key_State, src.getState());
            jsonModel.addProperty(Key_Country, src.getCountry());
            jsonModel.addProperty(Key_Address, src.getStreetAddress());
            jsonModel.addProperty(Key_City, src.getCity());
            // Written under the same key the JSON constructor reads, which keeps the enabled flag
            // across a save and reload.
            jsonModel.addProperty(Key_Enabled, src.getUserEnabled());

            // The TypeToken keeps the String-to-BSSubscription generic types, which a plain class
            // literal would lose to erasure.
            Type gsonMaptype = new TypeToken<HashMap<String, BSSubscription>>(){}.getType();
            JsonElement jsonSubscriptionList = gson.toJsonTree(src.getSubscriptionMap(), gsonMaptype);
            jsonModel.add(Key_Subscriptions, jsonSubscriptionList);

            return jsonModel;
        }
    }
}
