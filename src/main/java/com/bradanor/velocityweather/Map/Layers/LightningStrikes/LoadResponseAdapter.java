/*
 * Passes the result of a live-layer strike request on to its caller, so LightningStrikesLoader can
 * feed the layer.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;

class LoadResponseAdapter implements UIThreadAPICallback {
    final LightningStrikesContract.LoadLightningStrikesCallback callback;
    LoadResponseAdapter(LightningStrikesContract.LoadLightningStrikesCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onResponse(@NonNull Object textProduct) {
        // The cast relies on the request being typed to LightningStrikeArray, which is handed on
        // as the strike list.
        LightningStrikeArray strikes = (LightningStrikeArray)textProduct;
        callback.onLightningStrikesLoaded(strikes);
    }
    @Override
    public void onError(@NonNull Error error) {
    }
}
