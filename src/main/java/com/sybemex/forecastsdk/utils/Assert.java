/*
 * Checks of the SDK's own invariants (a serializer handed null data, a loader built without its
 * manager): a failed check throws AssertionError with the message.
 */
package com.sybemex.forecastsdk.utils;

public final class Assert {
    private Assert() {
    }

    public static void assertTrue(String message, boolean condition) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }

    public static void assertNotNull(String message, Object object) {
        assertTrue(message, object != null);
    }
}
