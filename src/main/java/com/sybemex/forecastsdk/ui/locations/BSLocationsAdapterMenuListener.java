/*
 * Receives the row actions of the locations list: the alerts check boxes of the current location
 * and of a favourite, and the make-default, edit, delete and current-location on/off commands.
 */
package com.sybemex.forecastsdk.ui.locations;

public interface BSLocationsAdapterMenuListener {
    void changedCurrentLocationCheckbox(boolean checked);

    void changedFavLocationCheckbox(String uuid, boolean isChecked);

    void defaultUsingID(String uuid);

    void deleteUsingID(String uuid);

    void editUsingID(String uuid);

    void gpsUsingID(String uuid);
}
