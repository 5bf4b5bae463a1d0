/*
 * Declares the loader role for the Mapbox lightning layer: fetch strikes for a visible region and
 * time span, report them through LoadLightningStrikesCallback, and cancel on demand.
 */
package com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesContract;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

import java.util.Date;

public interface LightningStrikesMapboxContract {
    interface Loader {
        void getLightningStrikes(@NonNull VisibleRegion region,
                                 @NonNull Date startDate,
                                 @NonNull Date endDate,
                                 @NonNull LightningStrikesContract.LoadLightningStrikesCallback callback);
        /**
         * Stops the fetch that is still outstanding, if there is one.
         */
        void cancel();
    }
}
