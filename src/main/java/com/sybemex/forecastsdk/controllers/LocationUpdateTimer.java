/*
 * Schedules and handles a repeating ten-minute broadcast that restarts location tracking.
 * setAlarm, isAlarmSet and cancelAlarm each rebuild the same PendingIntent, with the same receiver
 * class, request code 2001 and immutability flag, so all three refer to one alarm. onReceive runs
 * on each firing and, when no subscription id is known, loads ServerApi state and starts GPS
 * updates.
 */
package com.sybemex.forecastsdk.controllers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sybemex.forecastsdk.utils.Logger;

public class LocationUpdateTimer extends BroadcastReceiver
{
    private static final String TAG = "BaronWx:LocationUpdateTimer";

    /**
     * Does nothing when isAlarmSet finds no matching PendingIntent. Otherwise it rebuilds the
     * identical PendingIntent so AlarmManager can match it and drop the schedule.
     */
    public static void cancelAlarm(Context context)
    {
        if (isAlarmSet(context)) {
            int pendingRequest = 2001;
            Intent intent = new Intent(context, LocationUpdateTimer.class);
            int pendingIntentFlags = 0;
            // FLAG_IMMUTABLE exists only from API 23. It is added the same way in all three
            // methods so each builds an identical PendingIntent for the same alarm.
            if(Build.VERSION.SDK_INT >= 23){

                pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent sender = PendingIntent.getBroadcast(context, pendingRequest, intent, pendingIntentFlags);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sender);
            sender.cancel();
            Logger.iLog(TAG, "Alarm canceled", context);
        }
    }

    public static boolean isAlarmSet(Context context)
    {
        int pendingRequest = 2001;
        Intent intent = new Intent(context, LocationUpdateTimer.class);
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating a PendingIntent, so
        // this call only checks whether one exists.
        int pendingIntentFlags = PendingIntent.FLAG_NO_CREATE;
        if(Build.VERSION.SDK_INT >= 23){

            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent alarmUp = PendingIntent.getBroadcast(context, pendingRequest, intent, pendingIntentFlags);

        return (alarmUp != null);
    }

    /**
     * Loads device state only once per process; later alarm firings skip the reload.
     */
    private void loadIfNeeded()
    {
        if (BSDeviceManager.getInstance().hasLoaded() == false) {
            BSDeviceManager.getInstance().load();
        }
    }

    public static void setAlarm(Context context)
    {
        // The guard keeps a repeat call from restarting the schedule and moving its first firing.
        if (!LocationUpdateTimer.isAlarmSet(context)) {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            int pendingRequest = 2001;
            Intent alarmIntent = new Intent(context, LocationUpdateTimer.class);
            int pendingIntentFlags = 0;
            if(Build.VERSION.SDK_INT >= 23){
                pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pendingRequest, alarmIntent, pendingIntentFlags);
            int interval = 1000 * 60 * 10; // 10 minutes
            // The first firing is immediate and later ones come every 600000 ms. RTC uses
            // wall-clock time and does not wake a sleeping device.
            manager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), interval, pendingIntent);
            Logger.iLog(TAG, "Location alarm set", context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.iLog(TAG, "Alarm intent received", context);
        loadIfNeeded();
        // Location updates are restarted only while no subscription id is set; once one exists, a
        // firing only ensures device state is loaded.
        if (ServerApi.getInstance().getSubscriptionId() == null) {
            ServerApi.getInstance().load();
            GPSManager.getInstance().startRequestedLocationUpdates(true);
        }
    }
}
