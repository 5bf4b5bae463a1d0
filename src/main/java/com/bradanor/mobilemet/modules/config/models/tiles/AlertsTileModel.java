package com.bradanor.mobilemet.modules.config.models.tiles;

/**
 * The tile that opens the alerts page.
 */
public class AlertsTileModel extends ImageTileModel {
    public AlertsTileModel(String image, String landscape_image, String label, TileSize size) {
        super(Type.STD_ALERTS, label, image, landscape_image, size);
    }
}
