/*
 * Pairs a product name with its integer hash, the key used for cached tile rows and purges.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

class TileProduct {
    public final int productHash;
    public final String productName;

    public TileProduct(int productHash, String productName) {
        this.productHash = productHash;
        this.productName = productName;
    }
}
