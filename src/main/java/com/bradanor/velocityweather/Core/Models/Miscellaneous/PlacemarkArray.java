/*
 * Typed APIList of Placemark objects, passing the given list directly to the APIList superclass
 * constructor.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class PlacemarkArray extends APIList<Placemark> {
    public PlacemarkArray(List<Placemark> placemarks) {
        super(placemarks);
    }
}
