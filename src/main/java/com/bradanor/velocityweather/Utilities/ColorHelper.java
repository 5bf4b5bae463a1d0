/*
 * Parses the legend colour strings: hexadecimal RRGGBBAA (alpha last) or RRGGBB, with or without
 * a leading '#', into an Android ARGB int.
 */
package com.bradanor.velocityweather.Utilities;

import androidx.annotation.NonNull;

public final class ColorHelper {
    private ColorHelper() {
    }

    public static int colorFromRGBA(@NonNull String rgba) {
        String hex = rgba.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        if (hex.length() == 6) hex = hex + "ff";
        if (hex.length() != 8) throw new IllegalArgumentException("Unknown color: " + rgba);
        long value = Long.parseLong(hex, 16);
        return (int) ((value >>> 8) | ((value & 0xff) << 24));
    }
}
