/*
 * Adapts a UIThreadAPICallback to the storm vectors load callback for the site-specific NWS
 * request. A failure maps to onDataNotAvailable, and a success passes on the vectors.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors.NWS;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.StormVectors.StormVectorArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerContract;

class NWSStormVectorsResponseHandler implements UIThreadAPICallback {

    final StormVectorsLayerContract.LoadStormVectorsCallback callback;

    NWSStormVectorsResponseHandler(StormVectorsLayerContract.LoadStormVectorsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(@NonNull Error error) {
        // The Error is not logged or passed on; the callback gets only the no-data signal.
        callback.onDataNotAvailable();
    }

    @Override
    public void onResponse(@NonNull Object response) {
        // The cast expects a StormVectorArray; any other response type fails with
        // ClassCastException.
        StormVectorArray vectors = (StormVectorArray)response;
        callback.onStormVectorsLoaded(vectors);
    }
}
