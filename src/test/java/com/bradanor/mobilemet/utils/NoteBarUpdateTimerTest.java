/*
 * Follows the notification-bar temperature from the first device fix, through the repeating alarm,
 * to cancellation, using the shadow alarm and notification managers. The notice has id 100, and
 * its alarm is the one whose pending intent carries request code 1001. Both tests poll because the
 * weather fetch and the posting happen after launch returns. The second test moves the device to a
 * place whose nearest station reports no temperature. It then checks that the earlier text
 * survives an alarm-driven refresh.
 */
package com.bradanor.mobilemet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.bradanor.mobilemet.AppTestBase;
import com.bradanor.mobilemet.R;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The device location's temperature in the notification bar, refreshed by a 10-minute alarm. */
public class NoteBarUpdateTimerTest extends AppTestBase {
    @Test
    public void theMainScreenPostsTheDeviceTemperatureAndTheAlarmRefreshesItUntilCancelled() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));

        launch();
        deviceFix(41.8781, -87.6298);
        ShadowAlarmManager.ScheduledAlarm[] noteBar = new ShadowAlarmManager.ScheduledAlarm[1];
        // The alarm is searched inside the poll because it may be scheduled after launch. The
        // one-element array lets the lambda hand the match out.
        await(() -> {
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                if (shadowOf(a.operation).getRequestCode() == 1001) noteBar[0] = a;
            }
            return noteBar[0] != null && shadowOf(notifications).getNotification(100) != null;
        });
        assertEquals(AlarmManager.RTC, noteBar[0].type);
        // 10 * 60 * 1000 = 600,000 ms, a ten-minute repeat on wall-clock RTC time.
        assertEquals(10 * 60 * 1000, noteBar[0].interval);

        // Clearing every notice first means that the notice seen next can only come from the fired
        // alarm.
        notifications.cancelAll();
        alarms.fireAlarm(noteBar[0]);
        await(() -> shadowOf(notifications).getNotification(100) != null);
        Notification shown = shadowOf(notifications).getNotification(100);
        BSDeviceLocationModel device = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        // The expected value is computed from the same condition the app reads, in the SDK's
        // temperature unit, then rounded; for example -3.6 becomes -4.
        long temp = Math.round(device.getCondition().temperature.getValue(BaronForecast.getInstance().getTemperatureUnits(), BaronForecast.getInstance().getTemperatureUnits()));
        // The small icon's resource name carries the temperature, with an 'm' for negatives: -4
        // maps to temp_m4 and 12 to temp_12.
        assertEquals((temp < 0 ? "temp_m" : "temp_") + Math.abs(temp), app().getResources().getResourceEntryName(shown.getSmallIcon().getResId()));
        assertEquals(app().getString(R.string.tempNotificationDesc, device.getCondition().weatherCodeText, temp), shadowOf(shown).getContentText());
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Setting the alarm just before cancelling shows that cancel also clears a freshly set
        // alarm: notice 100 is removed and no alarm with request code 1001 remains.
        NoteBarUpdateTimer.setAlarm(app());
        NoteBarUpdateTimer.cancelAlarm(app());
        assertNull(shadowOf(notifications).getNotification(100));
        assertTrue(alarms.getScheduledAlarms().stream().noneMatch(a -> shadowOf(a.operation).getRequestCode() == 1001));
        // The next fix after cancelling brings no notification back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // A fix that arrives after cancelling must not post notice 100 again.
        deviceFix(41.88, -87.63);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(100));
    }

    @Test
    public void aStationWithoutATemperatureLeavesTheLastTemperatureShown() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        launch();
        deviceFix(41.8781, -87.6298);
        await(() -> shadowOf(notifications).getNotification(100) != null);
        String shown = shadowOf(shadowOf(notifications).getNotification(100)).getContentText().toString();

        // A minute on, at Hilo: its airport, the only station within 100 miles, reports no temperature.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Clearing the log before each wait ensures the matched line comes from this step and not
        // an earlier update.
        ShadowLog.clear();
        deviceFix(19.7216, -155.0847);
        // Waits until the SDK has updated current weather for the new place. Only then is the
        // alarm fired, so the refresh sees the station with no temperature.
        await(() -> ShadowLog.getLogsForTag("BSForecastSDK:Weather").stream().anyMatch(l -> l.msg.startsWith("Updated Current Weather")));
        ShadowLog.clear();
        // findFirst().get() throws if no alarm with request code 1001 is scheduled.
        alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(a -> shadowOf(a.operation).getRequestCode() == 1001).findFirst().get());
        await(() -> ShadowLog.getLogsForTag("BaronWx:NoteBarTemp!!").stream().anyMatch(l -> l.msg.startsWith("Temp bar set to")));
        // The refresh logged that it set the bar, yet the text must equal the one shown before the
        // move.
        assertEquals(shown, shadowOf(shadowOf(notifications).getNotification(100)).getContentText().toString());
    }
}
