/*
 * Draws the storm vector marker: a disc in the vector type's colour with a dark outline, which
 * turns white when the vector is selected.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public final class StormVectorResources {

    private StormVectorResources() {
    }

    public static Bitmap getBitmap(int width, int height, float density, int color, boolean selected) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The outline is a full disc of this radius, drawn before the colour disc covers its
        // middle.
        float radius = Math.min(width, height) / 2f;
        // Dark gray normally and white when selected; the fill colour itself is the same in both
        // states.
        paint.setColor(selected ? Color.WHITE : Color.DKGRAY);
        canvas.drawCircle(width / 2f, height / 2f, radius, paint);
        paint.setColor(color);
        // The colour disc is 1.5 dp smaller, leaving that width of outline. For example, a
        // 40-pixel icon at density 2 gets radius 20 with an inner radius of 17.
        canvas.drawCircle(width / 2f, height / 2f, radius - 1.5f * density, paint);
        return bitmap;
    }

    public static BitmapDescriptor getBitmapDescriptor(int width, int height, float density, int color, boolean selected) {
        // Wraps the same drawing for use as a marker icon.
        return BitmapDescriptorFactory.fromBitmap(getBitmap(width, height, density, color, selected));
    }
}
