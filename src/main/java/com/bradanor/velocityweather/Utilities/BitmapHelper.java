/*
 * Bitmap building blocks for map icons and animation frames.
 */
package com.bradanor.velocityweather.Utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.NonNull;

public final class BitmapHelper {
    private BitmapHelper() {
    }

    /**
     * A new ARGB_8888 bitmap filled with the colour.
     */
    @NonNull
    public static Bitmap createBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * A new bitmap the size of the first, with the first drawn and the second drawn over it, both
     * from the top-left corner. Neither input is changed or recycled.
     */
    @NonNull
    public static Bitmap overlayBitmaps(@NonNull Bitmap first, @NonNull Bitmap second) {
        Bitmap result = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(first, 0, 0, null);
        canvas.drawBitmap(second, 0, 0, null);
        return result;
    }
}
