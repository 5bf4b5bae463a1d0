/*
 * Launches the main activity in a landscape tablet configuration and checks the home fragment's
 * tile layout and two tile behaviours. The first test walks the home fragment's child fragments as
 * rows and each row's child fragments as tiles. It builds one string of simple class names, so the
 * whole layout is compared in a single assertion, and then it taps the alerts tile. The second
 * test taps the play button and scans the started services for the media player's intent. The main
 * looper is idled after each action so that posted work runs before anything is read.
 */
package com.bradanor.mobilemet.modules.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradanor.mobilemet.AppTestBase;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.fragments.AlertInboxFragment;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.modules.home.views.AlertsTileView;
import com.bradanor.mobilemet.services.MediaPlayerService;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The tablet's home page: the tiles of ui2.json's tablet section in rows, a tile's tap opening its
 * page, and the media tile playing its configured stream.
 */
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TiledHomeFragmentTest extends AppTestBase {
    @Test
    public void tabletHomeShowsTheConfiguredTilesAndATapOpensTheirPage() throws Exception {
        MobileMetActivity main = launch();
        shadowOf(Looper.getMainLooper()).idle();
        // Broadcasts a location change for a uuid that no location has. The layout assertion below
        // runs after this broadcast, so the tiles must keep the same set and order when given an
        // unknown place.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("forecastTileChangedLocation").putExtra("uuid", "no-such-place"));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.view_frame);
        assertTrue(String.valueOf(home), home instanceof TiledHomeFragment);
        List<String> tiles = new ArrayList<>();
        AlertsTileView alerts = null;
        for (Fragment row : home.getChildFragmentManager().getFragments()) {
            List<String> names = new ArrayList<>();
            for (Fragment tile : row.getChildFragmentManager().getFragments()) {
                names.add(tile.getClass().getSimpleName());
                if (tile instanceof AlertsTileView) alerts = (AlertsTileView) tile;
            }
            // Rows are joined with '|' and tiles within a row with '+', so a row holding tiles A
            // and B reads 'A+B' in the expected string.
            tiles.add(String.join("+", names));
        }
        assertEquals("MasterWeatherConditionView|WeatherMapboxView+AlertsTileView|AdTileView|TabletFeedView+TabletMediaView"
                + "|UGCTileView+ExternalWebPageView", String.join("|", tiles));
        // If no AlertsTileView was found, the equality assertion above fails first, so this click
        // only runs when the tile exists.
        alerts.getView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.view_frame) instanceof AlertInboxFragment);
    }

    @Test
    public void theMediaTilePlaysTheConfiguredStreamWithItsTitles() throws Exception {
        MobileMetActivity main = launch();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.play).performClick();
        Intent play;
        // Launch may start other services first, so intents are taken from the queue until one
        // targets MediaPlayerService. When the queue runs dry, getNextStartedService returns null
        // and the loop throws.
        do {
            play = shadowOf(main).getNextStartedService();
        } while (!play.getComponent().getClassName().equals(MediaPlayerService.class.getName()));
        assertEquals("http://radio.example/weather-radio-live", play.getDataString());
        assertEquals("Radio", play.getStringExtra("notify_title"));
        assertEquals("Live", play.getStringExtra("notify_subtitle"));
    }
}
