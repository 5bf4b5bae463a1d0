/*
 * Models the weather map tile, which getType() shows as an IMAGERY view.
 */
package com.bradanor.mobilemet.modules.config.models.tiles;

/**
 * The weather map tile.
 */
public class MapTileModel extends TileModel {
    public MapTileModel(String label, TileSize size) {
        super(Type.STD_MAP, label, size);
    }
}
