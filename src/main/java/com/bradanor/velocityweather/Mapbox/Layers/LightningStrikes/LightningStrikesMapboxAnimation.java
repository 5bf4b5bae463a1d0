/*
 * Drives a time-based lightning animation. prepareFrames sends one observation request per frame
 * date, each covering the visible region over a trailing window of minutes. It stores each result
 * under that frame's date string and reports progress to the listener as requests finish.
 * updateFrame later looks a date up in that store and tells the presenter to draw or remove
 * strikes. stopAnimation cancels any pending requests, empties the store and hands control back to
 * the presenter, so a new prepareFrames call starts from nothing.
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
import com.bradanor.velocityweather.Mapbox.MbUtil;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LightningStrikesMapboxAnimation implements
        DependedAnimation.DependendAnimationDataSource,
        DependedAnimation.DependendAnimationDelegate {
    /**
     * Keyed by Date.toString() of the frame date, so updateFrame must look frames up with the same
     * string form.
     */
    private HashMap<String, List<LightningStrike>> strikesByFrame;
    private VisibleRegion region;
    /**
     * Length of the trailing window per frame, in minutes; fractions are allowed because it is
     * converted to milliseconds as a float.
     */
    private float windowMinutes;
    /**
     * Tracks every request started by prepareFrames so stopAnimation can cancel them together.
     */
    private LightningStrikeRequests requests;

    private LightningStrikesContract.Presenter presenter;

    public LightningStrikesMapboxAnimation(LightningStrikesContract.Presenter presenter,
                                      VisibleRegion region,
                                      float windowMinutes) {
        strikesByFrame = new HashMap<>();

        this.presenter = presenter;
        this.region = region;
        this.windowMinutes = windowMinutes;

        requests = new LightningStrikeRequests();
    }

    @Override
    public void prepareFrames(@NonNull List<Date> frames, OnFrameLoadedListener listener) {
        Preconditions.checkNotNull(listener);

        VisibleRegion region = this.region;
        final int frameCount = frames.size();
        // Shared by all callbacks of this batch, so each completion, success or failure, bumps one
        // count. With 3 frames the listener sees (1,3), (2,3), (3,3) in the order that responses
        // arrive, not in frame order.
        final AtomicInteger currentFrame = new AtomicInteger(0);
        for (Date frame : frames) {
            // Each frame shows the strikes of the preceding windowMinutes minutes
            Date startDate = new Date(frame.getTime() - (long) (windowMinutes * 60000.0F));

            requests.loadLightningStrikes(region, startDate, frame, new LightningStrikesContract.LoadLightningStrikesCallback() {
                @Override
                public void onLightningStrikesLoaded(List<LightningStrike> lightningStrikes) {
                    strikesByFrame.put(frame.toString(), lightningStrikes);
                    listener.onFrameLoaded(currentFrame.incrementAndGet(), frameCount);
                }

                @Override
                public void onDataNotAvailable() {
                    // A failed frame still counts toward frameCount, so progress can reach the
                    // total. No entry is stored for it, and updateFrame then removes the strikes.
                    listener.onFrameLoaded(currentFrame.incrementAndGet(), frameCount);
                }
            });

        }
    }

    @Override
    public void prepareAnimation() {

    }

    @Override
    public void startAnimation() {

    }

    @Override
    public void stopAnimation() {
        // Requests are cancelled before the store is cleared, and only then does the presenter
        // restore the layer's current state.
        requests.cancelAll();
        strikesByFrame.clear();
        presenter.afterCancelAnimation();
    }

    @Override
    public void updateFrame(Animation animation, Date date) {
        List<LightningStrike> strikes = strikesByFrame.get(date.toString());
        // A frame that was never stored and a frame with an empty list are handled alike: the map
        // shows no strikes.
        if (strikes != null && strikes.size() > 0) {
            presenter.presentLightningStrikes(strikes);
        } else {
            presenter.removeLightningStrikes();
        }
    }

    @Override
    public boolean isFrameExist(Date date) {
        // Every date is reported as present. Dates with no stored strikes fall through to the
        // removal branch in updateFrame.
        return true;
    }

    /**
     * Keeps each started request so that all of them can be cancelled together. The list grows
     * with every load until cancelAll empties it.
     */
    class LightningStrikeRequests {
        private List<TextProductRequest<LightningStrikeArray>> requests;

        LightningStrikeRequests() {
            requests = new ArrayList<>();
        }

        void loadLightningStrikes(@NonNull VisibleRegion region,
                                  @NonNull Date startDate,
                                  @NonNull Date endDate,
                                  @NonNull LightningStrikesContract.LoadLightningStrikesCallback callback) {
            TextProductRequest<LightningStrikeArray> request =
                    VelocityWeatherAPI.observation().getLightningStrikes(
                            MbUtil.toGm(region.farLeft),
                            MbUtil.toGm(region.nearRight),
                            startDate, endDate);

            // Results go through LightningStrikeResponseAdapter, so an error reaches the callback
            // as onDataNotAvailable.
            request.executeAsync(new LightningStrikeResponseAdapter(callback));

            requests.add(request);
        }

        void cancelAll() {
            for (TextProductRequest<LightningStrikeArray> request : requests) {
                request.cancel();
            }
            // Emptied after cancelling so that a later batch does not cancel requests twice or
            // keep old ones alive.
            requests.clear();
        }

    }
}
