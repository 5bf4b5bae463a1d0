/*
 * Shows the storm vectors of the option's types (of one NEXRAD site when the options name one):
 * a marker per vector, coloured by type, and its motion arrow, drawn by StormVectorsPresenter.
 * onCreate asks the subclass's loader for the vectors; each answer replaces them. Selecting a
 * marker switches it to the selected icon, draws its motion cone, marks the cities inside the
 * cone and, with info windows on, opens the vector's info window; tapping that window hands the
 * vector to the listener.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVectorArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public abstract class StormVectorsLayer extends Layer implements StormVectorsLayerContract.LoadStormVectorsCallback {

    private List<String> types;
    private StormVectorsPresenter presenter;
    private StormVectorsLayerContract.InfoWindowAdapter infoWindowAdapter;
    @Nullable
    private OnStormVectorInfoWindowClickListener infoWindowClickListener;

    public abstract StormVectorsLayerContract.Loader getLoader();

    public void setOnStormVectorInfowWindowClickListener(@Nullable OnStormVectorInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    @Override
    protected void onCreate(LayerOptions layerOptions) {
        StormVectorsLayerOptions options = Preconditions.checkInstanceOf(layerOptions, StormVectorsLayerOptions.class);
        types = options.types;
        presenter = new StormVectorsPresenter(this, getZIndex());
        infoWindowAdapter = new StormVectorsInfoWindowAdapter(getContext());
        getLoader().getStormVectors(options.nexradSite, this);
    }

    @Override
    protected void onDestroy() {
        presenter.clear();
        presenter = null;
        infoWindowClickListener = null;
    }

    @Override
    public void onStormVectorsLoaded(@NonNull StormVectorArray stormVectors) {
        if (presenter == null) {
            return;
        }
        presenter.clear();
        for (StormVector vector : stormVectors) {
            if (types.contains(vector.type)) {
                presenter.addVector(vector);
            }
        }
    }

    @Override
    public void onDataNotAvailable() {
    }

    @Override
    protected boolean onSelectMarker(@NonNull Marker marker) {
        StormVector vector = presenter.getVector(marker);
        if (vector == null) {
            return true;
        }
        presenter.onSelectMarker(marker);
        if (vector.fan != null) {
            VelocityWeatherAPI.geocode().getCities(vector.fan.polygonPoints).executeAsync(new UIThreadAPICallback<PlacemarkArray>() {
                @Override
                public void onResponse(@NonNull PlacemarkArray cities) {
                    // Drawn only while the vector is still the selected one.
                    if (presenter != null && isMarkerSelected(marker)) {
                        presenter.addCityMarkers(cities);
                    }
                }

                @Override
                public void onError(@NonNull Error error) {
                }
            });
        }
        if (isUseInfoWindow()) {
            marker.showInfoWindow();
        }
        return true;
    }

    @Override
    protected void onDeselectMarker(@NonNull Marker marker) {
        // City markers are the layer's too, but only a vector's marker has a selected look.
        if (presenter.getVector(marker) != null) {
            presenter.deselectMarker(marker);
        }
    }

    @Override
    protected View getInfoContents(Context context, Marker marker) {
        StormVector vector = presenter.getVector(marker);
        return vector != null ? infoWindowAdapter.getInfoContents(vector) : null;
    }

    @Override
    protected View getInfoWindow(Context context, Marker marker) {
        StormVector vector = presenter.getVector(marker);
        return vector != null ? infoWindowAdapter.getInfoWindow(vector) : null;
    }

    @Override
    protected void onInfoWindowClick(Marker marker) {
        StormVector vector = presenter.getVector(marker);
        if (vector != null && infoWindowClickListener != null) {
            infoWindowClickListener.onStormVectorInfoWindowClick(vector);
        }
    }

    /**
     * Told which storm vector's info window was tapped.
     */
    public interface OnStormVectorInfoWindowClickListener {
        void onStormVectorInfoWindowClick(@NonNull StormVector stormVector);
    }
}
