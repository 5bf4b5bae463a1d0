/*
 * Loads spaghetti plots from a bundled JSON file instead of the network and hands them to the
 * contract callback before getSpaghettiPlots returns. The file's "data" array is found with a
 * recursive key search and parsed into plots in one pass.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Parsers.Tropical.SpaghettiPlotParser;
import com.bradanor.velocityweather.Utilities.FileHelper;
import com.bradanor.velocityweather.Utilities.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class FakeSpaghettiPlotsLoader implements SpaghettiPlotsContract.Loader {

  public FakeSpaghettiPlotsLoader(int maxAge) {
    throw new RuntimeException("Please replace fake data");
  }

  @Override
  public void getSpaghettiPlots(@NonNull SpaghettiPlotsContract.LoadSpaghettiPlotsCallback callback) {
    SpaghettiPlotParser parser = new SpaghettiPlotParser();
    JSONObject jsonObject = FileHelper.getJSONDataFromFile("FakeSpaghettiPlots.json");
    JSONArray jsonArray = JsonHelper.recursiveArrayForKey(jsonObject, "data");

    // When no "data" array is found, neither callback method is called, so the caller gets no
    // result and no failure signal.
    if (jsonArray != null) {
      List<SpaghettiPlot> spaghettiPlots = parser.parse(jsonArray);
      callback.onSpaghettiPlotsLoaded(spaghettiPlots);
    }
  }

  /**
   * There is nothing to cancel, because loading always finishes inside getSpaghettiPlots.
   */
  @Override
  public void cancel() {
  }
}
