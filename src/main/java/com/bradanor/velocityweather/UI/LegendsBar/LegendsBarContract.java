package com.bradanor.velocityweather.UI.LegendsBar;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;

import java.util.Set;

/**
 * Contracts that connect the LegendsBar presenter to a model that loads legends asynchronously by
 * product code and config, and to a view that shows either the legends or an empty state.
 */
public interface LegendsBarContract {

  interface LegendLoaderCallback {
    void onLegendLoaded(@NonNull Legend l);

    void onDataNotAvailable();
  }

  interface Model {
    /**
     * Results come back only through the callback; LegendsBar adds the legend on onLegendLoaded
     * and ignores onDataNotAvailable.
     */
    void getLegend(@NonNull String code, @NonNull String config, @NonNull LegendLoaderCallback legendLoaderCallback);
  }

  interface Presenter {
    /**
     * Should trigger events that present information on view
     */
    void start();

    void attachView(@NonNull View view);

    void detachView();
  }

  /***
   * Implementations will be called as properties change on the Legends Bar. Suggested to present any property change
   * as soon as possible. For example when {@link #showLegends(Set)} is invoked an action should be triggered that immediately notifies
   * the user that something has changed.
   */
  interface View {
    /**
     * Show all relevant tangible legends
     *
     * @param legendsBarList The full list of legends for a LegendsBar
     */
    void showLegends(@NonNull Set<LegendsBarEntry> legendsBarList);

    /**
     * When there are no legends in the LegendsBar this method is invoked.
     */
    void showEmptyLegendsBar();

  }
}
