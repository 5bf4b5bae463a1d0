/*
 * Drives an AnimationBar through its presenter-facing setters and reads the resulting state from
 * the inflated AnimationBarView. It then clicks the view's buttons and records, in order, the
 * requests the bar sends to its listener.
 */
package com.bradanor.velocityweather.UI.Animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradanor.velocityweather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The animation bar: the presenter's date, progress and state on the view, and the user's taps back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnimationBarViewTest {

    @Test
    public void showsThePresentersStateAndReportsTheUsersRequests() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnimationBarView view = new AnimationBarView(activity);
        AnimationBar bar = view.getAnimationBar();
        // The requests are recorded in order, so the final toString comparison checks both their
        // content and their sequence.
        List<String> requests = new ArrayList<>();
        bar.setOnAnimationBarListener(new AnimationBar.AnimationBarListener() {
            public void onAnimationProgressChanged(int progress) {
                requests.add("progress " + progress);
            }

            public void onNowButtonClick() {
                requests.add("now");
            }

            public void onStateButtonClick(AnimationBar.AnimationBarState state) {
                requests.add(state.name());
            }
        });
        Calendar time = Calendar.getInstance(TimeZone.getDefault());
        // Calendar months count from 0, so 5 is June. The time 15:05 in the default zone is
        // expected to show as "3:05 PM".
        time.set(2024, 5, 1, 15, 5);
        bar.setDate(time.getTime());
        bar.setProgress(40);
        bar.setState(AnimationBar.AnimationBarState.PLAYING);
        // The state is set before the view is attached, and the assertions below find it shown
        // once the view is attached.
        activity.setContentView(view);

        SeekBar seekBar = view.findViewById(R.id.vw_animationbar_progress_seekbar);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertEquals(40, seekBar.getProgress());
        assertEquals("3:05 PM", ((TextView) view.findViewById(R.id.vw_animationbar_info)).getText().toString());

        View state = view.findViewById(R.id.vw_animationbar_state_button);
        // A click sends the state being asked for, not the current one. From PLAYING the click
        // reports PAUSED; after setState(PAUSED) the next click reports PLAYING.
        state.performClick();
        bar.setState(AnimationBar.AnimationBarState.PAUSED);
        state.performClick();
        view.findViewById(R.id.vw_animationbar_now_button).performClick();
        // setState adds nothing to the list, which ends with three entries; STOPPED hides the seek
        // bar.
        bar.setState(AnimationBar.AnimationBarState.STOPPED);

        assertEquals("[PAUSED, PLAYING, now]", requests.toString());
        assertTrue(seekBar.getVisibility() != View.VISIBLE);
    }
}
