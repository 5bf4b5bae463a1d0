/*
 * Receives the controller's lifecycle callbacks. onAnimationPrepare comes first when starting from
 * stopped, then onAnimationStart on entering playback. onAnimationLoadingStart, repeated loading
 * progress and onAnimationLoadingFinish bracket frame loading once dates are collected.
 * onAnimationProgressChanged reports every shown frame and manual seek. A stop reports progress 0
 * with the current time just before onAnimationStop. The task callbacks run on the main thread,
 * and the ticker's calls run on the controller's handler.
 */
package com.bradanor.velocityweather.Map.Animation;

import java.util.Date;

public interface AnimationControllerListener {

    /**
     * On animation prepare.
     *
     * @param animationController The AnimationController.
     */
    void onAnimationPrepare(AnimationController animationController);

    /**
     * Called when the loading of animation has started.
     *
     * @param animationController The AnimationController.
     */
    void onAnimationLoadingStart(AnimationController animationController);

    /**
     * Called when another frame of animation has loaded.
     * @param animationController The AnimationController.
     * @param totalLoaded The total all animations loaded so far.
     * @param totalCount  The total frame count of all animations.
     */
    void onAnimationLoadingProgressChanged(AnimationController animationController, int totalLoaded, int totalCount);

    /**
     * Called when the animation has started.
     * @param animationController The AnimationController.
     */
    void onAnimationStart(AnimationController animationController);

    /**
     * Called when the animation has stopped.
     * @param animationController The AnimationController.
     */
    void onAnimationStop(AnimationController animationController);

    /**
     * Called when there was a progress change on animation or just new frame is loaded.
     * @param dateTime new offset of animation progress.
     * @param animationController The AnimationController.
     */
    void onAnimationProgressChanged(AnimationController animationController, Date dateTime, int progress);
    /**
     * Called when the loading of animation has finished.
     * @param animationController The AnimationController.
     */
    void onAnimationLoadingFinish(AnimationController animationController);


}
