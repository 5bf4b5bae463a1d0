/*
 * Adds a product's legend to a LegendsBarView and polls the main looper until the legend, fetched
 * from the local weather server, appears as a page. It then long-presses the first colour to open
 * the value popup, and removes the legend to bring back the empty text.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.WeatherApiTestBase;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.UI.LegendsBar.View.LegendSinglePageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The legends bar: a product's legend loaded from the local weather server shown as a page. */
@RunWith(RobolectricTestRunner.class)
public class LegendsBarViewTest extends WeatherApiTestBase {

    @Test
    public void showsTheLegendOfAnAddedProductAndTheEmptyTextWithout() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LegendsBarView view = new LegendsBarView(activity);
        activity.setContentView(view);
        LegendsBar bar = view.getLegendsBar();

        // The legend is fetched asynchronously, so the pager has no children until the server's
        // answer has been handled on the main looper.
        bar.addLegend("Radar", "C39-0x0302-0", "Standard-Mercator");
        LegendsViewPager pager = view.findViewById(R.id.view_legends_bar_pager);
        long end = System.currentTimeMillis() + 20000;
        // The loop also stops after 20 seconds; if no page has appeared by then, the assertions
        // below fail.
        while (pager.getChildCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        assertEquals(1, bar.getCountLegends());
        assertTrue(pager.getChildAt(0) instanceof LegendSinglePageView);
        // While a legend is present, the empty text is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.textview_empty).getVisibility());
        LegendSinglePageView page = (LegendSinglePageView) pager.getChildAt(0);
        int[] at = new int[2];
        // The page's on-screen position is read so that a touch at one pixel inside its top-left
        // corner lands on the first colour.
        page.getLocationOnScreen(at);
        // A long press on the first colour opens the popup with its value.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View info = view.findViewById(R.id.view_legends_bar_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        // The popup is searched recursively for a TextView whose text is exactly "5".
        assertTrue(hasText(info, "5"));

        bar.removeLegend("C39-0x0302-0");
        // The legend is removed by product code alone, and with no legends left the empty text
        // shows again.
        assertEquals(View.VISIBLE, view.findViewById(R.id.textview_empty).getVisibility());
    }

    /**
     * Searches the view tree depth-first for a TextView whose text exactly equals the given
     * string, returning at the first match.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
