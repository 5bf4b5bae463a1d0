/*
 * Loads and plays lightning frames for a DependedAnimation. prepareFrames sends one strike request
 * per frame date, covering the windowMinutes before it within the region given at construction,
 * and stores each answer in strikesByFrame under the frame's string form. updateFrame later looks
 * that entry up and hands it to the presenter. StrikeRequestManager keeps every request so that
 * stopAnimation can cancel them all and drop the cached frames.
 */
package com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.DependedAnimation;
import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesContract;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LightningStrikesAnimation implements DependedAnimation.DependendAnimationDataSource,
        DependedAnimation.DependendAnimationDelegate {

    private LightningStrikesContract.Presenter presenter;
    private StrikeRequestManager loader;
    private VisibleRegion region;
    private float windowMinutes;
    /**
     * Keyed by Date.toString, which has second resolution, so updateFrame must get dates that
     * print the same as those given to prepareFrames.
     */
    private HashMap<String, List<LightningStrike>> strikesByFrame = new HashMap<>();

    @SuppressWarnings("ConstantConditions")
    public LightningStrikesAnimation(LightningStrikesContract.Presenter presenter,
                              VisibleRegion region,
                              float timeStep) {
        this.presenter = presenter;
        this.region = region;
        this.windowMinutes = timeStep;
        this.loader = new StrikeRequestManager();
    }

    /**
     * Sends the strike requests, each bounded by the region's far-left and near-right corners and
     * reporting through StrikeCallbackAdapter.
     */
    class StrikeRequestManager {

        private List<TextProductRequest<LightningStrikeArray>> requests;

        StrikeRequestManager() {
            this.requests = new ArrayList<>();
        }

        void requestStrikes(@NonNull VisibleRegion region, @NonNull Date begin, @NonNull Date end, @NonNull LightningStrikesContract.LoadLightningStrikesCallback callback) {
            TextProductRequest<LightningStrikeArray> request = VelocityWeatherAPI.observation().getLightningStrikes(region.farLeft, region.nearRight, begin, end);
            request.executeAsync(new StrikeCallbackAdapter(callback));
            // Kept after execution so that cancelRequests can reach it.
            requests.add(request);
        }

        void cancelRequests() {
            for (TextProductRequest<LightningStrikeArray> request : requests) {
                request.cancel();
            }
            requests.clear();
        }
    }

    @Override
    public void prepareAnimation() {
    }

    @Override
    public void prepareFrames(@NonNull List<Date> frames, final OnFrameLoadedListener listener) {
        Preconditions.checkNotNull(listener);
        VisibleRegion region = this.region;
        final int total = frames.size();
        // One counter shared by all request callbacks, so each completion reports a running count
        // against total.
        final AtomicInteger loaded = new AtomicInteger(0);
        for (final Date frame : frames) {
            // Window start is the frame minus windowMinutes: 15 minutes gives 900,000 ms, so a
            // 12:15 frame covers 12:00 to 12:15.
            final Date begin = new Date(frame.getTime() - (long) (windowMinutes * 60000.0F));
            loader.requestStrikes(region, begin, frame, new LightningStrikesContract.LoadLightningStrikesCallback() {
                @Override
                public void onLightningStrikesLoaded(List<LightningStrike> lightningStrikes) {
                    strikesByFrame.put(frame.toString(), lightningStrikes);
                    // The count rises on every completion, whether strikes arrived or not.
                    listener.onFrameLoaded(loaded.incrementAndGet(), total);
                }

                @Override
                public void onDataNotAvailable() {
                    listener.onFrameLoaded(loaded.incrementAndGet(), total);
                }
            });
        }
    }

    @Override
    public boolean isFrameExist(Date frame) {
        // Every frame is treated as present, whether or not its strikes have arrived.
        return true;
    }

    @Override
    public void startAnimation() {
        // Clears whatever the presenter shows before frames are drawn.
        presenter.removeLightningStrikes();
    }

    @Override
    public void stopAnimation() {
        loader.cancelRequests();
        strikesByFrame.clear();
    }

    @Override
    public void updateFrame(Animation animation, Date frame) {
        List<LightningStrike> strikes = strikesByFrame.get(frame.toString());
        // A missing or empty frame makes no presenter call.
        if (strikes != null && strikes.size() > 0) {
            presenter.presentLightningStrikes(strikes);
        }
    }
}
