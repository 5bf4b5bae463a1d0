/*
 * Lifecycle of a tile entry: INIT, FETCHING, PRELOADED, READY; failures sit in ERROR until
 * retried.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

/* package private */ enum TileState
{
    INIT,
    FETCHING,
    PRELOADED,
    READY,
    ERROR
}
