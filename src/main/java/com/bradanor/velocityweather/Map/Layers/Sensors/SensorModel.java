/*
 * Immutable pair of a sensor and the condition reported for it, built once per sensor when its
 * markers are made. Both fields are final, so the layer can use one instance as the shared value
 * for several markers and later find all of those markers by that instance.
 */
package com.bradanor.velocityweather.Map.Layers.Sensors;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;

/**
 * Class to store the reading associated with a observation sensor.
 *
 * A {@link SensorsLayer} may associate several markers with the same model, for example one
 * marker for the wind and cloud symbol and one for the text of the
 * {@link com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor}.
 */
public class SensorModel {

    /**
     * Station associated with the
     * {@link com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor}
     *
     * @see com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor
     */
    public final Sensor station;

    /**
     * Weather conditions reported by the
     * {@link com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor}
     *
     * @see com.bradanor.velocityweather.Core.Models.Observation.Condition
     */
    public final Condition metar;

    /**
     * Constructor
     */
    public SensorModel(@NonNull Sensor station, @NonNull Condition metar) {
        // Neither argument is checked here; the @NonNull annotations only state the contract.
        this.station = station;
        this.metar = metar;
    }
}
