/*
 * Queries a tile product's value at a point for the instance the map shows. The layer sets
 * timestamp (the instance time) and, for forecasts, forecastIssuedTime before asking. As with the
 * tile URLs, a forecast is addressed by its issue time and the instance goes in as the valid time.
 */
package com.bradanor.velocityweather.Map.PointQuery;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Requests.PointDataRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

public class TileProductPointQuery implements PointQueryContract.Loader {

    private final String productCode;
    private final String productConfig;

    @Nullable
    public String timestamp;
    @Nullable
    public String forecastIssuedTime;

    public TileProductPointQuery(@NonNull String productCode, @NonNull String productConfig) {
        this.productCode = Preconditions.checkNotNull(productCode, "productCode cannot be null");
        this.productConfig = Preconditions.checkNotNull(productConfig, "productConfig cannot be null");
    }

    @Override
    public void getPointQuery(@NonNull LatLng coordinate, @NonNull PointQueryContract.Callback callback) {
        // No instance shown yet: there is no time to ask about.
        if (timestamp == null) {
            callback.onDataNotAvailable();
            return;
        }
        PointDataRequest request = forecastIssuedTime != null && !forecastIssuedTime.isEmpty()
                ? new PointDataRequest(productCode, productConfig, forecastIssuedTime, timestamp, coordinate)
                : new PointDataRequest(productCode, productConfig, timestamp, null, coordinate);
        request.executeAsync(new PointQueryResponseHandler(callback));
    }
}
