/*
 * Continues a location setup after ServerApi's key evaluation. If action was required, it calls
 * serverApi.initLocation with the stored location and completion handler. Otherwise it passes the
 * evaluation's JSON, or its failure, to that handler unchanged.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSAlertsLocationModel;

import org.json.JSONObject;

class InitLocationKeyHandler implements ServerApi.EvaluateKeyCompletionHandler {
    final ServerApi serverApi;
    final PostCompletionHandler complete;
    final BSAlertsLocationModel location;

    /**
     * Unlike the sibling handlers, this constructor takes the completion handler before the
     * location, so callers must pass the arguments in that order.
     */
    InitLocationKeyHandler(final ServerApi serverApi, final PostCompletionHandler completionHandler, final BSAlertsLocationModel location) {
        this.serverApi = serverApi;
        this.complete = completionHandler;
        this.location = location;
    }

    @Override
    public void actionWasRequired() {
        serverApi.initLocation(location, complete);
    }

    @Override
    public void noActionRequired(JSONObject json) {
        complete.onSuccess(json);
    }

    @Override
    public void onFailure(Throwable throwable) {
        complete.onFailure(throwable);
    }
}
