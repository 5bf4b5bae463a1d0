/*
 * The frame collector AnimationController hands to each animation while it builds the timeline:
 * the shared list the animation adds its frame dates to, and the latch it counts down once when it
 * has added them (or has none), so the collecting task can stop waiting.
 */
package com.bradanor.velocityweather.Map.Animation;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

class TimelineFrameCollector implements Animation.FrameCollector {

    final List<Date> frames;
    final CountDownLatch latch;

    TimelineFrameCollector(List<Date> frames, CountDownLatch latch) {
        this.frames = frames;
        this.latch = latch;
    }
}
