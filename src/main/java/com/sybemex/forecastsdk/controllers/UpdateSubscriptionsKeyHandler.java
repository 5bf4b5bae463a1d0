/*
 * Continues a subscriptions update after ServerApi's key evaluation. If action was required, it
 * calls serverApi.updateSubscriptions with the stored location and completion handler. Otherwise
 * it passes the evaluation's JSON, or its failure, to that handler unchanged.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSAlertsLocationModel;

import org.json.JSONObject;

class UpdateSubscriptionsKeyHandler implements ServerApi.EvaluateKeyCompletionHandler {
    final ServerApi serverApi;
    final BSAlertsLocationModel location;
    final PostCompletionHandler complete;

    UpdateSubscriptionsKeyHandler(final ServerApi serverApi, final BSAlertsLocationModel location, final PostCompletionHandler completionHandler) {
        this.serverApi = serverApi;
        this.location = location;
        this.complete = completionHandler;
    }

    @Override
    public void actionWasRequired() {
        serverApi.updateSubscriptions(location, complete);
    }

    @Override
    public void noActionRequired(JSONObject json) {
        // No request is made on this path, so the evaluation's JSON becomes the caller's result.
        complete.onSuccess(json);
    }

    @Override
    public void onFailure(Throwable throwable) {
        complete.onFailure(throwable);
    }
}
