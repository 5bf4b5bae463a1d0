/*
 * Draws the point icons of a tropical cyclone track, coloured by storm classification from
 * Resources.hurricaneColors (a classification with no colour gets the track blue): the current
 * position is a filled disc in a white ring, forecast positions are rings, and past positions are
 * small filled dots.
 */
package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Resources;

public final class TropicalCycloneResources {

    /**
     * Fallback for a null classification, and for one whose table colour is missing or 0.
     */
    private static final int DEFAULT_COLOR = Color.parseColor("#C82D71AD");

    private TropicalCycloneResources() {
    }

    /**
     * A white disc fills the bitmap and a coloured disc 2 dp smaller in radius covers it, leaving
     * a 2 dp white ring: size 60 at density 2 gives radii 30 and 26.
     */
    public static Bitmap getBasePointBitmap(@NonNull Context context, @Nullable String classification, int size) {
        float density = context.getResources().getDisplayMetrics().density;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float radius = size / 2f;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(colorFor(classification));
        // The inset is in dp through density while size is in pixels, so on a small icon the
        // coloured disc can shrink to nothing.
        canvas.drawCircle(radius, radius, radius - 2 * density, paint);
        return bitmap;
    }

    /**
     * Draws one coloured ring on a transparent bitmap.
     */
    public static Bitmap getFanPointBitmap(@NonNull Context context, @Nullable String classification, int size) {
        float density = context.getResources().getDisplayMetrics().density;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float stroke = 3 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(colorFor(classification));
        // The stroke is centred on the circle, so the ring reaches half a stroke past the radius:
        // size 60 at density 2 gives a 6 px stroke and radius 24, and the ring spans 21 to 27 px
        // from the centre.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - stroke, paint);
        return bitmap;
    }

    /**
     * Unlike the other icons, this one takes an already resolved colour and no context.
     */
    public static Bitmap getHistoryPointBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // The dot's radius is a quarter of the shorter side, so a 60 by 60 bitmap holds a 30 px
        // dot.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 4f, paint);
        return bitmap;
    }

    private static int colorFor(@Nullable String classification) {
        Integer color = classification != null ? Resources.hurricaneColors.get(classification) : null;
        return color != null && color != 0 ? color : DEFAULT_COLOR;
    }
}
