/*
 * Static wrappers for device registration with ServerApi. registerAndActivateOnServer and
 * deactivateOnServer each relay ServerApi's failure or success callback unchanged to the caller's
 * handler.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;

import org.json.JSONObject;

public class RegistrationUtils {
    /**
     * Takes no location, because registration applies to the device as a whole. complete must be
     * non-null.
     */
    public static void registerAndActivateOnServer(final PostCompletionHandler complete){
        ServerApi.getInstance().registerAndActivate(new PostCompletionHandler() {
            @Override
            public void onFailure(Throwable e) {
                complete.onFailure(e);
            }

            @Override
            public void onSuccess(JSONObject response) {
                complete.onSuccess(response);
            }
        });
            }

    /**
     * Relays the deactivate result unchanged. complete must be non-null.
     */
    public static void deactivateOnServer(final PostCompletionHandler complete){
        ServerApi.getInstance().deactivate(new PostCompletionHandler() {
            @Override
            public void onFailure(Throwable e) {
                complete.onFailure(e);
            }

            @Override
            public void onSuccess(JSONObject response) {
                complete.onSuccess(response);
            }
        });
    }
}
