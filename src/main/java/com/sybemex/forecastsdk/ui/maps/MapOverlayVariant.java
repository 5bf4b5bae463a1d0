/*
 * Immutable holder pairing a UTC offset and a config string with an integer id.
 */
package com.sybemex.forecastsdk.ui.maps;

public class MapOverlayVariant {
    public final int utcOffset;
    public final String config;
    public final int id;

    public MapOverlayVariant(int utcOffset, String config, int id) {
        this.utcOffset = utcOffset;
        this.config = config;
        this.id = id;
    }
}
