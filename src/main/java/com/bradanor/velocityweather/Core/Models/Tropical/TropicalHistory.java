/*
 * The observed track of one named storm.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Date;
import java.util.List;

/**
 * TropicalCyclone pairs this with the cone of the same name and uses history.name only when it is
 * given no cone.
 */
public class TropicalHistory extends APIModel {
    @NonNull
    public final String name;
    @NonNull
    public final List<TropicalCyclonePoint> points;
    /**
     * Unlike the other fields, issueTime is optional and not final, so it is set after
     * construction if at all.
     */
    @Nullable
    public Date issueTime;

    public TropicalHistory(@NonNull String name, @NonNull List<TropicalCyclonePoint> points) {
        this.name = Preconditions.checkNotNull(name, "name cannot be null");
        this.points = Preconditions.checkNotNull(points, "points cannot be null");
    }
}
