/*
 * Holds the audio stream tile's media config; the tile has no label, and getType() maps it to
 * DATA_MEDIA.
 */
package com.bradanor.mobilemet.modules.config.models.tiles;

import com.bradanor.mobilemet.modules.config.models.MediaConfigModel;

/**
 * The audio stream player tile.
 */
public class MediaTileModel extends TileModel {
    public final MediaConfigModel media;

    public MediaTileModel(MediaConfigModel media, TileSize size) {
        super(Type.STD_MEDIA, size);
        this.media = media;
    }
}
