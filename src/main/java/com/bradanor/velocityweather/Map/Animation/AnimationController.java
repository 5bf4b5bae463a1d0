/*
 * Plays several Animation objects on one shared timeline through the states STOPPED, PREPARE,
 * PLAYING and PAUSED. Starting from STOPPED fetches fresh animations from the data source and
 * prepares them. It then runs CollectFramesTask in the background to gather every animation's
 * dates, and moves straight to PLAYING. When collection finishes, the dates become an evenly
 * stepped timeline, and LoadFramesTask loads the frames on a single-thread executor. While
 * PLAYING, frameTicker runs on the handler and walks the timeline. The shared progress value (0 to
 * 100) maps to a timeline index, and the listener is told of each step.
 */
package com.bradanor.velocityweather.Map.Animation;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Duration;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public class AnimationController {

    /**
     * AnimationController player states.
     */
    public static final int PLAYING = 0, PAUSED = 1, STOPPED = 2, PREPARE = 3;

    /**
     * Milliseconds between frames during playback; dwellPeriod is the pause after the last frame
     * before looping back to the first.
     */
    public long animationStep = 100;
    public long dwellPeriod = 1000;
    /**
     * Sorted dates shared by the ticker and both tasks; cleared on stop and prepare and replaced
     * once collection finishes.
     */
    List<Date> timeline = new ArrayList<>();

    private final AnimationControllerDataSource dataSource;
    private final AnimationControllerListener listener;

    /**
     * Percentage of the way through the timeline; getFrameIndex turns it into an index, and both
     * the ticker and setAnimationProgress write it.
     */
    private int progress = 0;
    /**
     * Timeline index reached by the ticker, or -1 to derive the index from progress.
     */
    private int frameIndex = -1;
    /**
     * The handler of animation.
     */
    private Handler handler = new Handler();
    private Runnable frameTicker;
    /**
     * A single thread means load tasks run one at a time; its queue is emptied before each new
     * load.
     */
    private ThreadPoolExecutor loadExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

    /**
     * Begins as STOPPED, so the first startAnimation goes through PREPARE and collects frames.
     */
    private int animationState = STOPPED;
    /**
     * Non-null while frame collection is running; the ticker does not step until it is cleared.
     */
    private AsyncTask collectTask;
    private LoadFramesTask loadTask;
    private List<Animation> animations = new ArrayList<>();

    /**
     * Instantiates a new AnimationController.
     *
     * @param listener The listener.
     */
    public AnimationController(@NonNull AnimationControllerDataSource dataSource, @NonNull AnimationControllerListener listener) {
        // Both collaborators are checked before the ticker is created, since every state change
        // and tick calls the listener.
        this.dataSource = Preconditions.checkNotNull(dataSource, "mDataSource cannot be null");
        this.listener = Preconditions.checkNotNull(listener, "mListener cannot be null");

        frameTicker = new Runnable() {
            @Override
            public void run() {
                // Stepping needs a timeline, animations and finished collection; until then the
                // ticker re-posts itself with no delay to check again.
                if (!CollectionUtils.isEmpty(timeline) && !CollectionUtils.isEmpty(animations) && collectTask == null) {
                    int index = getFrameIndex();
                    Date d = timeline.get(index);
                    // handle failed frames
                    boolean success = true;
                    // Every animation that has the date shows it; if any lacks it, the index does
                    // not advance, so the same date is tried again after animationStep.
                    for (Animation animation : animations) {
                        if (animation.isFrameExist(d)) {
                            animation.updateFrame(d);
                        } else {
                            success = false;
                        }
                    }
                    if (success) {
                        index++;
                        listener.onAnimationProgressChanged(AnimationController.this, d, progress);
                    }
                    // Example with 5 dates and progress 50: the index is round(0.5 * 4) = 2, so
                    // after success it becomes 3 and progress becomes round(300 / 4) = 75 with an
                    // animationStep delay. After the date at index 4, the index becomes 5, so
                    // progress resets to 0 and the wait is dwellPeriod.
                    if (index > timeline.size() - 1) {
                        progress = 0;
                        frameIndex = 0;
                        handler.postDelayed(this, dwellPeriod);
                    } else {
                        frameIndex = index;
                        progress = Math.round(index * 100f / (timeline.size() - 1));
                        handler.postDelayed(this, animationStep);
                    }
                } else {
                    handler.post(this);
                }
            }
        };
    }

    /**
     * Gets the state of animation.
     *
     * @return The state of animation.
     */
    public int getAnimationState() {
        return animationState;
    }

    /**
     * Pauses animation.
     */
    public void pauseAnimation() {
        // Only a playing animation pauses; from PREPARE or STOPPED this does nothing.
        Log.v("pauseAnimation");
        if (animationState == PLAYING) {
            setAnimationState(PAUSED);
        }
    }

    /**
     * Sets the animation position and pauses the animation.
     *
     * @param progress The percentage of animation completion.
     */
    public void setAnimationProgress(@IntRange(from = 0, to = 100) int progress) {
        // Pausing first removes the ticker so it cannot overwrite the progress set here.
        pauseAnimation();
        this.progress = progress;
        frameIndex = -1;

        // Example: progress 30 over 11 dates gives index round(0.3 * 10) = 3; with an empty
        // timeline, get throws, the error is logged and the listener is not called.
        int index = getFrameIndex();
        try {
            Date d = timeline.get(index);
            updateFrames(d);
            listener.onAnimationProgressChanged(this, d, this.progress);
        } catch (IndexOutOfBoundsException e) {
            Log.e(e.getMessage());
        }
    }

    /**
     * Start animation.
     */
    public void startAnimation() {
        Log.v("startAnimation");
        // From STOPPED this goes through PREPARE, which moves itself on to PLAYING; from PAUSED it
        // resumes directly; while already PLAYING it does nothing.
        setAnimationState(animationState == STOPPED ? PREPARE : PLAYING);
    }

    /**
     * Stops the animation.
     */
    public void stopAnimation() {
        Log.v("stopAnimation");
        if (animationState != STOPPED) {
            setAnimationState(STOPPED);
        }
    }

    /**
     * Returns the frame index based on progress of the animation.
     *
     * @return The frame index.
     */
    private int getFrameIndex() {
        if (frameIndex >= 0 && frameIndex < timeline.size()) {
            return frameIndex;
        }
        // Example: 5 dates at progress 60 give round(0.6 * 4) = round(2.4) = 2.
        return Math.round((progress / 100f) * (timeline.size() - 1));
    }

    /**
     * Updates the animation state.
     */
    private void setAnimationState(int state) {
        // A repeated state is ignored, so listeners never get a duplicate start or stop.
        if (state == animationState) {
            return;
        }
        Log.v("setAnimationState = " + state);

        animationState = state;
        switch (animationState) {
            case PLAYING: {
                // The ticker is posted at once, but it waits until collection has produced a
                // timeline.
                handler.post(frameTicker);
                listener.onAnimationStart(this);
                break;
            }
            case PAUSED: {
                handler.removeCallbacks(frameTicker);
                break;
            }
            case STOPPED: {
                handler.removeCallbacks(frameTicker);
                // Stopping cancels the ticker, resets progress and timeline and cancels every
                // animation, then reports progress 0 with the current time before onAnimationStop.
                progress = 0;
                frameIndex = -1;
                timeline.clear();
                for (Animation animation : animations) {
                    animation.cancelAnimation();
                }
                listener.onAnimationProgressChanged(this, new Date(), progress);
                listener.onAnimationStop(this);
                break;
            }
            case PREPARE: {
                listener.onAnimationPrepare(this);
                Log.v("prepareFrames");
                // start initialization
                timeline.clear();
                // A running collection is cancelled so its dates cannot mix with the new animation
                // list.
                if (collectTask != null) {
                    collectTask.cancel(true);
                }
                // The animation list is fetched again on every start from STOPPED, replacing the
                // previous one.
                animations = dataSource.getAnimations(this);
                for (Animation animation : animations) {
                    animation.prepareAnimation();
                }
                // load timeline now
                collectTask = new CollectFramesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // The recursive call enters PLAYING at once, so onAnimationStart follows
                // onAnimationPrepare before any frames exist.
                setAnimationState(PLAYING);
            }
        }
    }

    /**
     * Updates all layers with given date.
     *
     * @param dateTime Date to update.
     */
    private void updateFrames(Date dateTime) {
        // update frames if exists
        for (Animation animation : animations) {
            // Unlike the ticker, this does not check isFrameExist first; each animation gets the
            // date whether or not its frame is there.
            animation.updateFrame(dateTime);
        }
    }

    /**
     * The task that collects and sort list of all used frames over all layers.
     */
    private class CollectFramesTask extends AsyncTask<Void, Void, List<Date>> {
        @Override
        protected List<Date> doInBackground(Void... voids) {
            // One count per animation: each collectFrames must count down exactly once, or await
            // never returns.
            CountDownLatch latch = new CountDownLatch(animations.size());

            List<Date> allFrames = new ArrayList<>();
            for (Animation animation : animations) {
                animation.collectFrames(new TimelineFrameCollector(allFrames, latch));
            }
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A cancelled collection yields null instead of the partial date list.
            return isCancelled() ? null : allFrames;
        }

        @Override
        protected void onPostExecute(List<Date> frames) {
            super.onPostExecute(frames);
            // Clearing the task lets the ticker start stepping once the timeline below is set.
            collectTask = null;

            if (animationState != STOPPED && CollectionUtils.notEmpty(frames)) {
                // get largest timestep
                float ts = 1;
                for (Animation animation : animations) {
                    if (!(animation instanceof DependedAnimation)) {
                        float t = animation.getTimestep();
                        ts = t > ts ? t : ts;  // get the maximum value
                    }
                }
                timeline = rebuildTimeline(frames, ts);
                if (!timeline.isEmpty()) {
                    // load frames for animation controller
                    if (collectTask == null && timeline != null && !timeline.isEmpty()) {
                        Log.v("loadFrames");
                        // Pending and running loads for an older timeline are dropped before the
                        // new one starts.
                        loadExecutor.getQueue().clear();
                        if (loadTask != null) {
                            loadTask.cancel(true);
                        }
                        listener.onAnimationLoadingStart(AnimationController.this);
                        for (Animation animation : animations) {
                            animation.startAnimation();
                        }
                        loadTask = new LoadFramesTask();
                        loadTask.executeOnExecutor(loadExecutor);
                    }
                }
            } else {
                // A stopped controller or an empty or null result ends in stopAnimation, which
                // does nothing if already STOPPED.
                stopAnimation();
            }
        }
    }

    /**
     * The task that loads timeline frame instances for the animation controller.
     */
    class LoadFramesTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Running total of reported frames across all animations, sent as the first progress
         * value.
         */
        AtomicInteger processed = new AtomicInteger(0);
        AtomicInteger failed = new AtomicInteger(0);

        @Override
        protected Void doInBackground(Void... voids) {
            // One count per animation: each callback whose frameCount plus failed equals its
            // totalFrameCount counts down, and the wait ends when all animations have.
            CountDownLatch latch = new CountDownLatch(animations.size());
            for (Animation animation : animations) {
                // forced to make handler.post because of canvas availability
                new Handler(Looper.getMainLooper()).post(() -> new Thread(() ->
                        animation.loadFrames(timeline, (animation1, frameCount, totalFrameCount) -> {
                            processed.addAndGet(frameCount);
                            // publishProgress hands the values to onProgressUpdate on the main
                            // thread.
                            publishProgress(processed.get(), totalFrameCount);
                            if (frameCount + failed.get() == totalFrameCount) {
                                latch.countDown();
                            }
                        })).start());
            }

            try {
                // An interrupt, such as cancel(true), ends the wait early and is ignored.
                latch.await();
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadTask = null;
            listener.onAnimationLoadingFinish(AnimationController.this);
            // show the current frame if paused
            if (animationState == PAUSED) {
                // While paused, the ticker is not running, so the frame at the current progress is
                // shown here once loading ends.
                updateFrames(timeline.get(getFrameIndex()));
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the running total loaded and values[1] the total from the latest
            // callback.
            listener.onAnimationLoadingProgressChanged(AnimationController.this, values[0], values[1]);
        }
    }

    /**
     * Rounds the specified date to the nearest multiple of the specified number of minutes.
     *
     * @param date    Date to round to a lower time resolution.
     * @param minutes Minutes to round to.
     * @return new date
     */
    Date roundToInterval(Date date, int minutes) {
        // With zero minutes the same Date instance is returned unchanged.
        if (minutes == 0) {
            return date;
        }
        long ms = minutes * 60 * 1000;
        long time = date.getTime();
        long remainder = time % ms;
        // Example with 10 minutes: 12:07 leaves a remainder of 7 minutes, which is at least 5, so
        // it becomes 12:10; 12:04 becomes 12:00.
        if (remainder >= 0.5 * ms) {
            time += ms - remainder;
        } else {
            time -= remainder;
        }

        return new Date(time);
    }

    /**
     * Rounds the specified date down to the nearest multiple of minutes.
     * @param date    Date to round down.
     * @param minutes Minutes to round to.
     * @return new date
     */
    Date floorToInterval(Date date, int minutes) {
        if (minutes == 0) {
            return date;
        }
        long time = date.getTime();
        long ms = minutes * 60 * 1000;
        // Example with 10 minutes: 12:07 and 12:09 both become 12:00.
        long remainder = time % ms;
        return new Date(time-remainder);
    }

    /**
     * Workaround function that converts selected simple minute time to multiple of minutes.
     *
     * @param timeInstances List of all available dates for layers.
     * @param step  Simple minute time.
     * @return New timeline for animation.
     */
    List<Date> rebuildTimeline(@NonNull @Size(min=1) List<Date> timeInstances, float step) {
        Preconditions.checkNotNullOrEmpty(timeInstances, "timeInstances cannot be empty");
        // Sorts the caller's list in place, oldest first.
        Collections.sort(timeInstances, (o1, o2) -> o1.compareTo(o2));

        // A zero step returns the sorted input as the timeline.
        if (step == 0) {
            return timeInstances;
        }
        // limits of the list
        Date s = timeInstances.get(0);
        Date e = timeInstances.get(timeInstances.size() - 1);
        // The start is rounded to the nearest step and the end rounded down, so every generated
        // date falls on a step boundary.
        s = roundToInterval(s, (int) step);
        e = floorToInterval(e, (int) step);

        List<Date> list = new ArrayList<>();
        // add last frame if it is on a higher resolution than the loop below.
        if (Duration.between(timeInstances.get(timeInstances.size()-1), e) > 60 * 1000) {
            list.add(timeInstances.get(timeInstances.size()-1));
        }
        // Example: dates from 12:03 to 12:47 with step 10 give s = 12:00 and e = 12:40. The loop
        // adds 12:40, 12:30 and so on down to 12:00, then stops at 11:50; the reversal below makes
        // the list ascending.
        for (int i = 0; ; i++) {
            Date date = new Date(e.getTime() - (long) (i * step * 60 * 1000));
            if (date.compareTo(s) < 0) {
                break;
            } else {
                list.add(date);
            }
        }
        // reverse
        Collections.reverse(list);
        Log.v("rebuildTimeline - " + list.toString());

        return list;
    }
}
