/*
 * Runs the forecast SDK's startup (StartupManager: load the managers, check the network, fetch
 * weather, register the device for alerts and bring its locations and subscriptions in line) for
 * the landing screen, once splash and downloads are done. When it completes, the feeds of the UI
 * config are refreshed in the background (FeedUpdater) and the delegate is told on the main
 * thread; without a network the delegate hears noInternetFoundOnStartup and a later beginStartup
 * tries again. Pausing or stopping the landing screen detaches it, so a completion that arrives
 * meanwhile is reported when it resumes; a landing screen that is finishing (a launch intent's)
 * never resumes, so it hears the completion at once.
 */
package com.bradanor.mobilemet.modules.intro.controllers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bradanor.mobilemet.Controllers.ActivityController;
import com.bradanor.mobilemet.models.FeedUpdater;
import com.sybemex.forecastsdk.controllers.StartupManager;
import com.sybemex.forecastsdk.controllers.StartupManagerDelegate;
import com.sybemex.forecastsdk.utils.Logger;

public class StartupController implements ActivityController, StartupManagerDelegate {
    private static final String TAG = "Startup:Controller";

    public StartupControllerListener delegate;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean startupComplete = false;
    private boolean reported = false;
    private boolean attached = true;

    public StartupController(Activity activity) {
        this.activity = activity;
    }

    public void beginStartup() {
        if (startupComplete) {
            report();
            return;
        }
        StartupManager manager = StartupManager.getInstance();
        manager.delegate = this;
        manager.beginStartup(activity);
    }

    public boolean isStartupComplete() {
        return startupComplete;
    }

    @Override
    public void onPause() {
        attached = false;
    }

    @Override
    public void onResume() {
        attached = true;
        if (startupComplete) {
            report();
        }
    }

    @Override
    public void onStop() {
        attached = false;
    }

    @Override
    public void startupComplete() {
        Logger.iLog(TAG, "Startup complete", activity.getApplicationContext());
        FeedUpdater.updateFeedsInBackground(activity);
        handler.post(new Runnable() {
            @Override
            public void run() {
                startupComplete = true;
                report();
            }
        });
    }

    @Override
    public void noInternetFound() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.noInternetFoundOnStartup();
                }
            }
        });
    }

    private void report() {
        if ((attached || activity.isFinishing()) && !reported && delegate != null) {
            reported = true;
            delegate.startupCompleted();
        }
    }

    @Override
    public void initComplete() {
    }

    @Override
    public void loadComplete() {
    }

    @Override
    public void checkInternetComplete() {
    }

    @Override
    public void weatherFetchComplete() {
    }

    @Override
    public void registerComplete() {
    }

    @Override
    public void fmComplete() {
    }

    @Override
    public void enableAlertsComplete() {
    }

    @Override
    public void fetchSubscriptionsComplete() {
    }

    @Override
    public void mergeLocationsComplete() {
    }

    @Override
    public void updateSubscriptionsComplete() {
    }

    @Override
    public void gpsStartComplete() {
    }

    @Override
    public void gpsQueryComplete() {
    }
}
