/*
 * A TextView that fills its whole area with a rounded rectangle in a settable color, then draws
 * the text on top of it.
 */
package com.bradanor.mobilemet.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class BTITextView extends TextView
{
    final RectF bounds = new RectF();
    final Paint paint = new Paint();

    /**
     * The rectangle is drawn before super.draw so the text paints over it. The radius is a fixed 5
     * pixels, and the paint keeps Paint's default color until setColor is called.
     */
    @Override public void draw(Canvas canvas)
    {
        int w_width = getWidth();
        int w_height = getHeight();

        bounds.left = 0;
        bounds.top = 0;
        bounds.right = w_width;
        bounds.bottom = w_height;

        float cornerRadius = 5.0f;
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        super.draw(canvas);
    }

    public void setColor(int color)
    {
        paint.setColor(color);
        invalidate();
    }

    public BTITextView(Context context)
    {
        super(context);
    }
    
    public BTITextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public BTITextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
