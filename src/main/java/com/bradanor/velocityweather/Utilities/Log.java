/*
 * The SDK's logger: every message goes to android.util.Log under one tag. A null message is
 * logged as "null" instead of failing.
 */
package com.bradanor.velocityweather.Utilities;

public final class Log {
    private static final String TAG = "VelocityWeather";

    private Log() {
    }

    public static void v(String message) {
        android.util.Log.v(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        android.util.Log.e(TAG, String.valueOf(message));
    }
}
