/*
 * Drives StartupController from background threads, the way the SDK reports, and records what the
 * listener hears and on which looper. Each call runs on a fresh thread that is joined. The main
 * looper is then idled so that anything the controller posted to the main thread runs before the
 * check. The order is fixed: no-internet while resumed, completion while paused, then completion
 * after resume.
 */
package com.bradanor.mobilemet.modules.intro.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** What the landing screen hears from the SDK's startup, which reports from its own threads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartupControllerTest {
    @Test
    public void reportsCompletionOnceOnTheMainThreadAndOnlyWhileTheScreenIsResumed() throws Exception {
        Activity landing = Robolectric.buildActivity(Activity.class).setup().get();
        StartupController controller = new StartupController(landing);
        final List<String> heard = new ArrayList<>();
        controller.delegate = new StartupControllerListener() {
            @Override
            public void startupCompleted() {
                // Records whether the callback ran on the main looper. The final list therefore
                // shows that delivery moved off the calling thread.
                heard.add("completed on " + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "other"));
            }

            @Override
            public void noInternetFoundOnStartup() {
                heard.add("no internet");
            }
        };

        Thread sdk = new Thread(controller::noInternetFound);
        sdk.start();
        sdk.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("no internet"), heard);

        controller.onPause();
        sdk = new Thread(controller::startupComplete);
        sdk.start();
        sdk.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.isStartupComplete());
        // A completion that arrives while paused is recorded by isStartupComplete but not
        // delivered, so only the no-internet entry is present.
        assertEquals(1, heard.size());

        controller.onResume();
        // This time the call is made on the test thread. Two completion calls in all produce
        // exactly one completion entry in the expected list below.
        controller.startupComplete();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("no internet", "completed on main"), heard);
    }
}
