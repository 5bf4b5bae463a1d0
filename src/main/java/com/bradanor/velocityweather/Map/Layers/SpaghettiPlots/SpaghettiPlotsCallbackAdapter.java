/*
 * Adapts an API callback for SpaghettiPlotArray to the layer's load callback, so the request can
 * report straight to the layer.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;

class SpaghettiPlotsCallbackAdapter implements UIThreadAPICallback<SpaghettiPlotArray> {

  final SpaghettiPlotsContract.LoadSpaghettiPlotsCallback callback;

  SpaghettiPlotsCallbackAdapter(SpaghettiPlotsContract.LoadSpaghettiPlotsCallback callback) {
    this.callback = callback;
  }

  /**
   * Error details are dropped; the layer only learns that no data is available.
   */
  @Override
  public void onError(@NonNull Error error) {
    callback.onDataNotAvailable();
  }

  /**
   * The array is passed on as the plot list, which the contract method accepts as a List of
   * SpaghettiPlot.
   */
  @Override public void onResponse(@NonNull SpaghettiPlotArray spaghettiPlots) {
    callback.onSpaghettiPlotsLoaded(spaghettiPlots);
  }
}
