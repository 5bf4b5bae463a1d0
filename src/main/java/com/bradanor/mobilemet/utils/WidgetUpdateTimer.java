/*
 * Refreshes the home-screen weather widgets on a timer: a repeating alarm (every 30 minutes, from
 * the widgets' first update until the last widget is removed) whose broadcast comes here, and is
 * passed on to WeatherWidget as an UPDATE_FOR_TIMER refresh of every widget. While the screen is
 * off a refresh is passed on only when the last one is at least 20 minutes old
 * (WeatherWidget.shouldUpdateIfScreenIsOff). The main screen also registers an instance for
 * ACTION_SCREEN_ON.
 */
package com.bradanor.mobilemet.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.bradanor.mobilemet.views.weather.WeatherWidget;
import com.sybemex.forecastsdk.utils.Logger;

import java.util.Date;

public class WidgetUpdateTimer extends BroadcastReceiver {
    private static final String LOG_TAG = "BaronWx:Widget";
    private static final int WIDGET_UPDATE_ALARM_CODE = 1002;
    private static final long WIDGET_UPDATE_INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;

    private static PendingIntent pendingIntent(Context context, int extraFlags) {
        int flags = extraFlags | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getBroadcast(context, WIDGET_UPDATE_ALARM_CODE, new Intent(context, WidgetUpdateTimer.class), flags);
    }

    public static boolean isAlarmSet(Context context) {
        return pendingIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
    }

    public static void setAlarm(Context context) {
        if (isAlarmSet(context)) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + WIDGET_UPDATE_INTERVAL,
                WIDGET_UPDATE_INTERVAL, pendingIntent(context, 0));
        Logger.iLog(LOG_TAG, "Widget alarm set", context);
    }

    public static void cancelAlarm(Context context) {
        PendingIntent pendingIntent = pendingIntent(context, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
            Logger.iLog(LOG_TAG, "Widget alarm canceled", context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isInteractive() && !WeatherWidget.shouldUpdateIfScreenIsOff()) {
            return;
        }
        WeatherWidget.setTimeSinceLastUpdate(new Date());
        Intent update = new Intent(context, WeatherWidget.class);
        update.setAction(WeatherWidget.UPDATE_FOR_TIMER);
        context.sendBroadcast(update);
    }
}
