/*
 * Supplies raw tile bytes for a column, row and zoom; null means none.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import androidx.annotation.Nullable;

public interface TileManagerDataSource {
    @Nullable
    byte[] fetchTileData(int column, int row, int zoom);
}
