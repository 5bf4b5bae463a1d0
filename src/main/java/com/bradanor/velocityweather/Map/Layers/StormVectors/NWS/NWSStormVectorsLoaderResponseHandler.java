/*
 * Adapts a UIThreadAPICallback to the storm vectors load callback for the site-less NWS request.
 * Errors become onDataNotAvailable, and responses are passed on as loaded vectors.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors.NWS;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.StormVectors.StormVectorArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerContract;

class NWSStormVectorsLoaderResponseHandler implements UIThreadAPICallback {

    final StormVectorsLayerContract.LoadStormVectorsCallback callback;

    NWSStormVectorsLoaderResponseHandler(StormVectorsLayerContract.LoadStormVectorsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(@NonNull Error error) {
        // The error details are dropped, so the callback only learns that no data is available.
        callback.onDataNotAvailable();
    }

    @Override
    public void onResponse(@NonNull Object response) {
        // Assumes the response is a StormVectorArray; a response of any other type throws
        // ClassCastException here.
        StormVectorArray vectors = (StormVectorArray)response;
        callback.onStormVectorsLoaded(vectors);
    }
}
