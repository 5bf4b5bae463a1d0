/*
 * A storm as drawn on the map: the history and the forecast cone of the same name joined. Either
 * part may be missing; its points are then empty, and the cone's outline, movement and pressure
 * are null without a cone.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.UnitConverter;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

public class TropicalCyclone extends APIModel {
    @NonNull
    public final String name;
    @NonNull
    public final List<TropicalCyclonePoint> historyPoints;
    @NonNull
    public final List<TropicalCyclonePoint> conePoints;
    @Nullable
    public final List<LatLng> polygonPoints;
    @Nullable
    public final DataValue direction;
    @Nullable
    public final DataValue speed;
    @Nullable
    public final DataValue pressure;

    public TropicalCyclone(@Nullable TropicalHistory history, @Nullable TropicalConeForecast cone) {
        this.name = cone != null ? cone.name : history.name;
        this.historyPoints = history != null ? history.points : Collections.<TropicalCyclonePoint>emptyList();
        this.conePoints = cone != null ? cone.points : Collections.<TropicalCyclonePoint>emptyList();
        this.polygonPoints = cone != null ? cone.polygonPoints : null;
        this.direction = cone != null ? cone.direction : null;
        this.speed = cone != null ? cone.speed : null;
        this.pressure = cone != null ? cone.pressure : null;
    }

    public TropicalCyclone(@NonNull TropicalConeForecast cone) {
        this(null, cone);
    }

    public TropicalCyclone(@NonNull TropicalHistory history) {
        this(history, null);
    }

    /**
     * The compass name of the direction the storm moves in, or "" when it is unknown.
     */
    @NonNull
    public String getWindDirectionDescription() {
        if (direction == null || Double.isNaN(direction.getSourceValue())) return "";
        return UnitConverter.degreesToCompass(direction.getSourceValue());
    }
}
