/*
 * Draws a bitmap scaled to cover the whole view while keeping its aspect ratio, centring it so
 * that the overflow on one axis is cropped equally from both sides. Drawables that are not bitmaps
 * are drawn the way ImageView normally draws them.
 */
package com.bradanor.mobilemet.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Use this class when you need to dynamically scale an image so it fills the ImageView.
 */
public class ImageZoomCrop extends ImageView {

    /**
     * Reused on each draw so that onDraw allocates no rectangles.
     */
    final Rect sourceRect = new Rect();
    final RectF destRect = new RectF();

    public ImageZoomCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // get image
        if (!(this.getDrawable() instanceof BitmapDrawable)
                || ((BitmapDrawable) this.getDrawable()).getBitmap() == null) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) this.getDrawable()).getBitmap();

        int bW = bitmap.getWidth();
        int bH = bitmap.getHeight();
        float vW = this.getWidth();
        float vH = this.getHeight();

        sourceRect.set(0, 0, bW, bH);

        // Scales to the view height first, and excess is half the overflowing width. For example,
        // a 200x100 bitmap in a 100x100 view gives excess = (1*200-100)/2 = 50, so the destination
        // spans -50 to 150 horizontally.
        float excess = ((vH / bH) * bW - vW) / 2;
        if (excess >= 0) {
            destRect.set(-excess, 0, vW + excess, vH);

        } else {
            // If the height-scaled width would fall short of the view, the bitmap is scaled to the
            // width instead and cropped equally at the top and bottom.
            excess = ((vW / bW) * bH - vH) / 2;
            destRect.set(0, -excess, vW, vH + excess);
        }

        // Draw source rect, to fit into dest rect
        canvas.drawBitmap(bitmap, sourceRect, destRect, null);
    }
}
