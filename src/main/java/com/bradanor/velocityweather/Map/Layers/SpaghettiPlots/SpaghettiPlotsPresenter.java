/*
 * Presents a list of spaghetti plots through one SpaghettiPlotPresenter each, all on the same layer
 * and z-index. With drawOnlyVisible set, only plots with a track point inside the visible region
 * are drawn, and each camera change redraws that set. Marker selection goes to every plot
 * presenter; a model point click comes back with its plot and is passed to the click listener.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class SpaghettiPlotsPresenter implements SpaghettiPlotsContract.Presenter,
    SpaghettiPlotPresenter.OnSpaghettiPlotModelClickListener {

  public interface OnSpaghettiPlotClickListener {
    void onSpaghettiPlotClick(@Nullable SpaghettiPlot spaghettiPlot, @Nullable SpaghettiPlotModel spaghettiPlotModel, @Nullable SpaghettiPlotPoint spaghettiPlotPoint);
  }

  private final Context context;
  private final Layer layer;
  private final float zIndex;
  private final boolean drawOnlyVisible;
  private final List<SpaghettiPlot> plots = new ArrayList<>();
  private final List<SpaghettiPlotPresenter> plotPresenters = new ArrayList<>();
  @Nullable private LatLngBounds visibleBounds;
  @Nullable private OnSpaghettiPlotClickListener clickListener;

  public SpaghettiPlotsPresenter(Context context, Layer layer, float zIndex, boolean drawOnlyVisible) {
    this.context = context;
    this.layer = layer;
    this.zIndex = zIndex;
    this.drawOnlyVisible = drawOnlyVisible;
  }

  public void setOnClickListener(@Nullable OnSpaghettiPlotClickListener listener) {
    this.clickListener = listener;
  }

  @Override public void presentSpaghettiPlots(@NonNull List<SpaghettiPlot> spaghettiPlots) {
    plots.clear();
    plots.addAll(spaghettiPlots);
    redraw();
  }

  @Override public void removeSpaghettiPlots() {
    plots.clear();
    redraw();
  }

  public void onCameraChange(VisibleRegion visibleRegion) {
    visibleBounds = visibleRegion.latLngBounds;
    if (drawOnlyVisible) {
      redraw();
    }
  }

  void onSelectMarker(@NonNull Marker marker) {
    for (SpaghettiPlotPresenter presenter : plotPresenters) {
      presenter.onSelectMarker(marker);
    }
  }

  void onDeselectMarker(@NonNull Marker marker) {
    for (SpaghettiPlotPresenter presenter : plotPresenters) {
      presenter.onDeselectMarker(marker);
    }
  }

  /**
   * The track point a start, end or intermediate marker stands for, or null for any other marker.
   */
  @Nullable SpaghettiPlotPoint getSpaghettiPlotPoint(Marker marker) {
    Object tag = marker.getTag();
    return tag instanceof SpaghettiPlotPoint ? (SpaghettiPlotPoint) tag : null;
  }

  @Override public void onSpaghettiPlotModelClick(@NonNull SpaghettiPlotPresenter presenter, @NonNull SpaghettiPlotModel spaghettiPlotModel, @NonNull SpaghettiPlotPoint point) {
    if (clickListener != null) {
      clickListener.onSpaghettiPlotClick(presenter.getSpaghettiPlot(), spaghettiPlotModel, point);
    }
  }

  /**
   * Draws the plots again only when the set to draw has changed.
   */
  private void redraw() {
    List<SpaghettiPlot> shown = new ArrayList<>();
    for (SpaghettiPlot plot : plots) {
      if (!drawOnlyVisible || isVisible(plot)) {
        shown.add(plot);
      }
    }
    List<SpaghettiPlot> drawn = new ArrayList<>();
    for (SpaghettiPlotPresenter presenter : plotPresenters) {
      drawn.add(presenter.getSpaghettiPlot());
    }
    if (shown.equals(drawn)) {
      return;
    }
    for (SpaghettiPlotPresenter presenter : plotPresenters) {
      presenter.setOnModelClickListener(null);
      presenter.removeSpaghettiPlot();
    }
    plotPresenters.clear();
    for (SpaghettiPlot plot : shown) {
      SpaghettiPlotPresenter presenter = new SpaghettiPlotPresenter(context, layer, zIndex);
      presenter.setOnModelClickListener(this);
      presenter.presentSpaghettiPlot(plot);
      plotPresenters.add(presenter);
    }
  }

  private boolean isVisible(SpaghettiPlot plot) {
    if (visibleBounds == null) {
      return true;
    }
    for (SpaghettiPlotModel model : plot.models) {
      for (SpaghettiPlotPoint point : model.points) {
        if (visibleBounds.contains(point.coordinate)) {
          return true;
        }
      }
    }
    return false;
  }
}
