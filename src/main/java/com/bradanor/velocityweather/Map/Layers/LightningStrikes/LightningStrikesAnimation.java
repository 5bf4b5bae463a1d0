/*
 * Preloads the lightning strikes for every animation frame and shows the matching set as the frame
 * changes. prepareFrames sends one asynchronous request per frame date through StrikeRequester and
 * stores each result in strikesByFrame under the date's string form. updateFrame clears the
 * markers and presents the stored list. stopAnimation cancels the outstanding requests and drops
 * the cached frames. The presenter is the one the layer uses, so live and animated strikes share
 * one marker set.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.DependedAnimation;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LightningStrikesAnimation implements DependedAnimation.DependendAnimationDataSource, DependedAnimation.DependendAnimationDelegate {
    //region instance variables
    private LightningStrikesContract.Presenter presenter;
    private VisibleRegion region;
    private float timestep;
    /**
     * Keys come from Date.toString(), so updateFrame finds a list only when its frame date prints
     * the same way. A second response for the same key overwrites the first.
     */
    private HashMap<String, List<LightningStrike>> strikesByFrame = new HashMap<>();
    /**
     * Keeps every request it starts so that cancelAll can reach them all. cancelAll empties the
     * list once it has cancelled them.
     */
    class StrikeRequester {
        private List<TextProductRequest<LightningStrikeArray>> requests = new ArrayList<>();
        void cancelAll() {
            for (TextProductRequest<LightningStrikeArray> request : requests)
                request.cancel();
            requests.clear();
        }
        void requestStrikes(@NonNull VisibleRegion region,
                            @NonNull Date from,
                            @NonNull Date to,
                            @NonNull final LightningStrikesContract.LoadLightningStrikesCallback callback) {
            // The query box is spanned by the visible region's far-left and near-right corners.
            TextProductRequest<LightningStrikeArray> request = VelocityWeatherAPI.observation().getLightningStrikes(region.farLeft, region.nearRight, from, to);
            request.executeAsync(new StrikeResponseAdapter(callback));
            requests.add(request);
        }
    };
    private StrikeRequester requester;
    //endregion instance variables
    public LightningStrikesAnimation(LightningStrikesContract.Presenter presenter, VisibleRegion region, float timestep) {
        this.presenter = presenter;
        this.region = region;
        this.timestep = timestep;
        requester = new StrikeRequester();
    }
    @Override
    public void prepareAnimation() {
    }
    @Override
    public void prepareFrames(@NonNull List<Date> dates,
                              final OnFrameLoadedListener listener) {
        Preconditions.checkNotNull(listener);
        final VisibleRegion region = this.region;
        int count = dates.size();
        final int frameCount = count;
        final AtomicInteger loadedCount = new AtomicInteger();
        for (final Date frameDate : dates) {
            // Each frame shows the strikes of the preceding timestep minutes
            Date from = new Date(frameDate.getTime() - (long) (60000 * timestep));
            requester.requestStrikes(region, from, frameDate, new LightningStrikesContract.LoadLightningStrikesCallback() {
                @Override
                public void onLightningStrikesLoaded(List<LightningStrike> strikes) {
                    strikesByFrame.put(frameDate.toString(), strikes);
                    // The index counts finished loads, not frame position. With four dates, the
                    // third response to arrive reports 3 of 4, whichever date it belongs to.
                    int index = loadedCount.incrementAndGet();
                    listener.onFrameLoaded(index, frameCount);
                }
                @Override
                public void onDataNotAvailable() {
                    listener.onFrameLoaded(loadedCount.incrementAndGet(), frameCount);
                }
            });
        }
    }
    @Override
    public void startAnimation() {
        // Clears the strikes the layer drew before any frame is shown.
        presenter.removeLightningStrikes();
    }
    @Override
    public void stopAnimation() {
        requester.cancelAll();
        strikesByFrame.clear();
    }
    @Override
    public void updateFrame(Animation delegate, Date frameDate) {
        // Clears first, so each frame redraws its markers from scratch and a frame with no stored
        // strikes shows none.
        presenter.removeLightningStrikes();
        List<LightningStrike> strikes = strikesByFrame.get(frameDate.toString());
        if (strikes != null && strikes.size() > 0)
            presenter.presentLightningStrikes(strikes);
    }
    @Override
    public boolean isFrameExist(Date frameDate) {
        // Always true, so every date counts as available whether or not its strikes have loaded.
        return true;
    }
}
