/*
 * Sends serverApi.ping with the stored params once the preceding step reports success. A failure
 * is dropped, so no ping is sent and nothing is reported.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;

import java.util.HashMap;

class PingAfterNewKeysHandler implements CompletionHandler {
    final ServerApi serverApi;
    final HashMap params;

    PingAfterNewKeysHandler(final ServerApi serverApi, final HashMap params) {
        this.serverApi = serverApi;
        this.params = params;
    }

    @Override
    public void onSuccess() {
        serverApi.ping(params);
    }

    @Override
    public void onFailure(Throwable throwable) {}
}
