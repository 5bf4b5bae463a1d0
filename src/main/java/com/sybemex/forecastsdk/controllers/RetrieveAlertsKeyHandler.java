/*
 * Continues an alerts retrieval after ServerApi's key evaluation. If action was required, it calls
 * serverApi.retrieveAlerts with the completion handler. Otherwise it passes the evaluation's JSON,
 * or its failure, to that handler unchanged.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;

import org.json.JSONObject;

class RetrieveAlertsKeyHandler implements ServerApi.EvaluateKeyCompletionHandler {
    final ServerApi serverApi;
    final PostCompletionHandler complete;

    RetrieveAlertsKeyHandler(final ServerApi serverApi, final PostCompletionHandler completionHandler) {
        this.serverApi = serverApi;
        this.complete = completionHandler;
    }

    @Override
    public void actionWasRequired() {
        serverApi.retrieveAlerts(complete);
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
