/*
 * Factory of pooled objects; Cache casts its instance to CacheItemFactory to create and recycle items.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

interface ObjectFactory<U> extends CacheItemFactory<U> {
}
