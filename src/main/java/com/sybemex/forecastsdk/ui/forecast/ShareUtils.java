/*
 * Shares a location's forecast as plain text through the system share sheet: the subject names the
 * location and the text is the location's own plain-text summary of today's forecast.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.app.Activity;
import android.content.Intent;

import com.sybemex.forecastsdk.models.BSLocationModel;

public class ShareUtils {

    public static void shareForecast(Activity activity, BSLocationModel location) {
        if (activity == null || location == null) return;

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Today's Forecast for " + location.getNickName());
        sendIntent.putExtra(Intent.EXTRA_TEXT, location.generateEmailForecast());
        activity.startActivity(Intent.createChooser(sendIntent, "Share via"));
    }
}
