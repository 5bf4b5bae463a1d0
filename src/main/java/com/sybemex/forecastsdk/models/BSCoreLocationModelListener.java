/*
 * Callbacks for changes to a location's timezone, position or name.
 */
package com.sybemex.forecastsdk.models;

public interface BSCoreLocationModelListener {

    public void didUpdateTimezone();
    public void locationChanged();
    public void locationNameChanged();
}
