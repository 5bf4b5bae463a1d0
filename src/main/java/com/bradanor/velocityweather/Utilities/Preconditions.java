/*
 * Argument checks used across the SDK. Each check returns its argument so it can be used inline in
 * an assignment; a failed null check throws NullPointerException, any other failed check throws
 * IllegalArgumentException, both with the given message.
 */
package com.bradanor.velocityweather.Utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.List;

public final class Preconditions {
    private Preconditions() {
    }

    @NonNull
    public static <T> T checkNotNull(@Nullable T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }

    @NonNull
    public static <T> T checkNotNull(@Nullable T reference, @Nullable String message) {
        if (reference == null) throw new NullPointerException(message);
        return reference;
    }

    /**
     * Rejects null and the empty string.
     */
    @NonNull
    public static String checkNotEmpty(@Nullable String value, @Nullable String message) {
        if (value == null || value.isEmpty()) throw new IllegalArgumentException(message);
        return value;
    }

    @NonNull
    public static String checkNotNullOrEmpty(@Nullable String value, @Nullable String message) {
        return checkNotEmpty(value, message);
    }

    @NonNull
    public static <C extends Collection<?>> C checkNotNullOrEmpty(@Nullable C collection, @Nullable String message) {
        if (collection == null || collection.isEmpty()) throw new IllegalArgumentException(message);
        return collection;
    }

    /**
     * Rejects null and lists with fewer than minSize items.
     */
    @NonNull
    public static <L extends List<?>> L checkNotNullOrSize(@Nullable L list, int minSize, @Nullable String message) {
        if (list == null || list.size() < minSize) throw new IllegalArgumentException(message);
        return list;
    }

    /**
     * Returns the object cast to the class, or throws when it is null or of another type.
     */
    @NonNull
    public static <T> T checkInstanceOf(@Nullable Object object, @NonNull Class<T> type) {
        if (!type.isInstance(object)) {
            throw new IllegalArgumentException(object + " is not an instance of " + type.getName());
        }
        return type.cast(object);
    }
}
