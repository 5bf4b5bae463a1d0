/*
 * Per-tile display record holding two map overlays, a TileState, an attempt count, a tile key and
 * a loaded flag.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import com.google.android.gms.maps.model.GroundOverlay;

class TileEntry {
    public GroundOverlay primaryOverlay = null;
    public GroundOverlay secondaryOverlay = null;

    TileState state = TileState.INIT;

    int attempts = 0;
    TileKey tile = null;

    boolean loaded = false;

    /**
     * Removes both overlays from the map when present.
     */
    public void clearOverlays() {
        if (primaryOverlay != null) {
            primaryOverlay.remove();
        }

        if (secondaryOverlay != null) {
            secondaryOverlay.remove();
        }

        primaryOverlay = null;
    }
}
