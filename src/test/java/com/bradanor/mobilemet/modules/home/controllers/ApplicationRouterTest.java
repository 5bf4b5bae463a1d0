/*
 * Clicks sidebar rows 0 through 5 and checks after each that the main frame holds the expected
 * fragment class. It then clicks row 6, which starts the photo submission activity instead of
 * replacing the frame. Back is pressed five times, each time expecting the page opened before. One
 * more Back on the first page must either move the task to the back or leave the activity running.
 */
package com.bradanor.mobilemet.modules.home.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.mobilemet.AppTestBase;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.dialogs.SubmitContentPopup;
import com.bradanor.mobilemet.fragments.AlertInboxFragment;
import com.bradanor.mobilemet.fragments.ForecastViewFragment;
import com.bradanor.mobilemet.fragments.MapboxViewFragment;
import com.bradanor.mobilemet.fragments.MediaView;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.views.rss.TabletCategories;
import com.bradanor.mobilemet.views.web.WebPageView;

import org.junit.Test;

/** The sidebar's pages through the router: each opens in the main frame, and Back retraces them. */
public class ApplicationRouterTest extends AppTestBase {
    /**
     * Fragment classes in sidebar order: index i is the page that row i opens.
     */
    private static final Class<?>[] PAGES = {ForecastViewFragment.class, MapboxViewFragment.class, AlertInboxFragment.class,
            TabletCategories.class, MediaView.class, WebPageView.class};

    private static Class<?> shown(MobileMetActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.view_frame).getClass();
    }

    @Test
    public void sidebarPagesOpenInTheFrameAndBackRetracesThem() throws Exception {
        MobileMetActivity main = launch();
        ListView sidebar = main.findViewById(android.R.id.list);
        for (int i = 0; i < PAGES.length; i++) {
            sidebar.performItemClick(null, i, i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PAGES[i], shown(main));
        }
        // After the last page at index 5, the action bar title shows that page's caption, leading
        // spaces included.
        assertEquals("  National Weather Service", ((TextView) main.findViewById(R.id.action_bar_title)).getText().toString());
        // The photo page is a screen of its own.
        sidebar.performItemClick(null, 6, 6);
        assertEquals(SubmitContentPopup.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Starts at PAGES.length - 2 because the last page is the one on screen; each Back should
        // reveal the page opened before it.
        for (int i = PAGES.length - 2; i >= 0; i--) {
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PAGES[i], shown(main));
        }
        main.onBackPressed();
        // Back on the first page must not simply finish the activity: either the task moves to the
        // back or the activity stays alive.
        assertTrue(shadowOf(main).isTaskMovedToBack() || !main.isFinishing());
    }
}
