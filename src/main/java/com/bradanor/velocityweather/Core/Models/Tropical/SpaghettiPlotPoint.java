/*
 * A point of one model's forecast track.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * Both values are required and final, so a track point always has a position and a time once
 * constructed.
 */
public class SpaghettiPlotPoint extends APIModel {
    @NonNull
    public final LatLng coordinate;
    @NonNull
    public final Date time;

    public SpaghettiPlotPoint(@NonNull LatLng coordinate, @NonNull Date time) {
        this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        // The Date is kept as the same instance, not copied, so changing that Date object later
        // also changes this point's time.
        this.time = Preconditions.checkNotNull(time, "time cannot be null");
    }
}
