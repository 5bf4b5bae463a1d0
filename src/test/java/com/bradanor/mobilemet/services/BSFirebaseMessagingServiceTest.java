/*
 * Feeds a data-only remote message straight into the messaging service's onMessageReceived and
 * follows it through the notification manager into the app. The notice may be posted
 * asynchronously, so the test polls before reading it. Its content intent is then unwrapped from
 * the pending intent and launched to check that it lands on the alerts page.
 */
package com.bradanor.mobilemet.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bradanor.mobilemet.AppTestBase;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.fragments.AlertInboxFragment;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.modules.intro.activities.LandingPageActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Push: an alert push becomes a notification that starts the app on the alerts page. */
public class BSFirebaseMessagingServiceTest extends AppTestBase {
    @Test
    public void anAlertPushPostsANotificationThatOpensTheAlerts() throws Exception {
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        Robolectric.setupService(BSFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("alerts@push")
                .addData("title", "Tornado Warning").addData("message", "Take shelter now").build());
        // Polls instead of reading once, because the notice may be posted after onMessageReceived
        // returns.
        await(() -> shadowOf(notifications).getNotification(BSFirebaseMessagingService.NOTIFICATION_ID) != null);

        Notification shown = shadowOf(notifications).getNotification(BSFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals("Tornado Warning", shadowOf(shown).getContentTitle().toString());
        assertEquals("Take shelter now", shadowOf(shown).getContentText().toString());
        // getSavedIntent reads back the intent inside the pending intent without sending it, so
        // its target and its 'tab' extra can be asserted directly.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LandingPageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("STD_ALERTS", open.getStringExtra("tab"));

        // tapped, the notice starts the app on the alerts page
        MobileMetActivity main = launch(open);
        // Polled rather than checked once, since the alerts fragment may replace the view frame's
        // content after launch returns.
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.view_frame) instanceof AlertInboxFragment);
    }
}
