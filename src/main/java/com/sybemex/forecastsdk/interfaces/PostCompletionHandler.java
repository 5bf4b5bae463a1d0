/*
 * Result callback for a server request: the response JSON object, or a Throwable.
 */
package com.sybemex.forecastsdk.interfaces;

import org.json.JSONObject;

public interface PostCompletionHandler {

    public abstract void onSuccess(JSONObject data);
    public abstract void onFailure(Throwable e);
}
