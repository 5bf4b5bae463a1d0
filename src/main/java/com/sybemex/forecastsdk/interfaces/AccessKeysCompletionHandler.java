/*
 * Callback that receives an access key and secret key, or the failure.
 */
package com.sybemex.forecastsdk.interfaces;

public interface AccessKeysCompletionHandler {

    public abstract void onSuccess(String accessKey, String secretKey);
    public abstract void onFailure(Throwable e);
}
