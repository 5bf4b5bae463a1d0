/*
 * A page of the legends pager: shows one or more legend palettes as colour bars, knows its page
 * number (set by showPageControl) and finds the legend entry under a screen x position, for the
 * long-press popup. ColorBar draws one palette as equal cells from left to right.
 */
package com.bradanor.velocityweather.UI.LegendsBar.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;

import java.util.ArrayList;
import java.util.List;

public abstract class LegendPageView extends LinearLayout {

    private final TextView pageControl;
    private int page;

    protected LegendPageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        pageControl = new TextView(context);
        pageControl.setGravity(Gravity.CENTER_HORIZONTAL);
        pageControl.setTextColor(Color.DKGRAY);
    }

    /**
     * Adds the page dots below the page's own content; subclasses call it after adding theirs.
     */
    protected void addPageControl() {
        addView(pageControl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public int getPage() {
        return page;
    }

    /**
     * Marks this as page {@code page} of {@code count}: one dot per page, the current one filled;
     * a single page shows no dots.
     */
    public void showPageControl(int page, int count) {
        this.page = page;
        StringBuilder dots = new StringBuilder();
        for (int i = 0; count > 1 && i < count; i++) {
            dots.append(i == page ? '\u25CF' : '\u25CB');
        }
        pageControl.setText(dots);
        pageControl.setVisibility(count > 1 ? VISIBLE : GONE);
    }

    /**
     * The entry drawn under the screen x position, or null if none is.
     */
    @Nullable
    public abstract Legend.LegendEntry getLegendEntry(int touchX);

    /**
     * One palette drawn as equal colour cells across the view's width.
     */
    protected static class ColorBar extends View {

        private final List<Legend.LegendEntry> entries = new ArrayList<>();
        private final Paint paint = new Paint();

        public ColorBar(Context context) {
            super(context);
        }

        void setPalette(@NonNull Legend.LegendPalette palette) {
            entries.clear();
            entries.addAll(palette.items);
            invalidate();
        }

        @Nullable
        Legend.LegendEntry entryAt(int screenX) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            int x = screenX - location[0];
            if (entries.isEmpty() || getWidth() <= 0 || x < 0 || x >= getWidth()) {
                return null;
            }
            return entries.get(x * entries.size() / getWidth());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float cell = (float) getWidth() / Math.max(1, entries.size());
            for (int i = 0; i < entries.size(); i++) {
                paint.setColor(entries.get(i).color);
                canvas.drawRect(i * cell, 0, (i + 1) * cell, getHeight(), paint);
            }
        }
    }
}
