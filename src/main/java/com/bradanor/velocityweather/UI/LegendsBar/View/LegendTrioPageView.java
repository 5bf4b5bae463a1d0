/*
 * Legends pager page for a product whose legend has three palettes (for example rain, mix and
 * snow): the three colour bars side by side, each a third of the width.
 */
package com.bradanor.velocityweather.UI.LegendsBar.View;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;

/**
 * Lays the three ColorBars in one horizontal row of equal weight, each 12 dp tall with 2 dp side
 * margins, above the page dots. A touch is answered with the entry of whichever bar lies under it.
 */
public class LegendTrioPageView extends LegendPageView {

    private final ColorBar[] bars = new ColorBar[3];

    public LegendTrioPageView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new ColorBar(context);
            LayoutParams params = new LayoutParams(0, (int) (12 * density), 1f);
            params.setMargins((int) (2 * density), 0, (int) (2 * density), 0);
            row.addView(bars[i], params);
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addPageControl();
    }

    /**
     * Bars are filled in palette order, and palettes beyond the third are ignored. With fewer than
     * three palettes, the remaining bars keep whatever palette they last had, or stay blank.
     */
    public void showLegend(@NonNull Legend legend) {
        for (int i = 0; i < bars.length && i < legend.palettes.size(); i++) {
            bars[i].setPalette(legend.palettes.get(i));
        }
    }

    @Nullable
    @Override
    public Legend.LegendEntry getLegendEntry(int touchX) {
        // Each bar checks the x against its own screen bounds. A touch in the 2 dp gaps between
        // bars matches none and gives null.
        for (ColorBar bar : bars) {
            Legend.LegendEntry entry = bar.entryAt(touchX);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }
}
