/*
 * Result callback with no payload: success, or a Throwable.
 */
package com.sybemex.forecastsdk.interfaces;

public interface CompletionHandler {

    public abstract void onSuccess();
    public abstract void onFailure(Throwable e);
}
