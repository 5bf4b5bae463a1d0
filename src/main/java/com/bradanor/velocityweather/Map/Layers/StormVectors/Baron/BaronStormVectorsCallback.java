/*
 * Adapts an asynchronous API callback to the storm vectors layer callback: an error becomes
 * onDataNotAvailable, and a response is cast to StormVectorArray and passed to
 * onStormVectorsLoaded.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors.Baron;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.StormVectors.StormVectorArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerContract;

class BaronStormVectorsCallback implements UIThreadAPICallback {

    final StormVectorsLayerContract.LoadStormVectorsCallback callback;

    BaronStormVectorsCallback(StormVectorsLayerContract.LoadStormVectorsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(@NonNull Error error) {
        callback.onDataNotAvailable();
    }

    @Override
    public void onResponse(@NonNull Object object) {
        // The cast assumes the response is a StormVectorArray; a response of any other type throws
        // ClassCastException here.
        StormVectorArray stormVectorArray = (StormVectorArray) object;
        callback.onStormVectorsLoaded(stormVectorArray);
    }
}
