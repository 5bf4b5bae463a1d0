package com.sybemex.forecastsdk.models;

/**
 * Location Listener class, which will be attached to the individual location objects
 */
public class BSLocationListener {

    /**
     * Handler for when current conditions will load
     */
    protected void willUpdateCurrentConditions(){}

    /**
     * Handler for when current conditions are updated
     */
    protected void didUpdateCurrentConditions(){}

    /**
     * Handler for when hourly forecast will load
     */
    protected void willUpdateHourlyForecast() {}

    /**
     * Handler for when hourly forecast is updated
     */
    protected void didUpdateHourlyForecast() {}

    /**
     * Handler for when daily forecast will update
     */
    protected void willUpdateDailyForecast() {}

    /**
     * Handler for when daily forecast is updated
     */
    protected void didUpdateDailyForecast() {}

    /**
     * Handler for when alerts will update
     */
    protected void willUpdateAlerts() {}

    /**
     * Handler for when alerts are updated
     */
    protected void didUpdateAlerts() {}

    /**
     * Handler for when moon phases will update
     */
    protected void willUpdateMoonPhases() {}

    /**
     * Handler for when moon phases are updated
     */
    protected void didUpdateMoonPhases() {}

    /**
     * Handler for when sun events will update
     */
    protected void willUpdateSunEvents() {}

    /**
     * Handler for when sun events are updated
     */
    protected void didUpdateSunEvents() {}

    /**
     * Handler for when timezone is updated
     */
    protected void didUpdateTimezone() {}

    /**
     * Handler for when today forecast will load
     */
    protected void willUpdateTodayForecast() {}

    /**
     * Handler for when today forecast is updated
     */
    protected void didUpdateTodayForecast() {}

    /**
     * Called when the location changes.
     */
    protected void locationChanged() {}

    /**
     * Called when the location name is updated.
     */
    protected void locationNameChanged() {}
}
