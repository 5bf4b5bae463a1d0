/*
 * Creates the items a Cache hands out when it is empty, and takes back the items it evicts or
 * flushes.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

interface CacheItemFactory<U> {
    U create();

    void recycle(Object item);
}
