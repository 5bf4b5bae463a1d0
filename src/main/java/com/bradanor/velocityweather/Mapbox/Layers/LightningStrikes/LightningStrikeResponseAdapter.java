/*
 * Turns the two outcomes of a UI-thread API request into LoadLightningStrikesCallback calls. A
 * response is cast to LightningStrikeArray and passed on as the loaded strikes, and an error
 * becomes onDataNotAvailable.
 */
package com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesContract;

class LightningStrikeResponseAdapter implements UIThreadAPICallback {
    final LightningStrikesContract.LoadLightningStrikesCallback callback;

    LightningStrikeResponseAdapter(LightningStrikesContract.LoadLightningStrikesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(@NonNull Object response) {
        LightningStrikeArray lightningStrikeArray = (LightningStrikeArray) response;
        callback.onLightningStrikesLoaded(lightningStrikeArray);
    }

    @Override
    public void onError(@NonNull Error error) {
        // Every error is reported the same way, whatever it carries, so a caller that waits for a
        // result still hears back when a request fails.
        callback.onDataNotAvailable();
    }
}
