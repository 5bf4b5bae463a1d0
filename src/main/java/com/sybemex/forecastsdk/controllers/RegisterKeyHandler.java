/*
 * Finishes registering a device token after ServerApi's key evaluation. When action is required,
 * it delegates to serverApi.register. Otherwise it reads the "subscriber" object from the
 * evaluation JSON and stores its subscriber_id as serverApi.subscriptionId. It then gives each
 * favourite matching a returned location's "label" that record's location_id, saves
 * BSFavLocManager and ServerApi, and reports success. Each failure goes to the completion handler.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BaseLocationModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RegisterKeyHandler implements ServerApi.EvaluateKeyCompletionHandler {
    final ServerApi serverApi;
    final String deviceToken;
    final CompletionHandler complete;

    RegisterKeyHandler(final ServerApi serverApi, final String deviceToken, final CompletionHandler completionHandler) {
        this.serverApi = serverApi;
        this.deviceToken = deviceToken;
        this.complete = completionHandler;
    }

    @Override
    public void actionWasRequired() {
        serverApi.register(deviceToken, complete);
    }

    @Override
    public void noActionRequired(JSONObject json) {
        JSONObject subscriptionHash;
        try {
            // getJSONObject throws when "subscriber" is missing or is not an object, so that case
            // ends here with a failure and nothing changed.
            subscriptionHash = json.getJSONObject("subscriber");
        } catch (JSONException e) {
            e.printStackTrace();
            complete.onFailure(new Exception("Attempt to register resulted in exception with subscription hash.", e));
            return;
        }

        if (subscriptionHash == null) {
            complete.onFailure(new Exception("Attempt to register resulted in null subscription hash."));
            return;
        }
        else {
            String uuid = "";
            try {
                uuid = (String)subscriptionHash.get("subscriber_id");
            } catch (JSONException e) {
                e.printStackTrace();
                complete.onFailure(new Exception("Attempt to register resulted in null subscriber id."));
                return;
            }

            // This is set in memory before the locations are read, so if reading them fails below,
            // the new id stays set but is not saved.
            serverApi.subscriptionId = uuid;
        }

        //update locations that are in hash
        JSONArray jsonArray;
        try {
            jsonArray = subscriptionHash.getJSONArray("locations");
        } catch (JSONException e) {
            e.printStackTrace();
            complete.onFailure(new Exception("Attempt to register resulted in null locations."));
            return;
        }

        if (jsonArray != null) {
            // Entries are handled one by one: an entry that is not an object is skipped, and an
            // unreadable location_id leaves that favourite's id as it was.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject locationJson;
                try {
                    locationJson = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }

                String labelName = null;
                try {
                    labelName = (String)locationJson.get("label");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The favourite is looked up by the returned label, and a label with no matching
                // favourite is skipped.
                BaseLocationModel baseLocationModel = BSFavLocManager.getInstance().getLocationForName(labelName);
                if (baseLocationModel == null) continue;

                try {
                    baseLocationModel.setUuid((String)locationJson.get("location_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Saving runs only after every id has been updated, so both stores are written together
        // with the new subscriber and location ids.
        BSFavLocManager.getInstance().save();
        ServerApi.getInstance().save();

        complete.onSuccess();
    }

    @Override
    public void onFailure(Throwable throwable) {
        complete.onFailure(throwable);
    }
}
