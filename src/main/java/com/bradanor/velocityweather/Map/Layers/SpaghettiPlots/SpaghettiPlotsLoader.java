/*
 * Fetches US spaghetti plots from the Velocity Weather API and reports them through the contract
 * callback.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

public class SpaghettiPlotsLoader implements SpaghettiPlotsContract.Loader {

  /**
   * Built once in the constructor with the given maxAge, so each getSpaghettiPlots call runs this
   * same request asynchronously.
   */
  private TextProductRequest<SpaghettiPlotArray> request;

  public SpaghettiPlotsLoader(int maxAge) {
    this.request = VelocityWeatherAPI.tropical().getUSSpaghettiPlots(maxAge);
  }

  @Override
  public void getSpaghettiPlots(@NonNull SpaghettiPlotsContract.LoadSpaghettiPlotsCallback callback) {
    // The adapter turns the API's response or error into the contract's two callback methods.
    request.executeAsync(new SpaghettiPlotsCallbackAdapter(callback));
  }

  @Override
  public void cancel() {
    if (request != null) {
      request.cancel();
    }
  }
}
