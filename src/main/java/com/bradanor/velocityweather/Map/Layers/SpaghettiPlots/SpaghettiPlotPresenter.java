/*
 * Presents one spaghetti plot by creating a SpaghettiPlotModelPresenter for each of its models,
 * all drawing on the same layer at the same z-index. Marker selection and deselection go to every
 * model presenter, and each acts only on markers titled with its own model code. Point clicks from
 * a model presenter come back here and are forwarded with that presenter's model to the optional
 * model click listener.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SpaghettiPlotPresenter implements SpaghettiPlotModelPresenter.OnSpaghettiPlotModelPointClickListener {

    public interface OnSpaghettiPlotModelClickListener {
        void onSpaghettiPlotModelClick(@NonNull SpaghettiPlotPresenter presenter, @NonNull SpaghettiPlotModel spaghettiPlotModel, @NonNull SpaghettiPlotPoint point);
    }

    @Nullable private SpaghettiPlot plot;
    @Nullable private SpaghettiPlotPresenter.OnSpaghettiPlotModelClickListener modelClickListener;

    private float zIndex = 0f;
    private Context context;
    private Layer layer;
    private List<SpaghettiPlotModelPresenter> modelPresenters = new ArrayList<>();

    void onDeselectMarker(@NonNull Marker marker) {
        for (SpaghettiPlotModelPresenter presenter: modelPresenters) {
            presenter.onDeselect(marker);
        }
    }

    void onSelectMarker(@NonNull Marker marker) {
        for (SpaghettiPlotModelPresenter presenter: modelPresenters) {
            presenter.onSelectMarker(marker);
        }
    }

    @Nullable
    public SpaghettiPlot getSpaghettiPlot() {
        return plot;
    }

    /**
     * getModel is not null here, because a model presenter reports a click only from
     * onSelectMarker, which already reads its model.
     */
    @Override
    public void onSpaghettiPlotModelPointClick(@NonNull SpaghettiPlotModelPresenter spaghettiPlotModelPresenter, @NonNull SpaghettiPlotPoint point) {
        if (this.modelClickListener != null) {
            modelClickListener.onSpaghettiPlotModelClick(this, spaghettiPlotModelPresenter.getModel(), point);
        }
    }

    public SpaghettiPlotPresenter(Context context, Layer layer, float zIndex) {
        this.context = context;
        this.layer = layer;
        this.zIndex = zIndex;
    }

    /**
     * New model presenters are appended, not swapped in: calling this twice without
     * removeSpaghettiPlot between leaves both sets of shapes on the map and in the list.
     */
    public void presentSpaghettiPlot(SpaghettiPlot plot) {
        this.plot = plot;
        List<SpaghettiPlotModel> models = plot.models;
        for (SpaghettiPlotModel model: models) {
            SpaghettiPlotModelPresenter modelPresenter = new SpaghettiPlotModelPresenter(context, layer, zIndex);
            // The listener is attached before presenting, so each model presenter is fully wired
            // once its markers are on the map.
            modelPresenter.setPointClickListener(this);
            modelPresenter.presentSpaghettiPlotModel(model);
            this.modelPresenters.add(modelPresenter);
        }
    }

    /**
     * Each listener is detached before removal so removed presenters stop calling back; the plot
     * field is kept.
     */
    public void removeSpaghettiPlot() {
        for (SpaghettiPlotModelPresenter presenter: modelPresenters) {
            presenter.setPointClickListener(null);
            presenter.removeSpaghettiPlotModel();
        }
        this.modelPresenters.clear();
    }

    /**
     * Passing null clears the listener, after which model clicks are dropped.
     */
    public void setOnModelClickListener(OnSpaghettiPlotModelClickListener clickListener) {
        this.modelClickListener = clickListener;
    }
}
