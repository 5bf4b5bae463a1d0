/*
 * Signals a reservation attempt made after the shared helper has closed.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

class ReservationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ReservationException() {}
}
