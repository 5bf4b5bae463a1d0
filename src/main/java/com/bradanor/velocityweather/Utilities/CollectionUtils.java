/*
 * Null-tolerant collection checks: a null collection counts as empty.
 */
package com.bradanor.velocityweather.Utilities;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.List;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean notEmpty(@Nullable Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * The first item, or null for a null or empty list.
     */
    @Nullable
    public static <T> T getFirst(@Nullable List<T> list) {
        return isEmpty(list) ? null : list.get(0);
    }
}
