/*
 * Draws an image view's bitmap with rounded corners by filling a rounded rectangle with a
 * BitmapShader, then squaring off the top or bottom band as the flags require. The shader is built
 * lazily in onDraw from the current drawable and the image matrix, and is reset to null whenever
 * the size or the image changes so it gets rebuilt. Drawables that are not bitmaps fall back to
 * the normal ImageView drawing.
 */
package com.bradanor.mobilemet.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bradanor.mobilemet.R;

public class RoundedImageView  extends ImageView {

    /**
     * Corner radius in pixels; it defaults to 10dp and can be overridden by the cornerRadius
     * attribute.
     */
    protected float radius;

    /**
     * Only the fields' initial values apply when an attribute is absent, because the loop visits
     * only attributes that are actually present.
     */
    protected boolean topCorners = false;
    protected boolean bottomCorners = false;

    /**
     * Cached shader; null means it must be rebuilt from the current drawable before drawing.
     */
    BitmapShader shader = null;
    final RectF bounds = new RectF();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int shadowColor = Color.argb(200,0,0,0);
        int edgeColor = Color.argb(50,0,0,0);

        // Scales 10dp to pixels, e.g. a density of 2.0 gives a 20px radius.
        radius = 10 * context.getResources().getDisplayMetrics().density;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        final int count = a.getIndexCount();
        for (int i = 0; i < count; ++i)
        {
            int attr = a.getIndex(i);
            switch(attr)
            {
                case R.styleable.RoundedImageView_cornerRadius:
                    radius = a.getDimension(attr, 10);
                    break;
                case R.styleable.RoundedImageView_roundBottomCorners:
                    bottomCorners = a.getBoolean(attr, false);
                    break;
                case R.styleable.RoundedImageView_roundTopCorners:
                    topCorners = a.getBoolean(attr, true);
                    break;
                default:
                    break;
            }
        }
        a.recycle();

        // A drawable set from XML may already be available here, so an early shader is attempted;
        // onDraw retries whenever this left it null.
        updateShaderFromBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilds lazily after any size or image change; if the drawable is still not a bitmap,
        // the branch below falls back to super.onDraw.
        if( shader == null )
            updateShaderFromBitmap();

        if( shader != null ) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);

            // Each branch first rounds all four corners, then paints a plain rectangle of height
            // radius over the band whose corners should stay square.
            if ( topCorners && bottomCorners)
            {
                bounds.left = 0;
                bounds.top = 0;
                bounds.right = canvas.getWidth();
                bounds.bottom = canvas.getHeight();

                canvas.drawRoundRect(bounds, radius, radius, paint);
            }
            else if( topCorners) {
                bounds.left = 0;
                bounds.top = 0;
                bounds.right = canvas.getWidth();
                bounds.bottom = canvas.getHeight();

                canvas.drawRoundRect(bounds, radius, radius, paint);

                bounds.left = 0;
                bounds.top = canvas.getHeight() - radius;
                bounds.right = canvas.getWidth();
                bounds.bottom = canvas.getHeight();
                canvas.drawRect(bounds, paint);

            } else {
                bounds.left = 0;
                bounds.top = 0;
                bounds.right = canvas.getWidth();
                bounds.bottom = canvas.getHeight();

                canvas.drawRoundRect(bounds, radius, radius, paint);

                bounds.left = 0;
                bounds.top = 0;
                bounds.right = canvas.getWidth();
                bounds.bottom = radius;
                canvas.drawRect(bounds, paint);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The image matrix depends on the view size, so the shader built with it must be
        // recreated.
        shader = null;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {

        super.setImageBitmap(bm);

        // Each image setter resets the shader so the next draw picks up the new bitmap.
        shader = null;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        shader = null;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        shader = null;
    }

    /**
     * The shader uses CLAMP tiling and the view's image matrix, so the bitmap lines up with the
     * ImageView's normal scaling and positioning.
     */
    public void updateShaderFromBitmap()
    {
        Drawable current = getDrawable();
        BitmapDrawable drawable = current instanceof BitmapDrawable ? (BitmapDrawable) current : null;

        if( drawable != null && drawable.getBitmap() != null  ) {
            shader = new BitmapShader(drawable.getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(getImageMatrix());
        } else {
            shader = null;
        }
    }

}
