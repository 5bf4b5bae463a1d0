/*
 * Static wrappers that forward location and subscription operations for one BSAlertsLocationModel
 * to the ServerApi singleton. Each passes an anonymous PostCompletionHandler that relays onFailure
 * and onSuccess unchanged to the caller's handler, so callers see the server result exactly as
 * ServerApi reports it. The thread the callbacks run on is decided by ServerApi.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSAlertsLocationModel;

import org.json.JSONObject;

public class LocationUtils {

    /**
     * complete must be non-null. It is used only when ServerApi invokes a callback, so a null
     * shows up later as a NullPointerException inside the callback, not here.
     */
    public static void deleteLocationFromServer(BSAlertsLocationModel loc, final PostCompletionHandler complete){
        ServerApi.getInstance().deleteLocation(loc, new PostCompletionHandler() {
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
     * Same relay pattern: the subscriptions response for loc reaches complete as the raw
     * JSONObject, with no parsing here.
     */
    public static void fetchSubscriptionsFromServer(BSAlertsLocationModel loc, final PostCompletionHandler complete){
        ServerApi.getInstance().getSubscriptions(loc, new PostCompletionHandler() {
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
     * Relays the result of ServerApi.initLocation for loc; failures pass through as the original
     * Throwable.
     */
    public static void initOnServer(BSAlertsLocationModel loc, final PostCompletionHandler complete){
        ServerApi.getInstance().initLocation(loc, new PostCompletionHandler() {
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
     * Relays the result of ServerApi.updateLocation for loc unchanged.
     */
    public static void updateLocationOnServer(BSAlertsLocationModel loc, final PostCompletionHandler complete){
        ServerApi.getInstance().updateLocation(loc, new PostCompletionHandler() {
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
     * Relays the result of ServerApi.updateSubscriptions for loc unchanged. Any reading of the
     * response is left to complete.
     */
    public static void updateSubscriptionsOnServer(BSAlertsLocationModel loc, final PostCompletionHandler complete){
        ServerApi.getInstance().updateSubscriptions(loc, new PostCompletionHandler() {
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
