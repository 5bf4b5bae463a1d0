/*
 * Stand-in for the old Places API entry point (com.google.android.libraries.places), whose served
 * versions lack these members. A place search service is not part of this build: the stand-in's
 * autocomplete looks places up through the forecast SDK's own geocoding (ServerApi), so
 * initialize only records the key it is given.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        apiKey = key;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }
}
