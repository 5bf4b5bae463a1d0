/*
 * Shows lightning strikes from the last timestep minutes in the current map view. onCreate sets a
 * 15-minute window, builds the presenter and loads the current state. Each camera change then asks
 * the loader for strikes inside the visible region, and onLightningStrikesLoaded hands them to the
 * presenter. getAnimation instead wraps a LightningStrikesMapboxAnimation that shares the same
 * presenter.
 */
package com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.DependedAnimation;
import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesContract;
import com.bradanor.velocityweather.Mapbox.MapboxAnimationLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.maps.Projection;

import java.util.Date;
import java.util.List;

/**
 * A class that represents a set of lightning strike data.
 * <p>Once the layer has been added to the map, it loads lightning strike data as the camera
 * changes view.</p>
 *
 * @see LightningStrikesLayerOptions This is the class that wraps the options for a LightningStrikesLayer.
 */
public final class LightningStrikesLayer extends MapboxAnimationLayer implements LightningStrikesContract.LoadLightningStrikesCallback {

    public static final String LIGHTNINGS_LAYER_ID = "LIGHTNINGS_LAYER_ID";

    public static final String LIGHTNINGS_SOURCE_ID = "LIGHTNINGS_SOURCE_ID";
    public static final String NEGATIVE_LIGHTNING_ICON_ID = "NEGATIVE_LIGHTNING_ICON_ID";
    public static final String POSITIVE_LIGHTNING_ICON_ID = "POSITIVE_LIGHTNING_ICON_ID";
    public static final String LIGHTNING_STRIKE_INTENSITY_PROPERTY = "LIGHTNING_STRIKE_INTENSITY_PROPERTY";

    private LightningStrikesContract.Presenter presenter;
    private LightningStrikesMapboxContract.Loader loader = new LightningStrikesMapboxLoader();

    @Override
    public String getLayerId() {
        return LIGHTNINGS_LAYER_ID;
    }

    @Override
    public void onDataNotAvailable() { }

    @Override
    public Animation getAnimation() {
        LightningStrikesMapboxAnimation animation = new LightningStrikesMapboxAnimation(this.presenter, getVisibleRegion(), this.timestep);
        // The same object serves as both data source and delegate of the DependedAnimation.
        return new DependedAnimation(animation, animation);
    }

    public void loadCurrentState() {
        this.onCameraChange(getCameraPosition(), getProjection());
    }

    @Override
    protected void onCameraChange(CameraPosition cameraPosition, Projection projection) {
        final VisibleRegion region = projection.getVisibleRegion();
        final Date end = new Date();
        Date begin = new Date();
        // With timestep 15 the window starts 15 × 60 × 1000 = 900,000 ms before now, covering the
        // last fifteen minutes.
        begin.setTime(((long) (end.getTime() - (timestep * 60 * 1000))));

        loader.getLightningStrikes(region, begin, end, this);
    }

    @Override
    protected void onCreate(MapboxLayerOptions options) {
        Preconditions.checkInstanceOf(options, LightningStrikesLayerOptions.class);
        // timestep and presenter are set before loadCurrentState because onCameraChange reads
        // timestep and the load callback uses the presenter.
        this.timestep = 15;
        this.presenter = new LightningStrikesPresenter(getContext(), this.weatherMap, this);
        this.loadCurrentState();
    }

    @Override
    protected void onDestroy() {
        // The loader is cancelled and the strikes removed through the presenter; both fields are
        // then null, so no method that uses them may run after destroy.
        this.loader.cancel();
        this.loader = null;
        this.presenter.removeLightningStrikes();
        this.presenter = null;
    }

    @Override
    public void onLightningStrikesLoaded(List<LightningStrike> lightningStrikes) {
        presenter.presentLightningStrikes(lightningStrikes);
    }
}
