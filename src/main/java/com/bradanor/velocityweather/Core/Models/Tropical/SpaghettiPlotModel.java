/*
 * One forecast model's track in a spaghetti plot, drawn in its own colour.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.List;

public class SpaghettiPlotModel extends APIModel {
    @NonNull
    public final String name;
    public final int color;
    @NonNull
    public final List<SpaghettiPlotPoint> points;

    public SpaghettiPlotModel(@NonNull String name, int color, @NonNull List<SpaghettiPlotPoint> points) {
        this.name = Preconditions.checkNotNull(name, "name cannot be null");
        this.color = color;
        this.points = Preconditions.checkNotNull(points, "points cannot be null");
    }

    /**
     * The model's code, its name, which titles its markers.
     */
    @NonNull
    public String getCode() {
        return name;
    }
}
