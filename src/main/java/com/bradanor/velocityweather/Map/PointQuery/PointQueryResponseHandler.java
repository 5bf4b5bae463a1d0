/*
 * Adapts the API's point-data answer to a point query callback: the parsed query is passed on, and
 * an error becomes no data.
 */
package com.bradanor.velocityweather.Map.PointQuery;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;

class PointQueryResponseHandler implements UIThreadAPICallback<PointQuery> {
    final PointQueryContract.Callback callback;

    PointQueryResponseHandler(PointQueryContract.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(@NonNull PointQuery response) {
        callback.onPointQueryLoaded(response);
    }

    @Override
    public void onError(@NonNull Error error) {
        callback.onDataNotAvailable();
    }
}
