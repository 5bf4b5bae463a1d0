/*
 * Continues a device-token update after ServerApi's key evaluation. If action was required, it
 * calls serverApi.updateNewDeviceToken with the stored token. Otherwise it reports success, or the
 * failure, to the completion handler.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;

import org.json.JSONObject;

class UpdateDeviceTokenKeyHandler implements ServerApi.EvaluateKeyCompletionHandler {
    final ServerApi serverApi;
    final String deviceToken;
    final CompletionHandler complete;

    UpdateDeviceTokenKeyHandler(final ServerApi serverApi, final String deviceToken, final CompletionHandler completionHandler) {
        this.serverApi = serverApi;
        this.deviceToken = deviceToken;
        this.complete = completionHandler;
    }

    @Override
    public void actionWasRequired() {
        serverApi.updateNewDeviceToken(deviceToken, complete);
    }

    @Override
    public void noActionRequired(JSONObject json) {
        // The evaluation's JSON is dropped here because this handler's onSuccess takes no result.
        complete.onSuccess();
    }

    @Override
    public void onFailure(Throwable throwable) {
        complete.onFailure(throwable);
    }
}
