/*
 * A TextView that picks its text size when its size changes, as the largest integer pixel size
 * from the minimum up to the maximum at which the text still fits. Width fitting measures the text
 * string and height fitting measures the font's line height, each stopping at the first size that
 * overflows. When both are on, the smaller result wins. Measured values are memoised per size in
 * arrays indexed from minTextSize + 1, and a stored zero means the size has not been measured yet.
 */
package com.bradanor.mobilemet.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.bradanor.mobilemet.R;

public class TextAutoFit extends TextView
{
    boolean fitWidth = false;
    boolean fitHeight = true;

    private int maxTextSize;
    private int minTextSize;

    /**
     * Index k holds the measurement for size minTextSize + 1 + k, so the length must be
     * maxTextSize - minTextSize.
     */
    private float [] widthCache;
    private float [] heightCache;

    private String text = null;

    private TextPaint paint;

    public TextAutoFit(Context context)
    {
        super(context);

        initialize();
    }

    private void initialize()
    {
        paint = new TextPaint();
        // Copies the view's current paint so that trial sizes can be measured without changing the
        // paint the view draws with.
        paint.set( getPaint() );

        // The starting text size in pixels becomes the minimum and twice it the maximum, e.g. 24px
        // gives the range 24 to 48.
        minTextSize = (int)getTextSize();
        maxTextSize = 2 * minTextSize;

        if( fitWidth ) {
            if( text == null ) {
                text = getText( ).toString( );
            }
            // Length minTextSize equals max minus min here, because max is exactly twice min: 24
            // slots for sizes 25 through 48.
            widthCache = new float[minTextSize];
        }
        if( fitHeight ) {
            heightCache = new float[minTextSize];
        }

    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Fitting runs only on a real size change; the chosen size is always applied in pixel
        // units.
        if (w != oldw || h != oldh)
        {
            // Starts at the maximum, so if no fit mode applies or the available space is not
            // positive, the text is set to maxTextSize.
            int fitSize = maxTextSize;

            if( fitWidth ) {
                int targetWidth = w - getPaddingLeft( ) - getPaddingRight( );

                if( targetWidth > 0 ) {
                    int textSize = minTextSize;

                    for( int i = minTextSize + 1; i <= maxTextSize; i++ ) {
                        float size = 0;
                        // Example with min 24: size 25 uses slot 0 and size 48 uses slot 23; a
                        // cached zero is remeasured.
                        if( widthCache[i - minTextSize - 1] != 0 ) {
                            size = widthCache[i - minTextSize - 1];    // -1 is to account for cache ranges between i...min
                        } else {
                            paint.setTextSize( i );
                            size = paint.measureText( text );
                            widthCache[i - minTextSize - 1] = size;
                        }

                        // Sizes grow monotonically, so the first size that is too wide ends the
                        // search and the previous size is kept.
                        if( size <= targetWidth ) {
                            textSize = i;
                        } else {
                            break;
                        }
                    }

                    fitSize = textSize;
                }
            }
            if( fitHeight ) {
                int targetHeight = h - getPaddingTop( ) - getPaddingBottom( );

                if( targetHeight > 0 ) {
                    int textSize = minTextSize;

                    for( int i = minTextSize + 1; i <= maxTextSize; i++ ) {
                        float size = 0;
                        if( heightCache[i - minTextSize - 1] != 0 ) {
                            size = heightCache[i - minTextSize - 1];    // -1 is to account for cache ranges between i...min
                        } else {
                            paint.setTextSize( i );
                            Paint.FontMetrics metrics = paint.getFontMetrics( );
                            // Height is the font's full extent from top to bottom, independent of
                            // the text content, so the cache stays valid for any string.
                            size = metrics.bottom - metrics.top;
                            heightCache[i - minTextSize - 1] = size;
                        }

                        if( size <= targetHeight ) {
                            textSize = i;
                        } else {
                            break;
                        }
                    }

                    // Takes the smaller of the width and height results, e.g. width allowing 40
                    // and height 33 gives 33.
                    if( textSize < fitSize ) {
                        fitSize = textSize;
                    }
                }
            }

            // COMPLEX_UNIT_PX keeps this consistent with the pixel sizes used in the measurements
            // above.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(fitSize));
        }
    }

    public void setMaxTextSize(int maxTextSize) {
        this.maxTextSize = maxTextSize;
        // Reallocating clears all cached measurements; a maximum at or below the minimum gives
        // empty caches and leaves sizing at minTextSize.
        int length = Math.max( 0, maxTextSize - minTextSize );
        if( widthCache != null ) {
            widthCache = new float[length];
        }
        if( heightCache != null ) {
            heightCache = new float[length];
        }
    }

    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
    }

    public TextAutoFit(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The XML constructor starts with height fitting off; it is turned back on below only if
        // none of the three attributes appears.
        fitHeight = false;

        boolean border = false;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextAutoFit);
        final int count = a.getIndexCount();
        for (int i = 0; i < count; ++i)
        {
            int attr = a.getIndex(i);
            switch(attr)
            {
                case R.styleable.TextAutoFit_fitWidth:
                    fitWidth = a.getBoolean(attr, false);
                    // Any of fitWidth, textFitHeight or text counts as explicit configuration, so
                    // giving only text leaves both fit modes off.
                    border = true;
                    break;
                case R.styleable.TextAutoFit_textFitHeight:
                    fitHeight = a.getBoolean(attr, false);
                    border = true;
                    break;
                case R.styleable.TextAutoFit_text:
                    text = a.getString(attr);
                    border = true;
                    break;
                default:
                    break;
            }
        }
        a.recycle();

        // Fit to height when no fit attribute was given
        if( !border ) {
            fitHeight = true;
        }

        initialize();
    }
}
