/*
 * Builds the circle icons for earthquake magnitudes and caches them in MediaManager under a key
 * per whole magnitude, so all quakes of the same integer magnitude share one bitmap.
 */
package com.bradanor.velocityweather.Mapbox.Layers.Earthquakes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import common.util.text.builder.LogMessageBuilder;

import com.bradanor.velocityweather.Core.MediaManager;

public class EarthquakesResources {

    @NonNull
    public static String getBitmapKeyString(int mag) {
        return LogMessageBuilder.concatKey("Earthquake_", mag);
    }

    @NonNull
    public static String getBitmapKeyString(double mag) {
        // Values below 1 map to 1 and the rest are truncated, so 0.4 and 1.9 both give the
        // magnitude 1 key.
        return mag < 1.0 ? getBitmapKeyString(1) : getBitmapKeyString((int)mag);
    }

    public static Bitmap getBitmap(Context context, double magnitude) {
        if (magnitude < 1) {
            magnitude = 1;
        }

        final int mag = (int) magnitude;
        String imageKey = getBitmapKeyString(mag);
        final float pixelDensity = context.getResources().getDisplayMetrics().density;
        // Side length grows with magnitude: magnitude 4 on a density 2 screen gives 10 × 4 × 2 =
        // 80 px.
        final int size = (int)(10 * mag * pixelDensity);
        Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(imageKey);
        // A recycled cached bitmap is redrawn and replaces its cache entry.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.parseColor(mag > 4 ? "#490303" : "#034912"));
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(128);
            // Draws one half-transparent circle per magnitude step with radius 5 × i × density, so
            // the outer one just reaches the edges (40 px in an 80 px square) and the overlaps
            // darken the center; magnitudes above 4 get a different color.
            for (int i = 1; i <= mag; i++) {
                canvas.drawCircle(size / 2, size / 2, 5 * i * pixelDensity, paint);
            }

            MediaManager.getInstance().addBitmapToCache(imageKey, bitmap);
        }

        return bitmap;
    }

}
