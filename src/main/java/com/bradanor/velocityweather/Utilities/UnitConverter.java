/*
 * Unit helpers for display.
 */
package com.bradanor.velocityweather.Utilities;

import androidx.annotation.NonNull;

public final class UnitConverter {
    private static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    private UnitConverter() {
    }

    /**
     * The 16-point compass name of a direction in degrees: each name covers 22.5 degrees centred
     * on its bearing, so 10 gives "N" and 12 gives "NNE". Values outside 0-360 wrap around.
     */
    @NonNull
    public static String degreesToCompass(double degrees) {
        int index = (int) Math.floor(((degrees % 360 + 360) % 360) / 22.5 + 0.5) % 16;
        return COMPASS[index];
    }
}
