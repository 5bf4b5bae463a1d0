/*
 * One reconnaissance aircraft and its reports, newest first.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Date;
import java.util.List;

/**
 * aircraftId and points are required and final. The remaining fields are public and mutable; they
 * start as null and are filled in after construction.
 */
public class HurricaneHunter extends APIModel {
    @NonNull
    public final String aircraftId;
    @NonNull
    public final List<HurricaneHunterPoint> points;

    @Nullable
    public String basin;
    @Nullable
    public String missionName;
    @Nullable
    public String missionNumber;
    @Nullable
    public String source;
    @Nullable
    public Date issueTime;

    public HurricaneHunter(@NonNull String aircraftId, @NonNull List<HurricaneHunterPoint> points) {
        this.aircraftId = Preconditions.checkNotNull(aircraftId, "aircraftId cannot be null");
        // The list passes through Preconditions.checkNotNull and is then kept as the same
        // instance, not copied, so the caller's list and this field are one object.
        this.points = Preconditions.checkNotNull(points, "points cannot be null");
    }
}
