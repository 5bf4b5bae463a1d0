/*
 * Legends pager page for one product: its name above the first palette of its legend, drawn as a
 * colour bar, with the lowest and highest values at the bar's ends.
 */
package com.bradanor.velocityweather.UI.LegendsBar.View;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;

import java.util.List;

/**
 * Builds its rows from top to bottom: the name, a 12 dp colour bar, the value range, then the page
 * dots. The dots come from addPageControl, called last so they sit below everything else. Touch
 * lookup goes to the single ColorBar.
 */
public class LegendSinglePageView extends LegendPageView {

    private final TextView name;
    private final ColorBar bar;
    private final TextView range;

    public LegendSinglePageView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        name = new TextView(context);
        name.setGravity(Gravity.CENTER_HORIZONTAL);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        bar = new ColorBar(context);
        range = new TextView(context);
        range.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (12 * density)));
        addView(range, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addPageControl();
    }

    public void showLegend(@Nullable String legendName, @NonNull Legend legend) {
        // With no display name given, the legend's product code is shown instead.
        name.setText(legendName != null ? legendName : legend.productCode);
        // Only the first palette is shown. A legend with no palettes, or a palette with no items,
        // throws here instead of showing an empty bar.
        Legend.LegendPalette palette = legend.palettes.get(0);
        bar.setPalette(palette);
        List<Legend.LegendEntry> items = palette.items;
        // The range is the first item's value, an en dash, then the last item's value. Items 0, 10
        // and 20 give "0 – 20"; a single item shows the same value at both ends.
        range.setText(items.get(0).value + " \u2013 " + items.get(items.size() - 1).value);
    }

    @Nullable
    @Override
    public Legend.LegendEntry getLegendEntry(int touchX) {
        return bar.entryAt(touchX);
    }
}
