/*
 * The periodic job the main screen schedules (any network, kept across reboots) so that the
 * home-screen weather widgets are refreshed even while the app is not running: each run asks
 * WeatherWidget to refresh every widget (JOB_SERVICE_UPDATE).
 */
package com.bradanor.mobilemet.utils;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.bradanor.mobilemet.views.weather.WeatherWidget;

public class WeatherWidgetJobService extends JobService {
    public static final int JOB_ID = 1003;

    @Override
    public boolean onStartJob(JobParameters params) {
        Intent update = new Intent(this, WeatherWidget.class);
        update.setAction(WeatherWidget.JOB_SERVICE_UPDATE);
        sendBroadcast(update);
        // The widgets refresh themselves; nothing is left running for this job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
