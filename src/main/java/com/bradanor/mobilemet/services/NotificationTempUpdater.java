/*
 * Shows, refreshes or removes an ongoing notification whose small icon is a drawable picturing the
 * current temperature of the device location. Called with isOn false, it cancels the notification.
 * Called with true, it reads the cached current conditions of the enabled device location and
 * rounds the temperature in the user's units. It then looks up a drawable named after that number
 * and posts only when one exists. Every post and cancel uses one notification ID, so each call
 * replaces or removes the previous notification.
 */
package com.bradanor.mobilemet.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.intro.activities.LandingPageActivity;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.utils.Logger;

public class NotificationTempUpdater {

    private static final String LOG_TAG = "BaronWx:NoteBarTemp!!";
    /**
     * One ID serves notify, cancel and the PendingIntent request code, so there is never more than
     * one temperature notification.
     */
    private static final int WEAK_TEMPB_NOTIFICATION_ID = 100;

    /**
     * With isOn true, a notification is posted only if temperature notifications are enabled, a
     * location exists, a temperature is known and a matching drawable exists. Any other outcome
     * returns without touching a notification already showing.
     */
    public static void updateNotificationTemp(final Context context, Boolean isOn) {
        // Below API 23 even a cancel request does nothing.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        Logger.iLog(LOG_TAG, "updateNotificationTemp", context);

        if (!isOn) {
            Logger.iLog(LOG_TAG, "updateNotificationTemp - isOn == false, returning", context);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.cancel(WEAK_TEMPB_NOTIFICATION_ID);
            return;
        }

        BSDeviceLocationModel location = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        final SybeMexApplication application = SybeMexApplication.getInstance();
        final boolean isTemperatureNotificationEnabled = application.isTemperatureNotificationEnabled();
        if (isTemperatureNotificationEnabled && location != null) {
            Logger.iLog(LOG_TAG, "updateNotificationTemp - location != null", context);

            // -1000 marks a missing temperature; no notification is shown then
            long temp = -1000;
            String cond = "";
            final Units temperatureUnits = BaronForecast.getInstance().getTemperatureUnits();
            if (location.getCondition() != null) {
                if (location.getCondition().temperature != null) {
                    // Math.round rounds halves up, so 72.5 gives 73 and -3.5 gives -3.
                    temp = Math.round(location.getCondition().temperature.getValue(temperatureUnits, temperatureUnits));
                }
                if (location.getCondition().weatherCodeText != null) {
                    cond = location.getCondition().weatherCodeText;
                }

                Logger.iLog(LOG_TAG, "Temp bar set to: " + temp + " with issue time of: " + location.getCondition().issueTime, context);
            } else {
                Logger.iLog(LOG_TAG, "temp set to 0º", context);
            }

            // Without a temperature, nothing is posted and any earlier notification keeps its old
            // value.
            if (temp != -1000) {
                // The drawable name encodes the sign with 'm': 72 gives "temp_72" and -5 gives
                // "temp_m5".
                StringBuilder notificationTempIdentifier = new StringBuilder("temp_");
                if (temp < 0) {
                    notificationTempIdentifier.append('m');
                }
                notificationTempIdentifier.append(Math.abs(temp));
                Resources resources = context.getResources();

                final int smallTempIcon = resources.getIdentifier(notificationTempIdentifier.toString(),
                        "drawable", context.getPackageName());

                // getIdentifier returns 0 when no such drawable exists, so a temperature outside
                // the bundled icons posts nothing.
                if (smallTempIcon != 0) {

                    Intent notificationIntent = new Intent(context, LandingPageActivity.class);
                    int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
                    // FLAG_UPDATE_CURRENT reuses the PendingIntent for this request code and
                    // refreshes its extras instead of making a second one.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, WEAK_TEMPB_NOTIFICATION_ID,
                            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | flags);

                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

                    // Spaces are stripped from the nickname, so "My Home" gives
                    // "MyHome_baron_weather_channel_tempbar". Each distinct nickname gets its own
                    // channel.
                    String channelId = (location.getNickName() + "_baron_weather_channel_tempbar").replaceAll(" ", "");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel(channelId, location.getNickName(), NotificationManager.IMPORTANCE_LOW);

                        notificationChannel.setShowBadge(false);
                        notificationChannel.setSound(null, null);

                        // A channel is created only when none with this ID exists yet.
                        if (notificationManager.getNotificationChannel(channelId) == null) {
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                    }

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                            .setSmallIcon(smallTempIcon)
                            .setContentTitle(location.getNickName())
                            .setContentText(context.getString(R.string.tempNotificationDesc, cond, temp))
                            .setContentIntent(contentIntent)
                            .setWhen(System.currentTimeMillis())
                            .setDefaults(Notification.DEFAULT_VIBRATE)
                            .setNumber(0)
                            .setSound(null);

                    Notification notification = builder.build();
                    // These flags make the notification ongoing and not clearable by the user, so
                    // only a call with isOn false removes it.
                    notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

                    notificationManager.notify(WEAK_TEMPB_NOTIFICATION_ID, notification);
                }
            }

        } else {
            // Both reasons are logged independently, since either or both can hold.
            if (!isTemperatureNotificationEnabled) {
                Logger.iLog(LOG_TAG, "updateNotificationTemp - noteBarTempMode == DISABLED", context);
            }
            if (location == null) {
                Logger.iLog(LOG_TAG, "updateNotificationTemp - location == null", context);
            }
        }
    }
}
