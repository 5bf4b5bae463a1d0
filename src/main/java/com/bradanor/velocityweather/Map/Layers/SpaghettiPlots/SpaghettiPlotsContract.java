/*
 * Groups the interfaces that connect the spaghetti-plot layer, its loader, its presenter and its
 * info-window views.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;

import java.util.List;

public interface SpaghettiPlotsContract {

  /**
   * Builds info-window views for a tapped track point; either method may return null.
   */
  interface InfoWindowAdapter {
    @Nullable View getInfoContents(@NonNull SpaghettiPlotPoint spaghettiPlotPoint);
    @Nullable View getInfoWindow(@NonNull SpaghettiPlotPoint spaghettiPlotPoint);
  }

  /**
   * getSpaghettiPlots reports through the given callback, and cancel asks a pending load to stop.
   */
  interface Loader {
    void getSpaghettiPlots(@NonNull LoadSpaghettiPlotsCallback callback);
    void cancel();
  }

  /**
   * A load ends in one of these two calls: no data on failure, or the parsed plots.
   */
  interface LoadSpaghettiPlotsCallback {
    void onDataNotAvailable();
    void onSpaghettiPlotsLoaded(@NonNull List<SpaghettiPlot> spaghettiPlots);
  }

  interface Presenter {
    void presentSpaghettiPlots(@NonNull List<SpaghettiPlot> spaghettiPlots);
    void removeSpaghettiPlots();
  }
}
