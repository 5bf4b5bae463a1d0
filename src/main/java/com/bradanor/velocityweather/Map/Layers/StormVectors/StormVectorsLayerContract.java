/*
 * Connects a storm vectors layer to its loader and its info windows: a Loader fetches the vectors
 * of one NEXRAD site (or of all sites) and answers through LoadStormVectorsCallback; an
 * InfoWindowAdapter builds the view shown for a tapped vector.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVectorArray;

public interface StormVectorsLayerContract {

    interface Loader {
        void getStormVectors(@Nullable String nexradSite, @NonNull LoadStormVectorsCallback callback);

        void getStormVectors(@NonNull LoadStormVectorsCallback callback);
    }

    interface LoadStormVectorsCallback {
        void onStormVectorsLoaded(@NonNull StormVectorArray stormVectors);

        void onDataNotAvailable();
    }

    interface InfoWindowAdapter {
        @Nullable
        View getInfoContents(@NonNull StormVector vector);

        @Nullable
        View getInfoWindow(@NonNull StormVector vector);
    }
}
