package com.bradanor.velocityweather.UI.LegendsBar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.UI.LegendsBar.View.LegendPageView;

/**
 * Pager that finds the legend entry under a horizontal touch position by asking the visible page's
 * view.
 */
public class LegendsViewPager extends ViewPager {

  public LegendsViewPager(@NonNull Context context) {
    super(context);
  }

  public LegendsViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  @Nullable
  public Legend.LegendEntry getColor(int touchX) {
    for (int i = 0; i < getChildCount(); i++) {
      // The cast requires every child to be a LegendPageView; children can include off-screen
      // pages, so the loop matches getPage against the current item.
      LegendPageView v = (LegendPageView) this.getChildAt(i);
      if (v != null) {
        if (v.getPage() == this.getCurrentItem()) {
          return v.getLegendEntry(touchX);
        }
      }
    }

    // Null when no child reports the current page, for example before any pages exist.
    return null;
  }
}
