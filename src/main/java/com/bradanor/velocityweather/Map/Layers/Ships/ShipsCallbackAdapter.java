/*
 * Adapts the generic API callback to the ships contract. Errors become onDataNotAvailable, and a
 * response is cast to ShipArray and passed on as the List of ships.
 */
package com.bradanor.velocityweather.Map.Layers.Ships;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.ShipArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;

class ShipsCallbackAdapter implements UIThreadAPICallback {

    final ShipsLayerContract.LoadShipsCallback callback;

    ShipsCallbackAdapter(ShipsLayerContract.LoadShipsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(@NonNull Error error) {
        callback.onDataNotAvailable();
    }

    @Override
    public void onResponse(@NonNull Object response) {
        // Any other response type throws ClassCastException here.
        final ShipArray data = (ShipArray) response;
        callback.onShipsLoaded(data);
    }
}
