/*
 * A report of a reconnaissance flight: the aircraft's latest position (AIRPLANE) or an earlier
 * one (BASE), with the weather observed there.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class HurricaneHunterPoint extends APIModel {
    /**
     * The two kinds of report position described above.
     */
    public enum Type { AIRPLANE, BASE }

    @NonNull
    public final Type type;
    @NonNull
    public final LatLng coordinate;
    @NonNull
    public final Date time;

    /**
     * weatherType and comments carry no nullness annotation, but like every other optional field
     * here they stay null until they are assigned.
     */
    public String weatherType;
    public String comments;
    /**
     * Measured values are DataValue objects, so units travel with the numbers. The wind report and
     * the three turbulence values stay as plain text.
     */
    @Nullable
    public DataValue altitude;
    @Nullable
    public DataValue windSpeed;
    @Nullable
    public DataValue windDirection;
    @Nullable
    public String windReport;
    @Nullable
    public DataValue temperature;
    @Nullable
    public String turbulenceFrequency;
    @Nullable
    public String turbulenceLocation;
    @Nullable
    public String turbulenceType;

    /**
     * Only the type, position and time are required, and each is checked with
     * Preconditions.checkNotNull; everything else is set on the public fields afterwards.
     */
    public HurricaneHunterPoint(@NonNull Type type, @NonNull LatLng coordinate, @NonNull Date time) {
        this.type = Preconditions.checkNotNull(type, "type cannot be null");
        this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        this.time = Preconditions.checkNotNull(time, "time cannot be null");
    }
}
