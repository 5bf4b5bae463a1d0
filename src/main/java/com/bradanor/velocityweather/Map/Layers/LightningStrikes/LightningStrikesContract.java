/*
 * Defines the three roles of the strike layer: a Presenter draws and clears markers, a Loader
 * fetches strikes for a region and time span, and a LoadLightningStrikesCallback carries the
 * Loader's result back to its caller.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.Date;
import java.util.List;

public interface LightningStrikesContract {
    interface Presenter  {
        void presentLightningStrikes(List<LightningStrike> strikes);
        void removeLightningStrikes();
        void afterCancelAnimation();
    }
    interface LoadLightningStrikesCallback {
        void onLightningStrikesLoaded(List<LightningStrike> strikes);
        void onDataNotAvailable();
    }
    interface Loader {
        /**
         * Results arrive through the callback rather than as a return value, because the fetch is
         * asynchronous.
         */
        void getLightningStrikes(@NonNull VisibleRegion region, @NonNull Date from, @NonNull Date to, @NonNull LoadLightningStrikesCallback callback);
        void cancel();
    }
}
