/*
 * Receives the app's push messages. A new registration token goes to the forecast SDK, which
 * registers it with the alerts server. A message (a weather alert, or a story the station pushes)
 * makes the SDK fetch the device's alert notices into its inbox store; then a notification is
 * posted whose tap opens the app on the pushed page: the message's "tab" (the alerts inbox when
 * it names none), with its "dataID" and "dataURL".
 */
package com.bradanor.mobilemet.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.intro.activities.LandingPageActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sybemex.forecastsdk.controllers.BSAlertStorageManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.utils.Logger;

import java.util.Map;

/**
 * The system calls onNewToken and onMessageReceived on a background thread, not the main thread.
 */
public class BSFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "BaronWx:Push";
    /**
     * Every notification is posted on this channel; on Android 8 and later it is created before
     * each post.
     */
    static final String CHANNEL_ID = "channel-baron-alerts";
    /**
     * One fixed id, so each new push replaces the previous notification instead of stacking beside
     * it.
     */
    static final int NOTIFICATION_ID = 200;

    @Override
    public void onNewToken(@NonNull String token) {
        Logger.iLog(TAG, "New push token", getApplicationContext());
        // Each token refresh is forwarded to the SDK; nothing is stored here.
        BaronForecast.getInstance().setDeviceToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        final Map<String, String> data = message.getData();
        String title = data.get("title");
        // In the data payload, the "message" key takes precedence over "body"; a notification
        // block's title and body, when present, then override both.
        String body = data.containsKey("message") ? data.get("message") : data.get("body");
        if (message.getNotification() != null) {
            if (message.getNotification().getTitle() != null) {
                title = message.getNotification().getTitle();
            }
            if (message.getNotification().getBody() != null) {
                body = message.getNotification().getBody();
            }
        }
        // Falls back to the app name and to empty text; e.g. a data-only message that carries only
        // "body" gets the app name as its title.
        final String notificationTitle = title != null ? title : getString(R.string.app_name);
        final String notificationText = body != null ? body : "";
        Logger.iLog(TAG, "Push received: " + notificationTitle, getApplicationContext());

        // Called before the fetch starts, so the application is told of the push even when
        // retrieving alerts fails.
        SybeMexApplication.getInstance().notifyPushNotificationHandler();

        // The notification is posted on both outcomes, so a failed fetch never drops the push; on
        // success the fetched inbox is saved first.
        BSAlertStorageManager.getInstance().retrieveAlerts(new CompletionHandlerWrapper(this, new CompletionHandler() {
            @Override
            public void onSuccess() {
                // Saved before notifying, so the inbox that the tap opens already holds the new
                // notice.
                BSAlertStorageManager.getInstance().save();
                showNotification(notificationTitle, notificationText, data);
            }

            @Override
            public void onFailure(Throwable error) {
                Logger.eLog(TAG, "Could not fetch the alert notices", error, getApplicationContext());
                showNotification(notificationTitle, notificationText, data);
            }
        }));
    }

    void showNotification(String title, String text, Map<String, String> data) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 (API 26); creating a channel that already exists
        // again leaves its importance unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name) + " alerts", NotificationManager.IMPORTANCE_HIGH));
        }

        String tab = data.get("tab");
        Intent open = new Intent(this, LandingPageActivity.class);
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP brings an
        // existing landing screen to the front instead of stacking another one.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Without a "tab" key, the tap opens the alerts inbox, named by the enum constant's
        // toString().
        open.putExtra("tab", tab != null ? tab : TabController.TabType.STD_ALERTS.toString());
        open.putExtra("dataID", data.get("dataID"));
        open.putExtra("dataURL", data.get("dataURL"));
        // These two flags are always set, so the landing screen can tell this launch from a normal
        // start.
        open.putExtra("openedFromPush", true);
        open.putExtra("deepLink", true);

        // With request code 0 and UPDATE_CURRENT, each new notification's pending intent replaces
        // the extras of the previous one.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The immutable flag exists from API 23; Android 12 and later require every
            // PendingIntent to state its mutability.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // BigTextStyle lets long alert text expand past one line, and auto-cancel removes the
        // notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, flags));
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
