/*
 * The popup the legends bar shows over a long-pressed legend colour: a swatch of the colour and
 * its value.
 */
package com.bradanor.velocityweather.UI.LegendsBar.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * A white horizontal strip built in code with no layout file: a square colour swatch, then a black
 * text value. Callers fill both through setParams after construction, and the strip is sized to
 * fit its content.
 */
public class LegendEntryInfoView extends LinearLayout {

    private View swatch;
    private TextView value;

    public LegendEntryInfoView(Context context) {
        super(context);
        init();
    }

    public LegendEntryInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Sizes are given in dp and converted with the display density, so 4 dp becomes 8 px at
        // density 2. The same padding also separates the swatch from the text.
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (4 * density);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.WHITE);

        swatch = new View(getContext());
        int size = (int) (16 * density);
        LayoutParams params = new LayoutParams(size, size);
        params.rightMargin = padding;
        addView(swatch, params);

        value = new TextView(getContext());
        value.setTextColor(Color.BLACK);
        addView(value, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * This only updates the two children. Both constructors run init first, so swatch and value
     * are never null here.
     */
    public void setParams(String text, int color) {
        value.setText(text);
        swatch.setBackgroundColor(color);
    }
}
