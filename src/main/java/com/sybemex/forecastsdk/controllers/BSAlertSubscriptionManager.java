/*
 * Holds alert subscription types in a map keyed by UUID, behind a lazily created shared instance.
 * loadSubscriptionsFromServer replaces the map with the server's list and saves it. load restores
 * the map from a private preferences file as JSON, and save writes it back. Readers get the size,
 * look up by UUID or code, or take cloned copies.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSSubscription;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BSAlertSubscriptionManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile BSAlertSubscriptionManager instance;
    /**
     * Starts empty, so lookups made before load or a server fetch return nothing rather than
     * failing.
     */
    private Map<String, BSSubscription> subscriptions = new HashMap<>();
    private Date lastUpdateDate;
    /**
     * Re-entry guards for load and save; each is cleared at the end of its own call.
     */
    private Boolean loading = false;
    private Boolean saving = false;

    private BSAlertSubscriptionManager() {

    }

    public static BSAlertSubscriptionManager getInstance() {

        if (instance == null) {
            synchronized (BSAlertSubscriptionManager.class) {
                if (instance == null) {
                    instance = new BSAlertSubscriptionManager();
                }
            }
        }
        return instance;
    }

    public int countSubscriptions() {
        return subscriptions.size();
    }

    /**
     * Scans the map and returns the first code match; HashMap order is unspecified, so with
     * duplicate codes the one returned is not fixed.
     */
    public BSSubscription getSubscriptionForCode(String code) {
        for (String uuid : subscriptions.keySet()) {
            BSSubscription sub = subscriptions.get(uuid);
            if (sub.getCode().equals(code))
                return sub;

        }
        return null;
    }

    public BSSubscription getSubscriptionForUUID(String uuid) {
        return subscriptions.get(uuid);
    }

    /**
     * Returns clones, so callers cannot change stored subscriptions through the list.
     */
    public List<BSSubscription> getSubscriptions() {

        List<BSSubscription> listToReturn = new ArrayList<BSSubscription>();
        for (String key : subscriptions.keySet()) {
            listToReturn.add(subscriptions.get(key).clone());
        }

        return listToReturn;
    }

    public void load() {

        if (loading) return;

        Context context = ApplicationContextManager.getInstance().getAppContext();

        if (context == null) return;
        loading = true;
        try {
            Logger.dLog("LOADING", "Begin Loading", ApplicationContextManager.getInstance().getAppContext());
            SharedPreferences prefs = context.getSharedPreferences("BaronSubscriptions", Context.MODE_PRIVATE);
            // A missing key leaves the current map untouched.
            String subscriptionsStr = prefs.getString("subscriptions", null);

            if (subscriptionsStr != null) {

                Gson gson = new GsonBuilder().create();
                Type type = new TypeToken<HashMap<String, BSSubscription>>() {
                }.getType();
                subscriptions = gson.fromJson(subscriptionsStr, type);

                // Gson returns null for the JSON text null, so the map is reset to empty instead.
                if (subscriptions == null)
                    subscriptions = new HashMap<>();

                Logger.dLog("LOADING", "Done Loading", ApplicationContextManager.getInstance().getAppContext());
            }
        } catch (Exception ex) {
            // Failures are only logged; when parsing throws, the map keeps its previous contents.
            Logger.eLog("LOADING EXCEPTION", "Done Loading - " + ex.toString(), ApplicationContextManager.getInstance().getAppContext());
        }
        loading = false;
    }

    public void loadSubscriptionsFromServer(@NonNull final CompletionHandler complete) {
        ServerApi.getInstance().getSubscriptionTypes(new PostCompletionHandler() {
            @Override
            public void onFailure(Throwable throwable) {
                complete.onFailure(throwable);
            }

            @Override
            public void onSuccess(JSONObject responseJSON) {

                try {
                    // Records are collected in a separate map and swapped in only after all of
                    // them parse, so one record missing a field leaves the existing subscriptions
                    // and the stored copy as they were and reports failure.
                    Map<String, BSSubscription> loaded = new HashMap<>();

                    JSONArray jsonObjects = responseJSON.getJSONArray("alert_types");
                    for (int i = 0; i < jsonObjects.length(); i++) {
                        JSONObject record = jsonObjects.getJSONObject(i);
                        BSSubscription subscription = new BSSubscription();
                        subscription.setCode(record.getString("alert_type_xid"));
                        subscription.setAlertTitle(record.getString("description"));
                        subscription.setDescription(record.getString("long_description"));
                        subscription.setCategory(record.getString("category"));
                        subscription.setUuid(record.getString("alert_type_id"));
                        // Every subscription from the server starts as subscribed, overwriting any
                        // earlier choice.
                        subscription.setSubscribed(true);
                        // Keyed by alert_type_id; a repeated id keeps the later record.
                        loaded.put(subscription.getUuid(), subscription);
                    }

                    subscriptions = loaded;
                    save();
                    complete.onSuccess();

                } catch (Exception ex) {
                    complete.onFailure(ex);
                }
            }
        });
    }

    public void save() {

        if (saving) return;

        saving = true;
        try {

            Logger.dLog("SubMgr SAVING", "Starting Save", ApplicationContextManager.getInstance().getAppContext());
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Nulls are written out, so missing fields appear explicitly in the stored JSON.
            gsonBuilder.serializeNulls();
            Type typeOfHashMap = new TypeToken<HashMap<String, BSSubscription>>() {
            }.getType();
            String json = gsonBuilder.create().toJson(subscriptions, typeOfHashMap);

            SharedPreferences prefs = ApplicationContextManager.getInstance().getAppContext().getSharedPreferences("BaronSubscriptions", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("subscriptions", json);
            // apply writes asynchronously, so nothing reports whether the write succeeded.
            editor.apply();

        } catch (Exception ex) {
            // Errors are only printed, and the guard is still cleared below.
            ex.printStackTrace();
        }

        saving = false;
    }
}
