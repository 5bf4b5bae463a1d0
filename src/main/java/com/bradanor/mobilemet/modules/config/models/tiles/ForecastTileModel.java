package com.bradanor.mobilemet.modules.config.models.tiles;

/**
 * The current conditions and forecast tile of the saved locations.
 */
public class ForecastTileModel extends TileModel {
    public ForecastTileModel(String label, TileSize size) {
        super(Type.STD_FORECAST_TILES, label, size);
    }
}
