/*
 * A point query asks what a product shows at one coordinate. A Loader answers through the
 * Callback: the query result, or no data.
 */
package com.bradanor.velocityweather.Map.PointQuery;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.google.android.gms.maps.model.LatLng;

public interface PointQueryContract {

    interface Callback {
        void onPointQueryLoaded(@NonNull PointQuery pointQuery);

        void onDataNotAvailable();
    }

    interface Loader {
        void getPointQuery(@NonNull LatLng coordinate, @NonNull Callback callback);
    }
}
