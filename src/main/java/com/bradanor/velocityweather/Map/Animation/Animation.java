/*
 * Defines what AnimationController drives for each animated layer. The controller calls
 * prepareAnimation, then collectFrames to add dates to a shared timeline, then startAnimation and
 * loadFrames to fetch those frames. During playback it calls isFrameExist and updateFrame for
 * each date. The package-private methods keep this lifecycle inside the package.
 */
package com.bradanor.velocityweather.Map.Animation;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.List;

/**
 * Represents an animation on the WeatherMap.
 */
public abstract class Animation {

    /**
     * Declares no methods; implementations cast it to the concrete collector the controller passes
     * in.
     */
    interface FrameCollector {}

    abstract void collectFrames(@NonNull FrameCollector frameCollector);

    /**
     * Cancels the animation.
     */
    abstract void cancelAnimation();

    /**
     * Returns true if a frame exists for the specified date.
     */
    abstract boolean isFrameExist(@NonNull Date date);

    /**
     * Returns the timestep of animation.
     *
     * @return the timestep value in minutes
     */
    abstract float getTimestep();

    /**
     * Prepares the animation before its frames are collected.
     */
    abstract void prepareAnimation();

    /**
     * Called before the frames of this animation start loading.
     */
    abstract void startAnimation();

    /**
     * Receives the controller's rebuilt timeline and reports progress through the listener; the
     * returned count is the implementation's own figure for the frames requested.
     */
    abstract int loadFrames(@NonNull List<Date> frames, @NonNull FrameProgressListener frameProgressListener);

    abstract void updateFrame(@NonNull Date datetime);

    /**
     * The controller adds each reported frameCount to a running total and forwards it with
     * totalFrameCount as loading progress.
     */
    interface FrameProgressListener {
        void notifyProgress(Animation animation, int frameCount, int totalFrameCount);
    }


}
