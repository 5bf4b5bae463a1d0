/*
 * Map layer that draws tropical spaghetti plots by linking a loader, which fetches the plots, to a
 * presenter, which owns the shapes on the map. onCreate builds the presenter first and then starts
 * the load with this layer as the callback, so loaded plots or a failure go straight to the
 * presenter. Camera moves, marker selection, info-window requests and clicks from the base Layer
 * are resolved to plot points through the presenter and passed to the info-window adapter or the
 * optional listeners. onDestroy cancels the load and nulls the loader and presenter, so no other
 * method may be called after it.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public final class SpaghettiPlotLayer extends Layer implements SpaghettiPlotsContract.LoadSpaghettiPlotsCallback,
    SpaghettiPlotsPresenter.OnSpaghettiPlotClickListener {

  public interface OnSpaghettiPlotInfoWindowClickListener {
    void onInfoWindowClick(@Nullable SpaghettiPlotPoint spaghettiPlotPoint);
  }

  @Nullable private OnSpaghettiPlotInfoWindowClickListener infoWindowClickListener;

  public interface OnSpaghettiPlotClickListener {
    void onClick(@Nullable SpaghettiPlot spaghettiPlot, @Nullable SpaghettiPlotModel spaghettiPlotModel, @Nullable SpaghettiPlotPoint spaghettiPlotPoint);
  }

  @Nullable private OnSpaghettiPlotClickListener clickListener;

  /**
   * Set in onCreate and replaceable through setInfoWindowAdapter, which rejects null.
   */
  @NonNull private SpaghettiPlotsContract.InfoWindowAdapter infoWindowAdapter;

  private SpaghettiPlotsContract.Loader loader;
  private SpaghettiPlotsPresenter presenter;

  /**
   * Both info-window methods look up the track point attached to the marker through the presenter
   * and let the adapter build the view, which may be null.
   */
  @Nullable @Override protected View getInfoContents(Context context, Marker marker) {
    SpaghettiPlotPoint poi = this.presenter.getSpaghettiPlotPoint(marker);
    return this.infoWindowAdapter.getInfoContents(poi);
  }

  @Nullable @Override protected View getInfoWindow(Context context, Marker marker) {
    SpaghettiPlotPoint poi = this.presenter.getSpaghettiPlotPoint(marker);
    return this.infoWindowAdapter.getInfoWindow(poi);
  }

  /**
   * The base class handles the move first, then the presenter receives the new visible region.
   */
  @Override protected void onCameraChange(CameraPosition cameraPosition, Projection projection) {
    super.onCameraChange(cameraPosition, projection);
    presenter.onCameraChange(projection.getVisibleRegion());
  }

  @Override protected void onCreate(LayerOptions options) {
    // Throws unless the options are SpaghettiPlotLayerOptions, the only type that carries the
    // visible-polygons flag passed to the presenter.
    SpaghettiPlotLayerOptions spaghettiPlotOptions = Preconditions.checkInstanceOf(options, SpaghettiPlotLayerOptions.class);
    presenter = new SpaghettiPlotsPresenter(getContext(), this, getZIndex(), spaghettiPlotOptions.isDrawOnlyVisiblePolygons());
    presenter.setOnClickListener(this);
    // The presenter must exist before this call, because the loader reports back through
    // onSpaghettiPlotsLoaded or onDataNotAvailable, and both use the presenter.
    loader = new SpaghettiPlotsLoader(options.getMaxAge());
    loader.getSpaghettiPlots(this);
    // This default adapter can be replaced later with setInfoWindowAdapter.
    this.infoWindowAdapter = new SpaghettiPlotInfoWindowAdapter(this.getContext());
  }

  /**
   * A failed load removes any plots already shown rather than leaving them on the map.
   */
  @Override public void onDataNotAvailable() {
    presenter.removeSpaghettiPlots();
  }

  @Override protected void onDeselectMarker(@NonNull Marker marker) {
    presenter.onDeselectMarker(marker);
  }

  /**
   * Cancelling first keeps a pending request from calling back into a presenter that is about to
   * be set to null.
   */
  @Override protected void onDestroy() {
    loader.cancel();
    loader = null;

    // Detaching this layer as the presenter's click listener drops the presenter's reference back
    // to the layer before its shapes are removed.
    presenter.setOnClickListener(null);
    presenter.removeSpaghettiPlots();
    presenter = null;

    infoWindowClickListener = null;
    clickListener = null;
  }

  @Override protected void onInfoWindowClick(Marker marker) {
    SpaghettiPlotPoint spaghettiPlotPoint = presenter.getSpaghettiPlotPoint(marker);
    if (infoWindowClickListener != null) {
      infoWindowClickListener.onInfoWindowClick(spaghettiPlotPoint);
    }
  }

  /**
   * Selection goes to the presenter first; the info window opens only when the layer is set to use
   * info windows, and true is returned for every marker.
   */
  @Override protected boolean onSelectMarker(@NonNull Marker marker) {
    presenter.onSelectMarker(marker);
    if (isUseInfoWindow()) {
      marker.showInfoWindow();
    }
    return true;
  }

  /**
   * Relays presenter clicks to the public listener; any of the three values may be null, and the
   * click is dropped when no listener is set.
   */
  @Override public void onSpaghettiPlotClick(@Nullable SpaghettiPlot spaghettiPlot, @Nullable SpaghettiPlotModel spaghettiPlotModel, @Nullable SpaghettiPlotPoint spaghettiPlotPoint) {
    if (clickListener != null) {
      clickListener.onClick(spaghettiPlot, spaghettiPlotModel, spaghettiPlotPoint);
    }
  }

  @Override public void onSpaghettiPlotsLoaded(@NonNull List<SpaghettiPlot> spaghettiPlots) {
    Preconditions.checkNotNull(spaghettiPlots, "spaghettiPlots cannot be null");
    presenter.presentSpaghettiPlots(spaghettiPlots);
  }

  public void setInfoWindowAdapter(@NonNull SpaghettiPlotsContract.InfoWindowAdapter adapter) {
    Preconditions.checkNotNull(adapter, "infoWindowAdapter cannot be null");
    this.infoWindowAdapter = adapter;
  }

  public void setOnSpaghettiPlotClickListener(@Nullable OnSpaghettiPlotClickListener listener) {
    this.clickListener = listener;
  }

  public void setOnSpaghettiPlotInfoWindowClickListener(
      @Nullable OnSpaghettiPlotInfoWindowClickListener listener) {
    this.infoWindowClickListener = listener;
  }
}
