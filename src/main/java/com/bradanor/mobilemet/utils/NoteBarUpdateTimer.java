/*
 * Schedules a repeating broadcast every ten minutes that refreshes current conditions for the
 * device location and then updates the temperature notification. setAlarm schedules the alarm if
 * absent, adds a GPS listener for one more update on the next location fix, and updates at once.
 * cancelAlarm stops the alarm and removes the notification. The alarm is detected by looking up
 * the same PendingIntent, with the same request code, target and flags, so all three methods must
 * build it identically.
 */
package com.bradanor.mobilemet.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.services.NotificationTempUpdater;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.controllers.GPSManagerListener;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class NoteBarUpdateTimer extends BroadcastReceiver {

    private static final String LOG_TAG = "BaronWx:NoteBarTemp!!";
    /**
     * Shared by every PendingIntent lookup here. Changing it in one place only would make
     * isAlarmSet miss the scheduled alarm.
     */
    private static final int NOTE_BAR_UPDATE_ALARM_CODE = 1001;
    // Update interval in minutes
    private static final int NOTE_BAR_UPDATE_INTERVAL = 10;

    /**
     * Each setAlarm call replaces this reference with a new listener. An earlier listener is
     * removed from GPSManager first, and cancelAlarm removes the current one.
     */
    private static GPSManagerListener locationListener;

    public static void cancelAlarm(final Context context) {
        if (isAlarmSet(context)) {
            final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTE_BAR_UPDATE_ALARM_CODE, new Intent(context, NoteBarUpdateTimer.class), flags);
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself is what makes isAlarmSet return false
            // afterwards. Cancelling only the alarm would leave the lookup succeeding.
            pendingIntent.cancel();
            if (locationListener != null) {
                GPSManager.getInstance().removeGPSListener(locationListener);
                locationListener = null;
            }

            Logger.iLog(LOG_TAG, "CANCELLING NOTE BAR", context);
            NotificationTempUpdater.updateNotificationTemp(context, false);
            Logger.iLog(LOG_TAG, "Alarm canceled", context);
        }
    }

    public static boolean isAlarmSet(final Context context) {
        final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE
                : 0;
        // FLAG_NO_CREATE returns null instead of creating, so a non-null result means a matching
        // PendingIntent already exists.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTE_BAR_UPDATE_ALARM_CODE,
                new Intent(context, NoteBarUpdateTimer.class), PendingIntent.FLAG_NO_CREATE | flags);
        return pendingIntent != null;
    }

    public static void setAlarm(final Context context) {
        Logger.iLog(LOG_TAG, "setAlarm", context);
        if (!isAlarmSet(context)) {
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE
                    : 0;
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTE_BAR_UPDATE_ALARM_CODE,
                    new Intent(context, NoteBarUpdateTimer.class), flags);
            final int millisecondsInOneMinute = 1000 * 60;
            // The first trigger is immediate, then every 10 × 60000 = 600000 ms. RTC does not wake
            // a sleeping device.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                    NOTE_BAR_UPDATE_INTERVAL * millisecondsInOneMinute, pendingIntent);
            Logger.iLog(LOG_TAG, "Alarm set", context);
        }

        // This runs even when the alarm was already set, so any earlier listener is removed
        // before a new one is added.
        if (locationListener != null) {
            GPSManager.getInstance().removeGPSListener(locationListener);
        }
        locationListener = new GPSManagerListener() {
            public void servicesStarted() {

            }

            public void servicesStopped() {
            }

            public void servicesAuthorized() {
            }

            public void servicesDenied() {
            }

            // Updates once on the next location fix, then unregisters itself. It is removed only
            // when an application context is available.
            public void locationUpdatedWith(final Location location) {
                final Context context = SybeMexApplication.getInstance().getApplicationContext();
                if (context != null) {
                    Logger.iLog(LOG_TAG, "locationUpdatedWith - UPDATING NOTE BAR", context);
                    NotificationTempUpdater.updateNotificationTemp(context, true);

                    GPSManager.getInstance().removeGPSListener(this);
                }
            }
        };

        GPSManager.getInstance().addGPSListener(locationListener);

        Logger.iLog(LOG_TAG, "UPDATING NOTE BAR", context);
        // Updates straight away from whatever conditions are already cached.
        NotificationTempUpdater.updateNotificationTemp(context, true);
    }

    @Override
    public void onReceive(final Context context, Intent arg1) {
        Logger.iLog(LOG_TAG, "Alarm intent received", context);

        // The device location must be loaded before it can be read below.
        if (!BSDeviceManager.getInstance().hasLoaded()) {
            BSDeviceManager.getInstance().load();
        }

        final BSWeatherLocationModel location = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        if (location != null) {

            List<BSWeatherLocationModel.BSWeatherType> selectedWeatherTypes = new ArrayList<>();
            selectedWeatherTypes.add(BSWeatherLocationModel.BSWeatherType.CURRENT_CONDITIONS);

            // Only current conditions are requested, since the notification needs nothing else.
            location.refreshWeatherData(selectedWeatherTypes, true, new CompletionHandler() {
                @Override
                public void onFailure(Throwable e) {
                    // On failure nothing is updated, and the notification keeps its previous
                    // temperature.
                    Logger.iLog(LOG_TAG, "update failed to refresh weather data", context);
                }

                @Override
                public void onSuccess() {

                    // If the PendingIntent is gone, setAlarm re-arms the alarm and updates the
                    // notification itself, so no separate update is needed on that branch.
                    if (!isAlarmSet(context)) {
                        Logger.iLog(LOG_TAG, "onReceive - Alarm Not Set", context);
                        setAlarm(context);
                    } else {
                        Logger.iLog(LOG_TAG, "UPDATING NOTE BAR", context);
                        NotificationTempUpdater.updateNotificationTemp(context, true);
                    }
                }
            });
        } else {
            Logger.iLog(LOG_TAG, "Alarm intent received, device == null", context);
        }
    }
}
