/*
 * Loads drawables as bitmaps for map markers, scaled to a width, and keeps process-wide caches of
 * ready bitmaps and marker icons by key. getBitmap always returns a new bitmap the caller owns and
 * may recycle; a missing resource (such as id 0) gives null.
 */
package com.bradanor.velocityweather.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.HashMap;
import java.util.Map;

public final class MediaManager {
    /**
     * The single instance is created when the class loads, so getInstance needs no locking and
     * every caller shares the same two caches.
     */
    private static final MediaManager instance = new MediaManager();

    /**
     * The limit is in bytes because sizeOf returns each bitmap's byte count: 8 * 1024 * 1024 =
     * 8,388,608 bytes. A 64×64 ARGB_8888 bitmap counts 64 * 64 * 4 = 16,384 bytes, so about 512 of
     * those fit before the least recently used entries are evicted.
     */
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // LruCache subtracts this same size when an entry leaves, so a cached bitmap must keep
            // its byte count while it is in the cache.
            return value.getByteCount();
        }
    };
    /**
     * A plain HashMap with no size limit or eviction; it is read and written only through the two
     * synchronized methods below, which lock this instance.
     */
    private final Map<String, BitmapDescriptor> descriptorCache = new HashMap<>();

    private MediaManager() {
    }

    @NonNull
    public static MediaManager getInstance() {
        return instance;
    }

    /**
     * The drawable at its own size.
     */
    @Nullable
    public Bitmap getBitmap(@NonNull Context context, @DrawableRes int resId) {
        Drawable drawable = drawable(context, resId);
        if (drawable == null) return null;
        // Drawables without an intrinsic size report -1 here; render turns that into a 1×1 bitmap.
        return render(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /**
     * The drawable scaled to the width, its height keeping the drawable's proportions.
     */
    @Nullable
    public Bitmap getBitmap(@NonNull Context context, @DrawableRes int resId, int width) {
        Drawable drawable = drawable(context, resId);
        if (drawable == null) return null;
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        // For a 40×60 drawable and width 30, the height is round(30 * 60 / 40) = 45. If either
        // intrinsic size is not positive, such as -1 for a drawable without a size, the height
        // falls back to the width and the bitmap is square.
        int height = w > 0 && h > 0 ? Math.round(width * (float) h / w) : width;
        return render(drawable, width, height);
    }

    @Nullable
    public BitmapDescriptor getBitmapDescriptor(@NonNull Context context, @DrawableRes int resId, int width) {
        // Each call renders a new bitmap and wraps it; nothing is cached here, so a caller that
        // wants reuse stores the result with addBitmapDescriptorToCache.
        Bitmap bitmap = getBitmap(context, resId, width);
        return bitmap == null ? null : BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Nullable
    public Bitmap getBitmapFromCache(@NonNull String key) {
        return bitmapCache.get(key);
    }

    public void addBitmapToCache(@NonNull String key, @NonNull Bitmap bitmap) {
        // put replaces any bitmap already under the key. The cache hands this same instance to
        // every later getBitmapFromCache call, so a bitmap stored here is shared with those
        // readers.
        bitmapCache.put(key, bitmap);
    }

    @Nullable
    public synchronized BitmapDescriptor getBitmapDescriptorFromCache(@NonNull String key) {
        return descriptorCache.get(key);
    }

    public synchronized void addBitmapDescriptorToCache(@NonNull String key, @NonNull BitmapDescriptor descriptor) {
        descriptorCache.put(key, descriptor);
    }

    @Nullable
    private static Drawable drawable(@NonNull Context context, @DrawableRes int resId) {
        // Id 0 is never a valid resource, so it returns null without a lookup that would only
        // throw.
        if (resId == 0) return null;
        try {
            return ContextCompat.getDrawable(context, resId);
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    @NonNull
    private static Bitmap render(@NonNull Drawable drawable, int width, int height) {
        // createBitmap throws for a width or height of 0 or less, so both are raised to at least
        // 1; an intrinsic size of -1 gives a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Setting the bounds to the canvas size stretches the drawable over the whole bitmap;
        // without this, whatever bounds the drawable already has would decide what gets drawn.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
