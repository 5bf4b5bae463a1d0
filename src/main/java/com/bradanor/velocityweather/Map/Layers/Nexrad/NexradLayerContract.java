/*
 * Declares the station label states, the callback that reports a loaded state, and the Loader that
 * NexradLayer uses to list stations, look up one station's state and cancel that lookup.
 */
package com.bradanor.velocityweather.Map.Layers.Nexrad;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.RadarArray;

public interface NexradLayerContract
{
    enum NexradState
    {
        UNAVAILABLE,
        SELECTED,
        DEFAULT
    }

    interface NexradStateCallback
    {
        void onNexradStateLoaded(NexradState state);
    }

    interface Loader
    {
        void cancel();

        @NonNull
        RadarArray getNexradRadars();

        void getNexradStationState(String station, String product, String variant, NexradStateCallback callback);
    }

}
