/*
 * Adapts the generic API callback to the shear contract. An error becomes onDataNotAvailable, and
 * a response is cast to ShearMarkerArray and passed to onShearsLoaded.
 */
package com.bradanor.velocityweather.Map.Layers.ShearMarkers;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.ShearMarkerArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;

class ShearsCallbackAdapter implements UIThreadAPICallback {

    final ShearLayerContract.LoadShearMarkersCallback callback;

    ShearsCallbackAdapter(ShearLayerContract.LoadShearMarkersCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(@NonNull Error error) {
        callback.onDataNotAvailable();
    }

    @Override
    public void onResponse(@NonNull Object response) {
        // A response of any other type throws ClassCastException here.
        final ShearMarkerArray shears = (ShearMarkerArray) response;
        callback.onShearsLoaded(shears);
    }
}
