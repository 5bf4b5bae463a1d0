/*
 * Reverse lookups in maps.
 */
package com.bradanor.velocityweather.Utilities;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class HashMapHelper {
    private HashMapHelper() {
    }

    /**
     * Every key whose value equals the given one, in the map's iteration order.
     */
    @NonNull
    public static <K, V> Collection<K> getKeysByValue(@NonNull Map<K, V> map, V value) {
        List<K> keys = new ArrayList<>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (Objects.equals(entry.getValue(), value)) keys.add(entry.getKey());
        }
        return keys;
    }
}
