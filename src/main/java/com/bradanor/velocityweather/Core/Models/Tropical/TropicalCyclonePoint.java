/*
 * One point of a tropical cyclone track, observed (history) or forecast (cone): where and when,
 * the storm's classification at that time, and optional wind figures. A cone point may carry the
 * cone radius and the two points where the cone edge crosses it.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;

public class TropicalCyclonePoint extends APIModel {
    @NonNull
    public final LatLng coordinate;
    /**
     * 0 for a history point; in a cone, 1 for the first (current) point and 2 for forecast points.
     */
    public final int type;
    @NonNull
    public final Date time;
    /**
     * The classification text ("Tropical Storm") and its code, the key of Resources.hurricaneColors.
     */
    public final String classificationText;
    public final String classificationValue;

    @Nullable
    public DataValue windMaxSustained;
    @Nullable
    public DataValue windGust;
    @Nullable
    public DataValue coneRadius;
    @Nullable
    public List<LatLng> endPoints;

    public TropicalCyclonePoint(@NonNull LatLng coordinate, int type, @NonNull Date time,
                                String classificationText, String classificationValue) {
        this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        this.type = type;
        this.time = Preconditions.checkNotNull(time, "time cannot be null");
        this.classificationText = classificationText;
        this.classificationValue = classificationValue;
    }
}
