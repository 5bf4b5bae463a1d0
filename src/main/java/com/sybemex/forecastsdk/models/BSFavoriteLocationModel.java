/*
 * Represents a user-saved favourite location on top of the shared location model, adding
 * persistence through the favourites manager and its own Gson serializer. Its constructors only
 * forward to the matching base constructors, so all data and defaults come from the base class.
 * The nested serializer flattens names, coordinates and address parts into fixed keys and embeds
 * the subscription map as a nested object. It writes no enabled, timezone, type, date or
 * registered entry.
 */
package com.sybemex.forecastsdk.models;

import com.sybemex.forecastsdk.controllers.BSFavLocManager;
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
 * Used to store favorite location specific data
 * Extends the BSLocationModel model
 */
public class BSFavoriteLocationModel extends BSLocationModel implements Serializable {

    /**
     * These key strings match those in the device model's serializer, so both kinds of location
     * share one JSON layout for their common fields.
     */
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
    private transient final static String Key_TimeZone = "Timezone";
    private transient final static String Key_Type = "Type";
    private transient final static String Key_Date = "Date";
    private transient final static String Key_Enabled = "Enabled";
    private transient final static String Key_Registered = "Registered";

    @Override
    public void save() {
        BSFavLocManager.getInstance().save();
    }

    public BSFavoriteLocationModel(double latitude, double longitude) {
        // Null uuid and nickname flow on to the coordinate constructor, which passes the nickname
        // as the actual name too.
        this(latitude, longitude,
                null, null);
    }

    public BSFavoriteLocationModel(double latitude, double longitude, String uuid, String nickname) {
        this(new com.google.android.gms.maps.model.LatLng(latitude, longitude), uuid, nickname, nickname);
    }

    public BSFavoriteLocationModel(LatLng coordinate, String uuid, String nickName, String actualName) {
        super(coordinate, uuid, nickName, actualName);
    }

    /**
     * All field parsing happens in the base constructor; nothing favourite-specific is read from
     * the JSON.
     */
    public BSFavoriteLocationModel(JsonObject locationJsonObject, JsonDeserializationContext context) {
        super(locationJsonObject, context);
    }

    public BSFavoriteLocationModel(BSLocationModel_v1 oldLocationModel_v1) {
        super(oldLocationModel_v1);
    }

    public static class BSLocationModelSerializer implements JsonSerializer<BSFavoriteLocationModel> {
        @Override
        public JsonElement serialize(BSFavoriteLocationModel src, Type typeOfSrc, JsonSerializationContext context) {
            // A fresh default Gson converts the subscription map instead of the supplied context,
            // so custom adapters on the caller's Gson are bypassed for it.
            Gson gson = new Gson();
            JsonObject jsonModel = new JsonObject();

            // addProperty turns a null string into a JSON null, so a favourite without a uuid or
            // name can still be serialised.
            jsonModel.addProperty(Key_UUID, src.getUuid());
            jsonModel.addProperty(Key_NickName, src.getNickName());
            jsonModel.addProperty(Key_ActualName, src.getActualName());
            jsonModel.addProperty(Key_Latitude, src.getLatitude());
            jsonModel.addProperty(Key_Longitude, src.getLongitude());
            jsonModel.addProperty(Key_State, src.getState());
            jsonModel.addProperty(Key_Country, src.getCountry());
            jsonModel.addProperty(Key_Address, src.getStreetAddress());
            jsonModel.addProperty(Key_City, src.getCity());

            // The TypeToken preserves the map's generic key and value types for Gson, which a raw
            // HashMap class would not.
            Type gsonMaptype = new TypeToken<HashMap<String, BSSubscription>>(){}.getType();
            JsonElement jsonSubscriptionList = gson.toJsonTree(src.getSubscriptionMap(), gsonMaptype);
            jsonModel.add(Key_Subscriptions, jsonSubscriptionList);

            return jsonModel;
        }
    }

}
