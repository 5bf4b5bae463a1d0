/*
 * Pairs a tile with the product that was current when it was handed out, so stale results can be
 * recognised.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

/* package private */ class TileRequest
{
    public final TileProduct product;
    public final TileKey tile;

    public TileRequest(TileProduct product, TileKey t)
    {
        this.product = product;
        this.tile = t;
    }
}
