/*
 * Finishes an activate request once ServerApi has evaluated the key. When action is required, it
 * passes the same completion handler to serverApi.activate. Otherwise it reads the answer's
 * subscriber, and if one is present it marks alerts active and saves before reporting success.
 * Failures pass straight through.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;

import org.json.JSONException;
import org.json.JSONObject;

class ActivateKeyHandler implements ServerApi.EvaluateKeyCompletionHandler {
    final ServerApi serverApi;
    final PostCompletionHandler complete;

    ActivateKeyHandler(final ServerApi serverApi, final PostCompletionHandler completionHandler) {
        this.serverApi = serverApi;
        this.complete = completionHandler;
    }

    @Override
    public void actionWasRequired() {
        serverApi.activate(complete);
    }

    @Override
    public void noActionRequired(JSONObject json) {
        boolean subscriberFound = false;
        try {
            // org.json's get throws when the key is absent, which fails the request; a JSON null
            // subscriber instead reaches the not-found failure below.
            subscriberFound = json.get("subscriber") != JSONObject.NULL;
        } catch (JSONException e) {
            e.printStackTrace();
            complete.onFailure(new Exception("Attempting to activate subscriber, fetching subscriber caused an exception: " + e.getMessage()));
            return;
        }

        if (subscriberFound) {
            serverApi.alertsActive = true;
            serverApi.save();
            complete.onSuccess(json);
        }
        else complete.onFailure(new Exception("Attempting to activate subscriber resulted in a null json or subscriber wasn't found"));
    }

    @Override
    public void onFailure(Throwable throwable) {
        complete.onFailure(throwable);
    }
}
