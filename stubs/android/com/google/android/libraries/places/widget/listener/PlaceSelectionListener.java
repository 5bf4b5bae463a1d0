/*
 * Stand-in for the old Places API's PlaceSelectionListener: told the place the user picked in an
 * AutocompleteSupportFragment, or why the search failed.
 */
package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
