/*
 * Queries the NWS alerts of one type ("all", "all-poly", "poly", "marine") in force at a point; the
 * first alert found is the answer, and none means no data.
 */
package com.bradanor.velocityweather.Map.PointQuery;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.NWS.AlertArray;
import com.bradanor.velocityweather.Core.Models.PointQuery.AlertPointQuery;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

public class NWSAlertsPointQuery implements PointQueryContract.Loader {

    private final String alertType;

    public NWSAlertsPointQuery(@NonNull String alertType) {
        // The type is checked when the query is constructed, so every request below is sent with a
        // non-null alertType.
        this.alertType = Preconditions.checkNotNull(alertType, "alertType cannot be null");
    }

    @Override
    public void getPointQuery(@NonNull LatLng coordinate, @NonNull PointQueryContract.Callback callback) {
        // Each call sends a new request for the stored type at the given coordinate.
        VelocityWeatherAPI.nwsAlerts().getAlerts(alertType, coordinate).executeAsync(new UIThreadAPICallback<AlertArray>() {
            @Override
            public void onResponse(@NonNull AlertArray alerts) {
                // An empty list becomes no data; otherwise only the first alert is wrapped, and
                // any later ones are dropped.
                if (alerts.isEmpty()) {
                    callback.onDataNotAvailable();
                } else {
                    callback.onPointQueryLoaded(new AlertPointQuery(alerts.get(0)));
                }
            }

            @Override
            public void onError(@NonNull Error error) {
                // Every error is reported the same way as an empty list, so the callback cannot
                // tell them apart.
                callback.onDataNotAvailable();
            }
        });
    }
}
