/*
 * Live lightning layer on the map. Each camera change loads the strikes of the last timestep
 * minutes in the visible region and hands them to the presenter. getAnimation builds a separate
 * per-frame loader that shares that presenter. onCreate must run before the other methods, because
 * it sets timestep and creates the presenter they use.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.DependedAnimation;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.Date;
import java.util.List;

public final class LightningStrikesLayer extends AnimationLayer implements LightningStrikesContract.LoadLightningStrikesCallback {
    private LightningStrikesContract.Presenter presenter;
    private LightningStrikesContract.Loader loader;
    public LightningStrikesLayer() {
        loader = new LightningStrikesLoader();
    }

    @Override
    protected void onCreate(@NonNull LayerOptions options) {
        Preconditions.checkInstanceOf(options, LightningStrikesLayerOptions.class);
        // A 15-minute window, used both for live loads and by every animation built afterwards.
        timestep = 15f;
        presenter = new LightningStrikesPresenter(getContext(), this, getZIndex());
        // Loads strikes for the current view at once, without waiting for the camera to move.
        onCameraChange(getCameraPosition(), getProjection());
    }
    @Override
    protected void onDestroy() {
        // Cancels the request before dropping the loader, and clears markers before dropping the
        // presenter, so nothing drawn or pending is left behind.
        loader.cancel();
        loader = null;
        presenter.removeLightningStrikes();
        presenter = null;
    }
    @Override
    public Animation getAnimation() {
        // Captures the visible region when the animation is built. Later camera moves do not
        // change what the frames query.
        LightningStrikesAnimation delegate = new LightningStrikesAnimation(presenter, getVisibleRegion(), timestep);
        return new DependedAnimation(delegate, delegate);
    }
    @Override
    protected void onCameraChange(CameraPosition cameraPosition, Projection projection) {
        VisibleRegion region = projection.getVisibleRegion();
        Date to = new Date();
        Date from = new Date();
        // With timestep 15, the window starts 60 * 15 * 1000 = 900000 ms before now.
        from.setTime((long)(to.getTime() - 60 * timestep * 1000));
        loader.getLightningStrikes(region, from, to, this);
    }
    @Override
    public void onLightningStrikesLoaded(List<LightningStrike> strikes) {
        presenter.presentLightningStrikes(strikes);
    }
    @Override
    public void onDataNotAvailable() {
    }
}
