/*
 * Presenter that keeps the set of legends shown in the legends bar, allowing at most one legend
 * per product code. The three-argument addLegend asks the model for the legend; the model returns
 * it through a callback that calls the four-argument addLegend, which stores an entry. Every add
 * or remove ends in refreshView, which shows either the legends or the empty state on the attached
 * view. While no view is attached, changes are stored but not shown. Attaching does not push the
 * current set to the view.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Set;

/**
 * Shows a list of legends for a product code and product configuration. When legends are added or removed, the
 * attached view is updated through one of these methods:
 * @see LegendsBarContract.View#showLegends(Set)
 * @see LegendsBarContract.View#showEmptyLegendsBar()
 */
public class LegendsBar implements LegendsBarContract.Presenter {
  @Nullable
  private LegendsBarContract.View view;
  /**
   * Uniqueness by product code is enforced by containsLegend, not by the set's own equality check.
   */
  private Set<LegendsBarEntry> legends = new ArraySet<>();
  @NonNull
  private LegendsBarContract.Model model;

  public LegendsBar(@NonNull LegendsBarContract.Model model) {
    this.model = Preconditions.checkNotNull(model, "model cannot be null!");
  }

  /**
   * Adds a legend based on its product code and product config parameters. If the product code has already been added, no event
   * is triggered and no legend is added.
   * @see #addLegend(String, String, String, Legend)
   * @param name The label for the legend
   * @param productCode The associated product code of the legend.
   * @param productConfig The associated product config of the legend.
   */
  public void addLegend(@Nullable String name, @NonNull String productCode, @NonNull String productConfig) {
    Preconditions.checkNotNull(productCode, "productCode cannot be null");
    Preconditions.checkNotNull(productConfig, "productConfig cannot be null");

    // This first check avoids a model request for a code already present; the second check in the
    // four-argument overload handles two requests for one code that were both in flight, where the
    // first result to arrive wins.
    if (containsLegend(productCode)) {
      return;
    }

    model.getLegend(productCode, productConfig, new LegendsBarContract.LegendLoaderCallback() {
      @Override
      public void onLegendLoaded(@NonNull Legend l) {
        // With LegendsBarModel this callback runs on the main thread, so the set is changed and
        // the view refreshed there.
        addLegend(name, productCode, productConfig, l);
      }

      @Override
      public void onDataNotAvailable() {
        // nothing
      }
    });
  }


  @Override
  public void attachView(@NonNull LegendsBarContract.View view) {
    // No refresh happens here, and start does nothing, so legends added while detached appear only
    // after the next add or remove.
    this.view = view;
  }

  /**
   * Tests to see if the LegendsBar contains the product code passed in
   * @param productCode The product code to test against
   * @return A boolean depending on the existence of the product code in the list of legends.
   */
  public boolean containsLegend(@NonNull String productCode) {
    // A linear scan that compares product code only; the same code with a different config still
    // counts as present.
    for (LegendsBarEntry al: legends) {
      if(al.getProductCode().equals(productCode)) return true;
    }

    return  false;
  }

  @Override
  public void detachView() {
    this.view = null;
  }

  /**
   * @return The number of legends found
   */
  public int getCountLegends() {
    return legends.size();
  }

  @Override
  public void start() {
    // nothing
  }

  /**
   * Removes a legend based on product code and calls {@link LegendsBarContract.View#showLegends(Set)} or
   * {@link LegendsBarContract.View#showEmptyLegendsBar()} if necessary.
   * @param productCode The product code of the legend to remove
   */
  public void removeLegend(@NonNull String productCode) {
    Preconditions.checkNotNull(productCode, "productCode cannot be null");

    // Breaking right after remove leaves the loop before the iterator advances again, which would
    // otherwise throw ConcurrentModificationException; because codes are unique, at most one entry
    // matches.
    for (LegendsBarEntry entry : legends) {
      if (entry.getProductCode().equals(productCode)) {
        legends.remove(entry);
        break;
      }
    }

    // The view is refreshed even if no entry matched the code.
    refreshView();
  }

  /**
   * Removes all legends and calls {@link LegendsBarContract.View#showLegends(Set)} or
   * {@link LegendsBarContract.View#showEmptyLegendsBar()} if necessary.
   */
  public void removeLegends() {
    legends.clear();
    refreshView();
  }

  /**
   * @see #addLegend(String, String, String)
   */
  public void addLegend(@Nullable String name, @NonNull String productCode, @NonNull String productConfig, @NonNull Legend l) {
    Preconditions.checkNotNull(productCode, "productCode cannot be null");
    Preconditions.checkNotNull(productConfig, "productConfig cannot be null");
    Preconditions.checkNotNull(l, "legend cannot be null");

    if (containsLegend(productCode)) {
      return;
    }

    LegendsBarEntry entry = new LegendsBarEntry(name, productCode, productConfig, l);
    legends.add(entry);

    refreshView();
  }

  /**
   * Skipped while detached; nothing queues the change for a later attach.
   */
  private void refreshView() {
    if (view == null) return;

    if (CollectionUtils.notEmpty(legends)) {
      // The live set is passed, not a copy; LegendsPagerAdapter copies it into its own list.
      view.showLegends(legends);
    } else {
      view.showEmptyLegendsBar();
    }
  }


}
