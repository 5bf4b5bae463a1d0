/*
 * Adapts the API's UI-thread callback to the strike-load callback: a response is cast to
 * LightningStrikeArray and passed on as the strike list, and an error produces no callback at all.
 */
package com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesContract;

class StrikeCallbackAdapter implements UIThreadAPICallback {
    final LightningStrikesContract.LoadLightningStrikesCallback callback;

    StrikeCallbackAdapter(LightningStrikesContract.LoadLightningStrikesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(@NonNull Object response) {
        callback.onLightningStrikesLoaded((LightningStrikeArray) response);
    }

    @Override
    public void onError(@NonNull Error error) {
    }
}
