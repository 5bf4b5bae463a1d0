package com.bradanor.mobilemet.modules.config.models.tiles;

import android.graphics.Bitmap;

/**
 * A tile drawn as an image, with an optional landscape variant. bitmap caches the decoded image.
 */
public class ImageTileModel extends TileModel {
    public final String image;
    public final String landscape_image;
    public Bitmap bitmap;

    public ImageTileModel(Type type, String label, String image, String landscape_image, TileSize size) {
        super(type, label, size);
        this.image = image;
        this.landscape_image = landscape_image;
    }
}
