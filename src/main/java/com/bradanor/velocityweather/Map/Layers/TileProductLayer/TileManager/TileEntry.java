/*
 * Per-tile display record holding two map overlays, a TileState, an attempt count, the key of the
 * loaded ancestor it waits under, the count of unloaded descendants it covers and a ready flag.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import com.google.android.gms.maps.model.GroundOverlay;

class TileEntry {
    public GroundOverlay overlay = null;
    public GroundOverlay secondaryOverlay = null;

    TileState state = TileState.INIT;

    int attempts = 0;
    TileKey parentKey = null;
    int descendantCount = 0;

    boolean ready = false;

    /**
     * Removes both overlays from the map when present.
     */
    public void release() {
        if (overlay != null) {
            overlay.remove();
        }

        if (secondaryOverlay != null) {
            secondaryOverlay.remove();
        }

        overlay = null;
    }
}
