package com.bradanor.mobilemet.modules.config.models.tiles;

/**
 * The tile that opens the photo submission (STD_MICRO_BLOG).
 */
public class UGCTileModel extends ImageTileModel {
    public UGCTileModel(String image, String landscape_image, TileSize size) {
        super(Type.STD_MICRO_BLOG, null, image, landscape_image, size);
    }
}
