/*
 * Callback fired when the radar view's map button is pressed.
 */
package com.sybemex.forecastsdk.interfaces;

public interface BSLocationDelegate {

    public void radarViewMapButtonPressed();
}
