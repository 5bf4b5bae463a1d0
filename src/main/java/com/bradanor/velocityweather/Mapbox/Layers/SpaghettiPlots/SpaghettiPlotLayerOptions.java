/*
 * Options for the spaghetti plot layer. Both constructors set z-index 2.0 and the LineData layer
 * type. The boolean constructor also records drawOnlyVisiblePolygons, which stays false with the
 * no-argument constructor. isDrawOnlyVisiblePolygons reads the flag back.
 */
package com.bradanor.velocityweather.Mapbox.Layers.SpaghettiPlots;

import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;

/**
 * Spaghetti plots
 */
public final class SpaghettiPlotLayerOptions extends MapboxLayerOptions {
    //region Member variables

    private boolean drawOnlyVisiblePolygons;

    //endregion

    //region Constructor(s)

    public SpaghettiPlotLayerOptions() {
        zIndex(2.0f);
        layerType(MapboxLayerType.LineData);
    }

    //endregion

    //region Get/Set methods

    /**
     * @return True if only polygons on the visible region will be displayed.
     */
    public boolean isDrawOnlyVisiblePolygons() {
        return drawOnlyVisiblePolygons;
    }

    /**
     * Set whether to draw only polygons in the visible area.
     *
     * @param drawOnlyVisiblePolygons True to only render polygons within the currently visible map area, false otherwise.
     */
    public SpaghettiPlotLayerOptions(boolean drawOnlyVisiblePolygons) {
        zIndex(2.0f);
        layerType(MapboxLayerType.LineData);

        // The only place the flag is set; no setter exists, so it is fixed once the options are
        // built.
        this.drawOnlyVisiblePolygons = drawOnlyVisiblePolygons;
    }

    //endregion
}
