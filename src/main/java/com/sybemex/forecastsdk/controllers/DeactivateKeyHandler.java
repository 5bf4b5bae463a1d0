/*
 * Finishes a deactivate request after key evaluation: serverApi.deactivate runs when action is
 * required; otherwise alerts are marked inactive and saved at once, then success is reported with
 * the evaluation's JSON.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;

import org.json.JSONObject;

class DeactivateKeyHandler implements ServerApi.EvaluateKeyCompletionHandler {
    final ServerApi serverApi;
    final PostCompletionHandler complete;

    DeactivateKeyHandler(final ServerApi serverApi, final PostCompletionHandler completionHandler) {
        this.serverApi = serverApi;
        this.complete = completionHandler;
    }

    @Override
    public void actionWasRequired() {
        serverApi.deactivate(complete);
    }

    @Override
    public void noActionRequired(JSONObject json) {
        // Set and saved before onSuccess, so the completion handler sees the stored state.
        serverApi.alertsActive = false;
        serverApi.save();
        complete.onSuccess(json);
    }

    @Override
    public void onFailure(Throwable throwable) {
        complete.onFailure(throwable);
    }
}
