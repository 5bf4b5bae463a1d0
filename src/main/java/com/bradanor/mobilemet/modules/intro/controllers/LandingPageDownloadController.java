/*
 * Drives startup downloads in order. After a 1400 ms delay it waits for the weather image lookup
 * table, then requests dynamic UI, then product config, while secondary splash images download
 * alongside. Each download callback sets its flag and calls advanceDownloads again. That method
 * requests the next missing piece or, once UI and products are both ready, unregisters the
 * listeners and tells the delegate. Cancelling stops the poll and makes isDownloadsComplete report
 * true.
 */
package com.bradanor.mobilemet.modules.intro.controllers;

import android.os.Handler;

import com.bradanor.mobilemet.Controllers.ActivityController;
import com.bradanor.mobilemet.listeners.ProductDownloadListener;
import com.bradanor.mobilemet.listeners.SecondarySplashDownloadListener;
import com.bradanor.mobilemet.listeners.UIDownloadListener;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.utils.weather.WeatherImageLookupTable;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.utils.Logger;

public class LandingPageDownloadController implements ActivityController, UIDownloadListener, SecondarySplashDownloadListener, ProductDownloadListener {
    /**
     * Polls every 200 ms until the lookup table is loaded, then starts the download chain.
     */
    private class StartupPollTask implements Runnable {
        @Override
        public void run() {
            Logger.iLog("Startup:Download", "------ MainActivityLaunchTask run ------", ApplicationContextManager.getInstance().getAppContext());
            if (WeatherImageLookupTable.isLoaded()) {
                advanceDownloads();
            } else {
                handler.postDelayed(this, 200);
            }
        }
    }

    private boolean uiReady = false;
    private boolean secondarySplashReady = false;
    private boolean productsReady = false;
    /**
     * Once set, isDownloadsComplete is true and onResume no longer schedules the poll.
     */
    private boolean cancelled = false;
    private boolean delegateNotified = false;

    private final Runnable downloadTask = new StartupPollTask();

    private final Handler handler = new Handler();

    public LandingDownloadControllerListener delegate;

    public LandingPageDownloadController() {

    }

    public void cancelDownloads() {
        handler.removeCallbacks(downloadTask);
        cancelled = true;
        SybeMexApplication app = SybeMexApplication.getInstance();
        app.config.removeSecondarySplashDownloadListener(this);
        app.config.removeUIDownloadListener(this);
        app.config.removeProductDownloadListener(this);
    }

    public boolean isDownloadsComplete() {
        // The secondary splash is not required: this is true once UI and products are ready, or
        // after cancellation.
        return (uiReady && productsReady) || cancelled;
    }

    public boolean isSecondarySplashDownloaded() {
        return secondarySplashReady;
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(downloadTask);
    }

    @Override
    public void onResume() {
        // Pairs with the removeCallbacks in onPause and onStop, so the poll runs only while the
        // activity is resumed.
        if (!(uiReady && productsReady) && !cancelled) {
            handler.postDelayed(downloadTask, 1400);
        }
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(downloadTask);
    }

    @Override
    public void productsDownloaded() {
        productsReady = true;
        advanceDownloads();
    }

    @Override
    public void secondarySplashDownloaded() {
        secondarySplashReady = true;
        advanceDownloads();
    }

    @Override
    public void uiDownloaded() {
        uiReady = true;
        advanceDownloads();
    }

    /**
     * Each pass handles the secondary splash and the main chain separately. While the secondary
     * splash is missing, every pass re-registers and re-requests it. The main chain is strictly
     * UI, then products: uiDownloaded sets uiReady, its pass requests products, and the pass from
     * productsDownloaded reaches the final branch.
     */
    private void advanceDownloads() {
        if (cancelled) {
            return;
        }
        SybeMexApplication app = SybeMexApplication.getInstance();
        if (!secondarySplashReady) {
            Logger.iLog("Startup:Download", "------ Downloading SecondarySplash ------", app.getApplicationContext());
            app.config.addSecondarySplashDownloadListener(this);
            app.config.refreshSecondarySplashImages(app.getApplicationContext());
            app.config.initializeSecondarySplashZipFile(app.getApplicationContext());
        } else {
            app.config.removeSecondarySplashDownloadListener(this);
        }

        if (!uiReady) {
            Logger.iLog("Startup:Download", "------ Downloading UI ------", app.getApplicationContext());
            app.config.addUIDownloadListener(this);
            app.config.init(app.getApplicationContext());
            app.config.refreshDynamicUI(app.getApplicationContext());
        } else if (!productsReady) {
            Logger.iLog("Startup:Download", "------ Downloading Products ------", app.getApplicationContext());
            app.config.addProductDownloadListener(this);
            app.config.refreshProductConfig(app.getApplicationContext());
        } else {
            app.config.removeUIDownloadListener(this);
            app.config.removeProductDownloadListener(this);
            // The delegate may be unset; completion is then visible only through
            // isDownloadsComplete.
            if (delegate != null && !delegateNotified) {
                delegateNotified = true;
                delegate.downloadsComplete();
            }
        }
    }
}
