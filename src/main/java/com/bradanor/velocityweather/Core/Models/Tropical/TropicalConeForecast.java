/*
 * The forecast cone of one named storm: its forecast track points, the cone outline and the
 * storm's current movement and pressure.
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

/**
 * name and the list of track points are required and final. The source, times, movement, pressure
 * and cone outline are public, start as null, and are set after construction.
 */
public class TropicalConeForecast extends APIModel {
    @NonNull
    public final String name;
    @NonNull
    public final List<TropicalCyclonePoint> points;

    @Nullable
    public String source;
    @Nullable
    public String type;
    @Nullable
    public Date issueTime;
    @Nullable
    public DataValue direction;
    @Nullable
    public DataValue speed;
    @Nullable
    public DataValue pressure;
    /**
     * The cone outline is a separate list from points; it stays null until assigned, so code that
     * draws the cone must handle a forecast with no outline.
     */
    @Nullable
    public List<LatLng> polygonPoints;

    public TropicalConeForecast(@NonNull String name, @NonNull List<TropicalCyclonePoint> points) {
        this.name = Preconditions.checkNotNull(name, "name cannot be null");
        // The list of track points is kept as passed, not copied.
        this.points = Preconditions.checkNotNull(points, "points cannot be null");
    }
}
