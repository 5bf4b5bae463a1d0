/*
 * Read access to a set of location models. It looks up a location by id and gives an ordered list
 * that can leave out the current location. It also returns the selected, active and device
 * locations and can clear the selection. It extends Serializable, so implementations must be
 * serializable.
 */
package com.sybemex.forecastsdk.interfaces;

import com.sybemex.forecastsdk.models.BSLocationModel;

import java.io.Serializable;
import java.util.List;

public interface BSLocationDataSource extends Serializable {

    public abstract BSLocationModel getLocationForId(String id);
    public abstract List<BSLocationModel> getOrderedLocationList(boolean withCurrentLocation);
    public abstract BSLocationModel getSelectedLocation();
    public abstract BSLocationModel getActiveLocation();
    public abstract BSLocationModel getDeviceLocation();
    public abstract void clearSelectedLocation();

}
