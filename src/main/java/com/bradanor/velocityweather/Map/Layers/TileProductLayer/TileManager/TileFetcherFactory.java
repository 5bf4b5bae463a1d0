/*
 * Supplies fresh fetchers for the cache; recycle resets nothing, since reloadTiles attaches each
 * fetcher again before use.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

class TileFetcherFactory implements ObjectFactory<TileFetcher>
{
    @Override
    public void recycle(Object object)
    {
        TileFetcher fetcher = (TileFetcher)object;
    }

    @Override
    public TileFetcher create()
    {
        return new TileFetcher();
    }
}
