/*
 * Map-side wrapper around a location record with display flags (current, active, temporary,
 * selected, alert), all false at construction. The ID and coordinates are read straight from the
 * wrapped record, which must therefore not be null.
 */
package com.sybemex.forecastsdk.ui.maps;

import com.sybemex.forecastsdk.models.BSLocationModel;

public class BSMapLocation {
    public boolean isCurrent;
    public boolean isActive;
    public BSLocationModel location;
    public boolean isTemporary;
    public boolean isSelected;
    public boolean isAlert;

    public BSMapLocation(BSLocationModel placeRecord) {
        isCurrent = false;
        isActive = false;
        isTemporary = false;
        isSelected = false;
        isAlert = false;

        location = placeRecord;
    }

    public String getID() {
        return location.getUuid();
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
