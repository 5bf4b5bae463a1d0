/*
 * Finds a keyed value anywhere in a JSON object tree. The object's own key is tried first, then
 * each nested object in key order, depth first, so {"reports": {"data": [...]}} yields the data
 * array. A key holding a value of another type is skipped and the search goes on.
 */
package com.bradanor.velocityweather.Utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonHelper {
    private JsonHelper() {
    }

    @Nullable
    public static JSONArray recursiveArrayForKey(@Nullable JSONObject object, @NonNull String key) {
        return find(object, key, JSONArray.class);
    }

    @Nullable
    public static JSONObject recursiveObjectForKey(@Nullable JSONObject object, @NonNull String key) {
        return find(object, key, JSONObject.class);
    }

    @Nullable
    private static <T> T find(@Nullable JSONObject object, @NonNull String key, @NonNull Class<T> type) {
        if (object == null) return null;
        Object value = object.opt(key);
        if (type.isInstance(value)) return type.cast(value);
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            Object child = object.opt(keys.next());
            if (child instanceof JSONObject) {
                T found = find((JSONObject) child, key, type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
