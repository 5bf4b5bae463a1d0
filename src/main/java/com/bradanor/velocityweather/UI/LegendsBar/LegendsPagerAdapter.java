/*
 * Builds one pager page per legends bar entry, using copies of the entries and trio codes taken on
 * setLegends. An entry gets a three-palette trio page only when its code is in the trio list and
 * its legend has exactly three palettes; otherwise it gets a single page with its name. Every page
 * is told its position and the total count for its page control. getItemPosition returns
 * POSITION_NONE, so each notifyDataSetChanged rebuilds all pages.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bradanor.velocityweather.UI.LegendsBar.View.LegendSinglePageView;
import com.bradanor.velocityweather.UI.LegendsBar.View.LegendTrioPageView;
import com.bradanor.velocityweather.Utilities.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LegendsPagerAdapter extends PagerAdapter {
  private List<LegendsBarEntry> entries;
  private List<String> trioCodes;

  public LegendsPagerAdapter() {
    this.entries = new ArrayList<>();
    this.trioCodes = new ArrayList<>();
  }

  void setLegends(@NonNull Set<LegendsBarEntry> legendsBarEntries, @NonNull List<String> trioCodes) {
    // Copies both collections, so later changes to the presenter's set or the caller's list have
    // no effect until the next setLegends.
    this.entries = new ArrayList<>(legendsBarEntries);
    this.trioCodes = new ArrayList<>(trioCodes);
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    container.removeView((View) object);
  }

  @Override
  public int getCount() {
    return entries.size();
  }

  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    LegendsBarEntry entry = entries.get(position);

    View v;
    // All three conditions must hold; a trio code whose legend has two palettes falls back to a
    // single page.
    if (CollectionUtils.notEmpty(trioCodes) && trioCodes.contains(entry.getProductCode()) && entry.getLegend().palettes.size() == 3) { // trio
      LegendTrioPageView pageView = new LegendTrioPageView(container.getContext());
      pageView.showLegend(entry.getLegend());
      // For example, the second of three entries gets position 1 and count 3.
      pageView.showPageControl(position, entries.size());
      container.addView(pageView);
      v = pageView;
    } else { // standard
      LegendSinglePageView pageView = new LegendSinglePageView(container.getContext());
      pageView.showLegend(entry.getName(), entry.getLegend());
      pageView.showPageControl(position, entries.size());
      container.addView(pageView);
      v = pageView;
    }

    return v;
  }

  void clearLegends() {
    // Only entries are cleared; trio codes stay until the next setLegends.
    this.entries.clear();
  }

  @Override
  public int getItemPosition(@NonNull Object object) {
    // recreate items whenever the data set changes
    return POSITION_NONE;
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    // Each page view is also its own key object, which is what instantiateItem returns.
    return view == object;
  }
}
