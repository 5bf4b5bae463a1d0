/*
 * Passes the result of a per-frame strike request on to the animation's callback, so
 * StrikeRequester can feed prepareFrames.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;

class StrikeResponseAdapter implements UIThreadAPICallback {
    final LightningStrikesContract.LoadLightningStrikesCallback callback;
    StrikeResponseAdapter(LightningStrikesContract.LoadLightningStrikesCallback callback) {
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
        callback.onDataNotAvailable();
    }
}
