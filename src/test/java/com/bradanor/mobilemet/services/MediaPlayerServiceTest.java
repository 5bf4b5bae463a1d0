/*
 * Registers a one-hour fake media source for the configured stream so the shadow media player can
 * prepare it, then opens the radio page from the main list. Robolectric records started services
 * instead of running them, so the Play and Stop intents are fed to a ServiceController by hand.
 * The same controller receives both, so Stop reaches the instance that went to the foreground.
 */
package com.bradanor.mobilemet.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.widget.ListView;

import com.bradanor.mobilemet.AppTestBase;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The radio page's buttons: Play streams the configured station in the foreground, Stop ends it. */
public class MediaPlayerServiceTest extends AppTestBase {
    @Test
    public void radioPagePlayStreamsInTheForegroundAndStopEndsIt() throws Exception {
        // MediaInfo(3_600_000, 0) gives a duration of 3,600,000 ms, one hour, with no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://radio.example/weather-radio-live"),
                new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        MobileMetActivity main = launch();
        ((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.play).performClick();
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class,
                shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Play must move the service to the foreground under notification id 1, on the
        // media-player channel and titled Radio.
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        Notification playing = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("channel-baron-mediaPlayer", playing.getChannelId());
        assertEquals("Radio", shadowOf(playing).getContentTitle());

        main.findViewById(R.id.stop).performClick();
        // withIntent swaps in the intent Stop started, and start id 2 follows the first command's
        // 1.
        service.withIntent(shadowOf(main).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }
}
