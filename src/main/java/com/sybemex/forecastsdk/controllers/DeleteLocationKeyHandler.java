/*
 * Finishes a location delete after key evaluation. When action is required, it calls
 * serverApi.deleteLocation with the held uuid and the same completion handler; otherwise it
 * reports success with the evaluation's JSON and changes no state. Failures pass straight through.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;

import org.json.JSONObject;

class DeleteLocationKeyHandler implements ServerApi.EvaluateKeyCompletionHandler {
    final ServerApi serverApi;
    final String uuid;
    final PostCompletionHandler complete;

    DeleteLocationKeyHandler(final ServerApi serverApi, final String uuid, final PostCompletionHandler completionHandler) {
        this.serverApi = serverApi;
        this.uuid = uuid;
        this.complete = completionHandler;
    }

    @Override
    public void actionWasRequired() {
        serverApi.deleteLocation(uuid, complete);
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
