/*
 * Options for the spaghetti-plot layer: a z-index of 998 and a flag, false unless passed in, that
 * the layer hands to its presenter to draw only visible polygons.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import com.bradanor.velocityweather.Map.LayerOptions;

@SuppressWarnings("WeakerAccess") public final class SpaghettiPlotLayerOptions extends LayerOptions {
  private boolean drawOnlyVisiblePolygons;

  public SpaghettiPlotLayerOptions() {
    zIndex(998);
  }

  public SpaghettiPlotLayerOptions(boolean drawOnlyVisiblePolygons) {
    zIndex(998);
    this.drawOnlyVisiblePolygons = drawOnlyVisiblePolygons;
  }

  public boolean isDrawOnlyVisiblePolygons() {
    return drawOnlyVisiblePolygons;
  }
}
