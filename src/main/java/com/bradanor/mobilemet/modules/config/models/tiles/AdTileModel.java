package com.bradanor.mobilemet.modules.config.models.tiles;

import com.sybemex.forecastsdk.models.BSAdInfo;

/**
 * A banner ad tile; it always takes a row of its own.
 */
public class AdTileModel extends TileModel {
    /** "standard", "double" or "full" in the config. */
    public enum AdTileSize {
        STANDARD,
        DOUBLE,
        FULL
    }

    public final AdTileSize adSize;
    public final BSAdInfo ad;

    public AdTileModel(AdTileSize adSize, BSAdInfo ad) {
        super(Type.STD_AD, TileSize.FULL);
        this.adSize = adSize;
        this.ad = ad;
    }
}
