/*
 * Small helpers of the forecast SDK: the device language sent to the alerts server, the distance
 * between two coordinates in metres, location id checks and generation, a square crop for map
 * markers, typed reads of the map product configuration (Util.Json) and the map screens' busy
 * indicator (Util.ProgressBarManager).
 */
package com.sybemex.forecastsdk.utils;

import android.graphics.Bitmap;
import android.location.Location;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.UUID;

public final class Util {
    private Util() {
    }

    /** The device's language as an ISO 639 code ("en"), or null when the locale has none. */
    public static String getLanguageCodeFromDevice() {
        String language = Locale.getDefault().getLanguage();
        return language == null || language.isEmpty() ? null : language;
    }

    /** Distance in metres between two coordinates, on the WGS84 ellipsoid. */
    public static double distanceBetweenLatLon(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    /** True when text holds character exactly count times (a UUID holds '-' four times). */
    public static boolean stringContainsNCharacters(String text, char character, int count) {
        int found = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == character) {
                found++;
            }
        }
        return found == count;
    }

    public static String generatedRandomUUID() {
        return UUID.randomUUID().toString();
    }

    /** The centred square of the bitmap, or the bitmap itself when it is square already. */
    public static Bitmap makeSquare(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (bitmap.getWidth() == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    /** Typed reads of a Gson object: a required value that is missing throws IllegalArgumentException. */
    public static final class Json {
        private Json() {
        }

        private static JsonElement value(JsonObject object, String key) {
            JsonElement element = object.get(key);
            return element == null || element.isJsonNull() ? null : element;
        }

        public static String get_required_string(JsonObject object, String key) {
            JsonElement element = value(object, key);
            if (element == null || !element.isJsonPrimitive()) {
                throw new IllegalArgumentException("missing required string " + key);
            }
            return element.getAsString();
        }

        public static String get_optional_string(JsonObject object, String key, String fallback) {
            JsonElement element = value(object, key);
            return element == null ? fallback : element.getAsString();
        }

        public static int get_optional_int(JsonObject object, String key, int fallback) {
            JsonElement element = value(object, key);
            return element == null ? fallback : element.getAsInt();
        }

        public static float get_optional_float(JsonObject object, String key, float fallback) {
            JsonElement element = value(object, key);
            return element == null ? fallback : element.getAsFloat();
        }

        public static boolean get_optional_boolean(JsonObject object, String key, boolean fallback) {
            JsonElement element = value(object, key);
            return element == null ? fallback : element.getAsBoolean();
        }
    }

    /**
     * The busy indicator of a map screen, shown in its activity's title bar: it shows only while
     * the screen is active (between activate and deactivate) and set visible.
     */
    public static final class ProgressBarManager {
        private boolean active;
        private boolean visible;

        public void activate(Fragment fragment) {
            active = true;
            show(fragment);
        }

        public void deactivate(Fragment fragment) {
            active = false;
            show(fragment);
        }

        public void setVisible(Fragment fragment, boolean visible) {
            this.visible = visible;
            show(fragment);
        }

        private void show(Fragment fragment) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                activity.setProgressBarIndeterminateVisibility(active && visible);
            }
        }
    }
}
