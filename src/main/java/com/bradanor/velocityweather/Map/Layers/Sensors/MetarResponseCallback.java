/*
 * Receives the METAR for one sensor requested by a RefreshTask and, on success, asks that task's
 * layer to draw the sensor.
 */
package com.bradanor.velocityweather.Map.Layers.Sensors;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;

class MetarResponseCallback implements UIThreadAPICallback<Condition> {

    final SensorsLayer.RefreshTask task;
    final Sensor sensor;

    MetarResponseCallback(SensorsLayer.RefreshTask task, Sensor sensor) {
        this.task = task;
        this.sensor = sensor;
    }

    @Override
    public void onResponse(@NonNull Condition condition) {
        // Conditions without a temperature are skipped, and so are responses for a task that has
        // been cancelled.
        if (condition.temperature != null) {
            if (!task.isCancelled()) {
                task.layer.addSensorMarker(sensor, condition);
            }
        }
    }

    @Override
    public void onError(@NonNull Error error) {}
}
