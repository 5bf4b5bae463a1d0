/*
 * Time spans between dates.
 */
package com.bradanor.velocityweather.Utilities;

import androidx.annotation.NonNull;

import java.util.Date;

public final class Duration {
    private Duration() {
    }

    /**
     * The distance between the two dates in milliseconds, whichever comes first.
     */
    public static long between(@NonNull Date first, @NonNull Date second) {
        return Math.abs(second.getTime() - first.getTime());
    }
}
