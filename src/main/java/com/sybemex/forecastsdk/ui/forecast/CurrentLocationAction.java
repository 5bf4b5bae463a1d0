/*
 * Callback that reports a change to the current location's position index.
 */
package com.sybemex.forecastsdk.ui.forecast;

public interface CurrentLocationAction
{
    public abstract void currentLocationChanged(int position);
}
