/*
 * Callbacks the startup manager fires as each base or registration step ends, plus startupComplete
 * once both sequences finish and noInternetFound when the connectivity check fails.
 */
package com.sybemex.forecastsdk.controllers;

/**
 * Receives progress notifications from the startup manager, including when startup has completed.
 */


public interface StartupManagerDelegate {

    void startupComplete();
    void initComplete();
    void loadComplete();
    void checkInternetComplete();
    void weatherFetchComplete();
    void registerComplete();
    void fmComplete();
    void enableAlertsComplete();
    void fetchSubscriptionsComplete();
    void mergeLocationsComplete();
    void updateSubscriptionsComplete();
    void noInternetFound();
    void gpsStartComplete();
    void gpsQueryComplete();

}
