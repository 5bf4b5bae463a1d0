/*
 * Drives the main screen's About and Share menu items and reads the chooser intents they start.
 * The support mail's subject and body are checked against the forecast SDK's subscription id and a
 * start-up log line, and the share text against the app's string resource.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.MailTo;
import android.os.Looper;
import android.view.View;

import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.sybemex.forecastsdk.controllers.BaronForecast;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The about menu's support e-mail carries the install's ids and the log; share mails the store link. */
public class SupportAndShareTest extends AppTestBase {
    @Test
    public void supportMailCarriesTheIdsAndTheLogAndShareMailsTheStoreLink() throws Exception {
        MobileMetActivity main = launch();
        // Waits until the SDK holds a subscription id, so the body check below has a non-null id
        // to look for.
        await(() -> BaronForecast.getInstance().getSubscriptionID() != null);

        shadowOf(main).clickMenuItem(R.id.about);
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> rows = new ArrayList<>();
        // The About dialog's rows are found by their visible text, so a changed Contact Support
        // label breaks this lookup.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(rows, "Contact Support", View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        // The chosen intent's mailto URI is parsed so that subject and body are compared as
        // decoded strings.
        MailTo mail = MailTo.parse(chosen(main).getData().toString());
        assertEquals("Weather App Service Request for Android", mail.getSubject());
        assertTrue(mail.getBody().contains("SAF-T-Net ID: " + BaronForecast.getInstance().getSubscriptionID()));
        assertTrue(mail.getBody().contains("I/Startup::App: loadOptions finished\n"));

        shadowOf(main).clickMenuItem(R.id.share);
        assertTrue(chosen(main).getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.shareAppText)));
    }

    /**
     * Takes the next started activity, checks it is a chooser and returns the intent it wraps;
     * each call consumes one started intent, so the two calls above read the support mail and then
     * the share intent, in that order.
     */
    private static Intent chosen(MobileMetActivity main) {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
