/*
 * Animation driven by the timeline other animations build. It contributes no dates during
 * collection, and its timestep of 0 is excluded when the controller picks the step. Loading passes
 * the controller's timeline to the data source and relays its progress. Frame checks go to the
 * data source, while prepare, start, stop and frame display go to the delegate.
 */
package com.bradanor.velocityweather.Map.Animation;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implementation of Animation that depended on other animation.
 */
public class DependedAnimation extends Animation {

    private final DependendAnimationDataSource dataSource;
    private final DependendAnimationDelegate delegate;

    public DependedAnimation(@NonNull DependendAnimationDataSource dataSource, @NonNull DependendAnimationDelegate delegate) {
        // Both collaborators are checked before being stored, since every override calls one of
        // them.
        Preconditions.checkNotNull(dataSource);
        Preconditions.checkNotNull(delegate);

        this.dataSource = dataSource;
        this.delegate = delegate;
    }

    @Override
    public float getTimestep() {
        // The controller skips this type when choosing the timeline step, so this value does not
        // shorten the step.
        return 0;
    }

    public interface DependendAnimationDataSource {
        void prepareFrames(@NonNull List<Date> frames, OnFrameLoadedListener listener);

        boolean isFrameExist(Date date);

        interface OnFrameLoadedListener {
            void onFrameLoaded(int frameCount, int totalFrameCount);
        }
    }

    public interface DependendAnimationDelegate {
        void updateFrame(Animation animation, Date date);

        void startAnimation();

        void prepareAnimation();

        public void stopAnimation();
    }

    @Override
    void cancelAnimation() {
        delegate.stopAnimation();
    }

    @Override
    boolean isFrameExist(@NonNull Date date) {
        return dataSource.isFrameExist(date);
    }

    @Override
    void prepareAnimation() {
        delegate.prepareAnimation();
    }

    @Override
    void startAnimation() {
        delegate.startAnimation();
    }

    @Override
    void collectFrames(@NonNull FrameCollector frameCollector) {
        List<Date> dates = new ArrayList<>();
        // The cast requires the controller's TimelineFrameCollector; any other collector throws
        // ClassCastException.
        TimelineFrameCollector collector = (TimelineFrameCollector) frameCollector;
        collector.frames.addAll(dates);
        // The latch is counted down even with no dates, so the collecting task's await can return.
        collector.latch.countDown();
    }

    @Override
    int loadFrames(@NonNull List<Date> frames, @NonNull FrameProgressListener frameProgressListener) {
        dataSource.prepareFrames(frames, new DependendAnimationDataSource.OnFrameLoadedListener() {
            @Override
            public void onFrameLoaded(int frameCount, int totalFrameCount) {
                // Progress is relayed with this animation as the source; the controller adds
                // frameCount to its running total.
                frameProgressListener.notifyProgress(DependedAnimation.this, frameCount, totalFrameCount);
            }
        });
        // Returns the number of frames requested at once, not how many have actually loaded.
        return frames.size();
    }

    @Override
    void updateFrame(@NonNull Date datetime) {
        // The delegate receives this animation along with the date to show.
        delegate.updateFrame(this, datetime);
    }
}
