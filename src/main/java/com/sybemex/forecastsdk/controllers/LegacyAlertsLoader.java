/*
 * Moves push-alert registration data saved by an older alerts library into the ServerApi
 * singleton. load reads one JSON string from a private preferences file and parses it with Gson
 * through NotificationManagerDataDeserializer. That deserializer builds a NotificationManagerData,
 * reading each field under a long key or, failing that, a one-letter key. When a subscription id
 * is present, the parsed credentials and the logged-in flag are pushed into ServerApi and load
 * returns true. Every other path logs and returns false without touching ServerApi.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybemex.forecastsdk.utils.Assert;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class LegacyAlertsLoader {
    private final static String kLogTag = "BSCombo! LegacyLoader";

    /**
     * Returns true only when a stored record with a subscription id was found and applied. A
     * missing file, a missing or empty key, malformed JSON, a null parse result or a record
     * without a subscription id all give false.
     */
    public boolean load(Context context) {
        SharedPreferences bsPrefs = context.getSharedPreferences("com.sybemex.bsalerts.bsalerts", Context.MODE_PRIVATE);
        if (bsPrefs == null) {
            Logger.iLog(kLogTag, "LegacyAlertsLoader shared prefs not found", context);
            return false;
        }
        // The empty-string default sends an absent key down the same early exit as a stored empty
        // value.
        String jsonData = bsPrefs.getString("notification_manager", "");

        if (jsonData == null || jsonData.length() == 0) {
            Logger.iLog(kLogTag, "LegacyAlertsLoader shared prefs found, primary key not found", context);
            return false;
        }

        NotificationManagerData data = null;
        try {
            // A custom adapter is used because the stored JSON may name fields by long names or by
            // one-letter keys, and Gson's default field mapping matches only one name per field.
            GsonBuilder customGsonBuilder = new GsonBuilder();
            customGsonBuilder.registerTypeAdapter(NotificationManagerData.class, new NotificationManagerDataDeserializer());
            Type objectType = new TypeToken<NotificationManagerData>() {
            }.getType();
            Gson customGson = customGsonBuilder.create();
            data = customGson.fromJson(jsonData, objectType);
        } catch (JsonSyntaxException e) {
            Logger.iLog(kLogTag, "NotificationManager failed to load. JsonSyntaxException: " + e.getMessage(), context);
            e.printStackTrace();
            return false;
        } catch (JsonParseException e) {
            Logger.iLog(kLogTag, "NotificationManager failed to load. JsonParseException: " + e.getMessage(), context);
            e.printStackTrace();
            return false;
        }

        // A null parse result falls through to the "First run?" branch.
        if (data != null) {
            Logger.iLog(kLogTag, "Legacy alert data loaded", context);
            // The subscription id is the gate: without it nothing else is applied, even if tokens
            // or keys were parsed.
            if (data.subscriptionId != null) {
                Logger.iLog(kLogTag, "Subscription ID found: " + data.subscriptionId, context);
                ServerApi.getInstance().setSubscriptionId(data.subscriptionId);
                // This marks alerts active right away, but setAlertsActive(data.loggedIn) further
                // down overwrites it. The final state follows the stored logged-in flag, which is
                // false when neither of its keys existed.
                ServerApi.getInstance().setAlertsActive(true);

                // Each optional value is applied only when present, so a missing field leaves
                // ServerApi's current value as it was.
                if (data.deviceToken != null) {
                    Logger.iLog(kLogTag, "Device token found: " + data.deviceToken, context);
                    ServerApi.getInstance().setDeviceToken(data.deviceToken);
                }
                if (data.appKey != null) {
                    Logger.iLog(kLogTag, "App Key found: " + data.appKey, context);
                    ServerApi.getInstance().setAppKey(data.appKey);
                }
                if (data.sharedSecret != null) {
                    Logger.iLog(kLogTag, "Shared Secret found", context);
                    ServerApi.getInstance().setSharedSecret(data.sharedSecret);
                }
                if (data.sharedAccessKey != null) {
                    Logger.iLog(kLogTag, "Shared Access Key found", context);
                    ServerApi.getInstance().setSharedAccessKey(data.sharedAccessKey);
                }
                if (data.sharedAccessKeySecret != null) {
                    Logger.iLog(kLogTag, "Shared Access Key Secret found", context);
                    ServerApi.getInstance().setSharedAccessKeySecret(data.sharedAccessKeySecret);
                }
                ServerApi.getInstance().setAlertsActive(data.loggedIn);
                Logger.iLog(kLogTag, "Logged in is: " + data.loggedIn, context);

                return true;
            }
            return false;
        } else {
            Logger.iLog(kLogTag, "LegacyAlertsLoader failed to load. First run?", context);
            return false;
        }
    }
    /**
     * Casts the element straight to JsonObject. A top-level array or primitive throws
     * ClassCastException, which load does not catch.
     */
    static class NotificationManagerDataDeserializer implements JsonDeserializer<NotificationManagerData> {
        @Override
        public NotificationManagerData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject jsonObject = (JsonObject) json;

            return new NotificationManagerData(jsonObject, context);
        }
    }

    /**
     * Holds one decoded legacy record. String fields stay null and loggedIn stays false when
     * neither key form is present.
     */
    public static class NotificationManagerData implements Serializable {
        private String deviceToken;
        private String subscriptionId;
        private boolean loggedIn;

        private String appKey;
        private String sharedSecret;
        private String sharedAccessKey;
        private String sharedAccessKeySecret;

        /**
         * For each field the long key wins, and the one-letter key is read only when the long key
         * is absent. For example, {"c":"abc","subscriptionId":"xyz"} gives subscriptionId "xyz",
         * while {"c":"abc"} gives "abc". A key present with JSON null returns a JsonNull element,
         * not null, and its getAsString or getAsBoolean throws.
         */
        public NotificationManagerData(JsonObject o, JsonDeserializationContext context) {
            loggedIn = false;

            Assert.assertTrue("NotificationManagerData initialized with a null json object.", o != null);
            Assert.assertTrue("NotificationManagerData initialized with a null context.", context != null);
            JsonElement deviceToken = o.get("deviceToken");
            if (deviceToken != null) {
                this.deviceToken = deviceToken.getAsString();
            } else {
                deviceToken = o.get("b");
                if (deviceToken != null) {
                    this.deviceToken = deviceToken.getAsString();
                }
            }

            JsonElement subscriptionId = o.get("subscriptionId");
            if (subscriptionId != null) {
                this.subscriptionId = subscriptionId.getAsString();
            } else {
                subscriptionId = o.get("c");
                if (subscriptionId != null) {
                    this.subscriptionId = subscriptionId.getAsString();
                }
            }

            JsonElement loggedIn = o.get("loggedIn");
            if (loggedIn != null) {
                this.loggedIn = loggedIn.getAsBoolean();
            } else {
                loggedIn = o.get("i");
                if (loggedIn != null) {
                    this.loggedIn = loggedIn.getAsBoolean();
                }
            }

            JsonElement appKey = o.get("appKey");
            if (appKey != null) {
                this.appKey = appKey.getAsString();
            } else {
                appKey = o.get("d");
                if (appKey != null) {
                    this.appKey = appKey.getAsString();
                }
            }

            JsonElement sharedSecret = o.get("sharedSecret");
            if (sharedSecret != null) {
                this.sharedSecret = sharedSecret.getAsString();
            } else {
                sharedSecret = o.get("e");
                if (sharedSecret != null) {
                    this.sharedSecret = sharedSecret.getAsString();
                }
            }

            JsonElement sharedAccessKey = o.get("sharedAccessKey");
            if (sharedAccessKey != null) {
                this.sharedAccessKey = sharedAccessKey.getAsString();
            } else {
                sharedAccessKey = o.get("f");
                if (sharedAccessKey != null) {
                    this.sharedAccessKey = sharedAccessKey.getAsString();
                }
            }

            JsonElement sharedAccessKeySecret = o.get("sharedAccessKeySecret");
            if (sharedAccessKeySecret != null) {
                this.sharedAccessKeySecret = sharedAccessKeySecret.getAsString();
            } else {
                sharedAccessKeySecret = o.get("g");
                if (sharedAccessKeySecret != null) {
                    this.sharedAccessKeySecret = sharedAccessKeySecret.getAsString();
                }
            }
        }
    }
}
