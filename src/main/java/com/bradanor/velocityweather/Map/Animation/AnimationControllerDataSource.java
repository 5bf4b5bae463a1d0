/*
 * Supplies the animations the controller plays; it is asked again each time playback starts from
 * stopped, replacing the previous list.
 */
package com.bradanor.velocityweather.Map.Animation;

import java.util.List;

public interface AnimationControllerDataSource {

    /**
     * Gets a list of animations to display.
     *
     * @param animationController The AnimationController.
     * @return List of animations to display.
     */
    List<Animation> getAnimations(AnimationController animationController);
}
