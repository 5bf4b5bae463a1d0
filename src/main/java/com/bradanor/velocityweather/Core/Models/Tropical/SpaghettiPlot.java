/*
 * The forecast tracks of several models for one storm.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Date;
import java.util.List;

/**
 * models is required and final; name and type have no nullness annotation and, like issueTime,
 * start as null until assigned.
 */
public class SpaghettiPlot extends APIModel {
    @NonNull
    public final List<SpaghettiPlotModel> models;
    public String name;
    public String type;
    @Nullable
    public Date issueTime;

    public SpaghettiPlot(@NonNull List<SpaghettiPlotModel> models) {
        // The list is kept as passed, not copied.
        this.models = Preconditions.checkNotNull(models, "models cannot be null");
    }
}
