/*
 * Extends the weather location model with alert registration on a server and a map of alert
 * subscriptions. initOnServer registers a location that still has a local id, swaps in the
 * server's location_id and repoints the active location. It then fetches subscriptions and saves.
 * Subscriptions are toggled locally and pushed with updateSubscriptionsOnServer, and
 * deactivateOnServer deletes the server copy. All server calls except updateOnServer first check
 * the BaronForecast alert flags and report success without a request when alerts are off.
 */
package com.sybemex.forecastsdk.models;

import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.LocationUtils;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BSAlertsLocationModel extends BSWeatherLocationModel {

    private transient static String Key_AlertsActive = "on";
    private transient static String Key_Subscriptions = "Subscriptions";
    /**
     * Set while an initOnServer request is pending so a second call does not register the same
     * location twice. It is cleared in both callbacks so a failed attempt can be retried.
     */
    private Boolean isRegistering = false;

    /**
     * Entries loaded from the server are keyed by alert_type_id. Entries restored from JSON keep
     * their stored key.
     */
    private HashMap<String, BSSubscription> subscriptions = new HashMap<String, BSSubscription>();

    public BSAlertsLocationModel(LatLng coordinate, String uuid, String nickName, String actualName) {
        super(coordinate, uuid, nickName, actualName, null);
    }

    public BSAlertsLocationModel(double wLat, double wLon) {
        this(wLat, wLon, null, null);
    }

    public BSAlertsLocationModel(double wLat, double wLon, String uuid, String actualName) {
        this(new LatLng(wLat, wLon), uuid, actualName, actualName);
    }

    public BSAlertsLocationModel(JsonObject jsonObject, JsonDeserializationContext context) {
        super(jsonObject, context);

        // Check if this location was previously deactivated.
        JsonElement alertsActiveElement = jsonObject.get(Key_AlertsActive);
        if ( (alertsActiveElement != null) && (alertsActiveElement.isJsonNull() == false) ) {

            Boolean alertsActive = alertsActiveElement.getAsBoolean();
            // Only an explicit false resets the id; a missing or null "on" value keeps the stored
            // one.
            if (alertsActive == false) {
                // This was previously deactivated. Set the uuid to default.
                this.setUuidToRandomDefault();
            }
        }

        // Subscriptions
        JsonElement ale = jsonObject.get(Key_Subscriptions);
        if ((ale != null) && (ale.isJsonNull() == false)) {

            JsonObject job = ale.getAsJsonObject();
            Set<Map.Entry<String,JsonElement>> entries = job.entrySet();
            Iterator<Map.Entry<String,JsonElement>> it = entries.iterator();
            while (it.hasNext()) {
                Map.Entry<String,JsonElement> mapEntry = it.next();
                JsonElement je = mapEntry.getValue();
                String key = mapEntry.getKey();
                // Each value is rebuilt by the Gson context as a BSSubscription and stored under
                // its original JSON key.
                BSSubscription sub = context.deserialize(je, BSSubscription.class);
                this.subscriptions.put(key, sub);
            }
        }
    }

    public BSAlertsLocationModel(BSLocationModel_v1 legacyLoc) {
        super(legacyLoc);
    }

    public Boolean isFavoriteLocation() {
        return true;
    }

    /**
     * Deletes the server copy of this location. When alerts are off or the location was never
     * registered, it succeeds at once without a request. On a successful delete, the id is reset,
     * the model is saved only if saveOnComplete is true, and then complete is notified. A failed
     * delete leaves the server id in place.
     */
    public void deactivateOnServer(final boolean saveOnComplete,final CompletionHandler complete) {

        // Validate that the alerts api is active.
        if ( (BaronForecast.getInstance().isUsingAlerts() == false) || (BaronForecast.getInstance().isBaronAlertsActive() == false) ) {

            complete.onSuccess();
            return;
        }

        if (isRegisteredOnServer() == false) {
            // This has not been registered on the server. Nothing to do.
            complete.onSuccess();
            return;
        }

        // Delete the location from the server
        final BSAlertsLocationModel thisLoc = this;
        LocationUtils.deleteLocationFromServer(this, new PostCompletionHandler() {

            @Override
            public void onSuccess(JSONObject data) {

                // Generate a random UUID.
                thisLoc.setUuidToRandomDefault();
                if (saveOnComplete) {
                    thisLoc.save();
                }

                complete.onSuccess();
            }

            @Override
            public void onFailure(Throwable e) {

                complete.onFailure(e);
            }
        });
    }

    /**
     * Plain map lookup; returns null when nothing is stored under that key.
     */
    public BSSubscription getSubscriptionForCode(String code) {

        BSSubscription sub = subscriptions.get(code);
        return sub;
    }

    /**
     * Builds the server payload: one map per subscription holding alert_type_id (the
     * subscription's uuid) and is_subscribed, for example {alert_type_id=12, is_subscribed=true}.
     * Order follows the HashMap and is not stable. An empty map gives an empty list.
     */
    public ArrayList<HashMap<String, Object>> getSubscriptionListForServer() {

        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

        Collection<BSSubscription> values = subscriptions.values();
        for (BSSubscription sub : values) {

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("alert_type_id", sub.getUuid());
            map.put("is_subscribed", sub.isSubscribed());
            list.add(map);
        }

        return list;
    }

    /**
     * Returns the live map, so changes made by the caller alter this model directly.
     */
    public HashMap<String, BSSubscription> getSubscriptionMap() {

        return subscriptions;
    }

    /**
     * Returns a new list, so adding or removing items does not touch the map, but the
     * BSSubscription objects are shared.
     */
    public List<BSSubscription> getSubscriptions() {

        ArrayList<BSSubscription> lst = new ArrayList<BSSubscription>(subscriptions.values());
        return lst;
    }

    public void initOnServer(final CompletionHandler complete) {

        // Validate that the alerts api is active.
        if ( (BaronForecast.getInstance().isUsingAlerts() == false) || (BaronForecast.getInstance().isBaronAlertsActive() == false) ) {

            complete.onSuccess();
            return;
        }

        // A caller arriving while registration is still pending is told success at once, before
        // the server has answered the first request.
        if ( (isRegisteredOnServer()) || (isRegistering == true) ) {
            // Already registered or registering on the server...Nothing to do.
            complete.onSuccess();
            return;
        }

        // Init with Server
        final String olduuid = getUuid();
        isRegistering = true;
        final BSAlertsLocationModel thisLoc = this;
        LocationUtils.initOnServer(this, new PostCompletionHandler() {

            @Override
            public void onFailure(Throwable e) {

                // Registration attempt finished; allow a later retry.
                isRegistering = false;
                complete.onFailure(e);
            }

            @Override
            public void onSuccess(JSONObject data) {

                // Registration attempt finished
                isRegistering = false;

                try {

                    // Get the server UUID
                    JSONArray lstLocs = data.getJSONArray("locations");
                    // The server must answer with exactly one location. Zero or several is
                    // reported as a failure, and the id is left unchanged.
                    if (lstLocs.length() == 1) {

                        JSONObject locData = lstLocs.getJSONObject(0);
                        String serverid = locData.getString("location_id");
                        thisLoc.setUuid(serverid);

                        // Validate Active Location
                        String activeId = BSActiveLocationManager.getInstance().getActiveLocationId();
                        // If nothing is active, or the active id was this location's old id, the
                        // active pointer moves to the new server id so it keeps naming this
                        // location.
                        if ( (activeId == null) || (activeId.equals(olduuid))) {

                            BSActiveLocationManager.getInstance().setActiveLocationId(thisLoc.getUuid());
                        }
                    } else {

                        Error te = new Error("Server returned bad data while initializing location.");
                        complete.onFailure(te);
                        return;
                    }

                    // Retrieve subscriptions from the server...
                    thisLoc.retrieveSubscriptions(new CompletionHandler() {

                        @Override
                        public void onSuccess() {

                            thisLoc.save();
                            complete.onSuccess();

                        }

                        @Override
                        public void onFailure(Throwable e) {

                            thisLoc.save();
                            complete.onFailure(e);
                        }

                    });
                } catch (Exception e) {

                    complete.onFailure(e);
                    return;
                }
            }


        });
    }

    /**
     * A uuid starting with XXXXX marks an unregistered local location; any other value is taken as
     * a server id.
     */
    public Boolean isRegisteredOnServer() {
        boolean registered = !getUuid().startsWith("XXXXX");
        return registered;
    }

    /**
     * An unknown key counts as not subscribed rather than returning null.
     */
    public Boolean isSubscribedForCode(String code) {

        BSSubscription sub = getSubscriptionForCode(code);
        if (sub != null) {

            return sub.isSubscribed();
        }

        return false;
    }

    public void retrieveSubscriptions(final CompletionHandler complete) {

        // Validate that the alerts api is active.
        if ( (BaronForecast.getInstance().isUsingAlerts() == false) || (BaronForecast.getInstance().isBaronAlertsActive() == false) ) {

            complete.onSuccess();
            return;
        }

        // Get Subscriptions from Server
        LocationUtils.fetchSubscriptionsFromServer(this, new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject data) {

                // Cleared before parsing, so a response that fails halfway leaves only the entries
                // read so far. A failed request never reaches this line and keeps the old map.
                subscriptions.clear();
                try {

                    JSONObject subscriptionProfile = data.getJSONObject("subscription_profile");
                    JSONArray lstSubs = subscriptionProfile.getJSONArray("subscriptions");
                    for (int si = 0; si < lstSubs.length(); si++) {

                        JSONObject subObj = lstSubs.getJSONObject(si);
                        final BSSubscription sub = new BSSubscription();

                        sub.setCode(subObj.getString("alert_type_xid"));
                        sub.setAlertTitle(subObj.getString("description"));
                        sub.setDescription(subObj.getString("long_description"));
                        sub.setCategory(subObj.getString("category"));
                        sub.setUuid(subObj.getString("alert_type_id"));
                        sub.setSubscribed(subObj.getBoolean("is_subscribed"));

                        // Keyed by alert_type_id, not by the alert_type_xid code; a repeated id
                        // keeps the last entry.
                        subscriptions.put(sub.getUuid(), sub);
                    }

                    complete.onSuccess();

                } catch (Exception e) {

                    complete.onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable e) {

                complete.onFailure(e);
            }
        });
    }

    /**
     * Changes only the local copy and does nothing for an unknown key; updateSubscriptionsOnServer
     * must be called to send the change.
     */
    public void setSubscribedForCode(Boolean subscribed, String code) {

        BSSubscription sub = getSubscriptionForCode(code);
        if (sub != null) {

            sub.setSubscribed(subscribed);
        }
    }

    /**
     * Stores the caller's own map instance, so later changes on either side are shared.
     */
    public void setSubscriptionMap(HashMap<String, BSSubscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    /**
     * Unlike the other server calls, this one skips the alerts-enabled check and always sends the
     * request.
     */
    public void updateOnServer(final CompletionHandler complete) {

        LocationUtils.updateLocationOnServer(this, new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject data) {

                complete.onSuccess();
            }

            @Override
            public void onFailure(Throwable e) {

                complete.onFailure(e);
            }
        });
    }

    /**
     * Sends the current local subscription states; with alerts off it reports success without a
     * request.
     */
    public void updateSubscriptionsOnServer(final CompletionHandler complete) {

        // Validate that the alerts api is active.
        if ( (BaronForecast.getInstance().isUsingAlerts() == false) || (BaronForecast.getInstance().isBaronAlertsActive() == false) ) {

            complete.onSuccess();
            return;
        }

        // update Subscriptions on Server
        LocationUtils.updateSubscriptionsOnServer((BSLocationModel) this, new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject data) {

                complete.onSuccess();
            }

            @Override
            public void onFailure(Throwable e) {

                complete.onFailure(e);
            }
        });
    }
}
