/*
 * String checks for the SDK's own code, usable off the main thread and outside Android.
 */
package com.bradanor.velocityweather.Utilities;

import androidx.annotation.Nullable;

public final class TextUtils {
    private TextUtils() {
    }

    /**
     * True for null and for a zero-length string.
     */
    public static boolean isEmpty(@Nullable CharSequence text) {
        return text == null || text.length() == 0;
    }
}
