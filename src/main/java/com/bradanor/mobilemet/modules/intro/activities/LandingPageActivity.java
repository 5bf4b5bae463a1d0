/*
 * Holds app launch until three controllers agree: splash display, startup downloads and the
 * startup controller's own work. Each controller calls back into advanceStartup. It checks all
 * three flags, begins startup once splash and downloads are done, and launches MobileMetActivity
 * once startup completes. Launch intents from onNewIntent or onResume are inspected first, and a
 * valid "tab" extra cancels splash and downloads and builds mainIntent with tab, cookie and
 * deep-link extras. Lifecycle events go to all three controllers, and the resumed and launched
 * flags keep the launch path from running twice.
 */
package com.bradanor.mobilemet.modules.intro.activities;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.modules.intro.controllers.LandingDownloadControllerListener;
import com.bradanor.mobilemet.modules.intro.controllers.LandingPageDownloadController;
import com.bradanor.mobilemet.modules.intro.controllers.SplashScreenController;
import com.bradanor.mobilemet.modules.intro.controllers.SplashScreenControllerListener;
import com.bradanor.mobilemet.modules.intro.controllers.StartupController;
import com.bradanor.mobilemet.modules.intro.controllers.StartupControllerListener;
import com.bradanor.mobilemet.views.NoInternetActivity;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.android.gms.maps.model.LatLng;

/**
 * Every controller callback funnels into advanceStartup, so the order in which they finish does
 * not matter.
 */
public class LandingPageActivity extends AppCompatActivity implements LandingDownloadControllerListener, SplashScreenControllerListener, StartupControllerListener {

    /**
     * Set before handleLaunchIntent runs in onResume and onNewIntent. While it is true,
     * onNewIntent ignores new intents. startMainActivity clears it when the network check fails,
     * so a later intent is handled again.
     */
    private boolean resumed = false;
    /**
     * Guards startMainActivity so MobileMetActivity is started and this activity finished at most
     * once, even when several callbacks reach advanceStartup after startup completes.
     */
    private boolean launched = false;
    private LandingPageDownloadController downloadController;
    private SplashScreenController splashController;
    private StartupController startupController;
    /**
     * Intent delivered through onNewIntent; handleLaunchIntent reads it in preference to
     * getIntent().
     */
    private Intent pendingIntent = null;
    /**
     * The intent that startMainActivity launches. onCreate sets a plain one, and
     * handleLaunchIntent replaces it with one carrying tab extras.
     */
    private Intent mainIntent = null;

    /**
     * Treats a null active NetworkInfo as offline and opens NoInternetActivity. This method does
     * not finish the current activity; it only reports false.
     */
    private boolean checkNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean connected = connectivityManager.getActiveNetworkInfo() != null;
        if (!connected) {
            // networkInfo is null when no network is available
            Intent noNetwork = new Intent(this, NoInternetActivity.class);
            startActivity(noNetwork);
            return false;
        }
        return true;
    }

    private void handlePopupRequest() {
        // A missing extra yields 0, which means no popup; any other value goes to the tab
        // controller.
        int requestedPopupMessage = this.getIntent().getIntExtra("requestedPopupMessage", 0);
        if (requestedPopupMessage != 0) {
            SybeMexApplication.getInstance().tabController.requestPopupMessage(requestedPopupMessage);
        }
    }

    private void startMainActivity() {
        // Checked before the launched flag, so an offline attempt leaves launched false and a
        // later call can still launch.
        if (!checkNetwork()) {
            Logger.iLog("LandingPage", "------ checkNetwork false ------", getApplicationContext());
            resumed = false;
            return;
        }
        if (launched) {
            return;
        }
        launched = true;
        Logger.iLog("LandingPage", "------ Startup Complete ------", getApplicationContext());
        // continueLoading runs before the main activity starts. finish plus
        // overridePendingTransition(0, 0) swaps the screens without an animation.
        SybeMexApplication.getInstance().continueLoading();
        startActivity(mainIntent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Returns true only when the intent's "tab" extra names a TabType, and in that case this
     * activity finishes. Otherwise callers go on with normal startup.
     */
    private boolean handleLaunchIntent() {
        Intent commandIntent = pendingIntent;
        if (commandIntent == null) {
            commandIntent = getIntent();
        }

        String tabName = commandIntent.getStringExtra("tab");
        if (tabName != null) {
            TabController.TabType targetTab = null;
            try {
                targetTab = TabController.TabType.valueOf(tabName);
            } catch (IllegalArgumentException e) {
            }
            if (targetTab != null) {
                int tabSwitchCookie = commandIntent.getIntExtra("tabSwitchCookie", 0);
                String dataId = commandIntent.getStringExtra("dataID");
                String dataUrl = commandIntent.getStringExtra("dataURL");
                Boolean deepLink = commandIntent.getBooleanExtra("deepLink", false);
                Boolean fromWidget = commandIntent.getBooleanExtra("launchedFromWidget", false);
                Boolean fromPush = commandIntent.getBooleanExtra("openedFromPush", false);

                Logger.eLog("BaronWx:Widget", "Launching........... ", getApplicationContext());

                if (fromPush) {
                    SybeMexApplication.getInstance().startingFromPush = true;
                }

                // A widget launch skips splash and downloads. Cancelling both makes
                // didShowSplashScreen and isDownloadsComplete report true, so advanceStartup can
                // begin startup straight away.
                if (fromWidget) {
                    downloadController.cancelDownloads();
                    splashController.cancelSplashDisplay();

                    SybeMexApplication.getInstance().startingFromWidget = true;

                    // Missing extras default to 0.0, and the fallback branch treats a zero on
                    // either axis as no location. For example, 34.7 with 0.0 logs "No location
                    // specified".
                    double widgetLatitude = commandIntent.getDoubleExtra("widgetLocationLatitude", 0.0);
                    double widgetLongitude = commandIntent.getDoubleExtra("widgetLocationLongitude", 0.0);

                    Boolean isUsingCurrentLocation = commandIntent.getBooleanExtra("widgetIsCurrentLocation", false);
                    // When the widget asks for current location and GPS is available, the device
                    // location takes precedence over the stored coordinates. If there is no valid,
                    // user-enabled device location, no alert location is set.
                    if (isUsingCurrentLocation && GPSManager.getInstance().hasGPS()) {
                        BSDeviceLocationModel currentLocationCoordinate = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
                        if (currentLocationCoordinate != null) {
                            LatLng[] coordinates = {currentLocationCoordinate.getCoordinate()};

                            BaronForecast.getInstance().setAlertLocations(coordinates);

                            Logger.eLog("BaronWx:Widget", new StringBuilder("Launching from widget. ")
                                    .append(currentLocationCoordinate.getLatitude()).append(",")
                                    .append(currentLocationCoordinate.getLongitude()).toString(), getApplicationContext());


                        }
                    } else if (widgetLatitude != 0 && widgetLongitude != 0) {
                        LatLng[] coordinates = {new LatLng(widgetLatitude, widgetLongitude)};

                        BaronForecast.getInstance().setAlertLocations(coordinates);

                        Logger.eLog("BaronWx:Widget", "Launching from widget. " + widgetLatitude + "," + widgetLongitude, getApplicationContext());
                    } else {
                        Logger.eLog("BaronWx:Widget", "Launching from widget. No location specified.", getApplicationContext());
                    }


                    // The widget intent carries only the tab and the cookie, not dataID, dataURL
                    // or deepLink.
                    mainIntent = new Intent(this, MobileMetActivity.class);
                    mainIntent.putExtra("tab", targetTab.toString());
                    mainIntent.putExtra("tabSwitchCookie", tabSwitchCookie);

                    SybeMexApplication.getInstance().tabController.clearRequestedTab();
                    advanceStartup();
                } else if (!resumed) {
                    // When requestTab returns false, splash and downloads are cancelled and
                    // MobileMetActivity is launched directly. When it returns true, nothing more
                    // is started here before finishing.
                    if (!SybeMexApplication.getInstance().tabController.requestTab(targetTab)) {
                        downloadController.cancelDownloads();
                        splashController.cancelSplashDisplay();

                        mainIntent = new Intent(this, MobileMetActivity.class);
                        mainIntent.putExtra("tab", targetTab.toString());
                        mainIntent.putExtra("deepLink", deepLink);
                        mainIntent.putExtra("tabSwitchCookie", tabSwitchCookie);

                        startMainActivity();
                    }
                } else {
                    // This branch is taken when resumed is true, which both callers set before
                    // calling. Unlike the widget path it forwards dataID and dataURL, then leaves
                    // the launch to advanceStartup.
                    downloadController.cancelDownloads();
                    splashController.cancelSplashDisplay();

                    mainIntent = new Intent(this, MobileMetActivity.class);
                    mainIntent.putExtra("tab", targetTab.toString());
                    mainIntent.putExtra("dataID", dataId);
                    mainIntent.putExtra("dataURL", dataUrl);
                    mainIntent.putExtra("deepLink", deepLink);
                    mainIntent.putExtra("tabSwitchCookie", tabSwitchCookie);

                    SybeMexApplication.getInstance().tabController.clearRequestedTab();
                    advanceStartup();
                }
                // Every recognised tab ends here, so a true result always means this activity is
                // finishing.
                finish();
                return true;
            }
        }

        return false;
    }

    @Override
    public void downloadsComplete() {
        advanceStartup();
    }

    @Override
    public void noInternetFoundOnStartup() {
        // Only opens NoInternetActivity while still offline; it does not advance startup.
        checkNetwork();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing_page);

        ImageView splashImage = findViewById(R.id.splashScreenImage);

        // Each controller reports back through its delegate. The splash controller restores its
        // flags from savedInstanceState and starts its timer inside its constructor.
        downloadController = new LandingPageDownloadController();
        downloadController.delegate = this;

        splashController = new SplashScreenController(savedInstanceState, this, splashImage);
        splashController.delegate = this;

        startupController = new StartupController(this);
        startupController.delegate = this;

        mainIntent = new Intent(getApplicationContext(), MobileMetActivity.class);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored before the resumed check, so even an ignored intent is the one that
        // handleLaunchIntent and handlePopupRequest read later.
        pendingIntent = intent;
        setIntent(intent);
        if (resumed) {
            return;
        }
        resumed = true;

        if (handleLaunchIntent()) {
            return;
        }
        handlePopupRequest();
        // If the tab host is already running there is nothing to start up, so this screen just
        // closes.
        if (SybeMexApplication.getInstance().tabController.isTabHostRunning()) {
            finish();
        } else {
            advanceStartup();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.iLog("Startup:LandingPage", "------ onPause ------", getApplicationContext());
        // Pausing removes the pending download poll; the splash controller's onPause is empty.
        downloadController.onPause();
        splashController.onPause();
        startupController.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Permission results go to GPSManager so it can act on the grant.
        GPSManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming reposts the download poll unless downloads are complete or cancelled.
        downloadController.onResume();
        splashController.onResume();
        startupController.onResume();

        resumed = true;

        if (handleLaunchIntent()) {
            return;
        }

        handlePopupRequest();
        Intent intent = getIntent();
        // Close this activity when the running app has brought it to the front.
        if (SybeMexApplication.getInstance().tabController.isTabHostRunning() &&
                (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            // advanceStartup only acts once its conditions hold, so an early call simply returns
            // and a later callback retries.
            advanceStartup();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the splash controller keeps state across recreation.
        splashController.saveInstance(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.iLog("Startup:LandingPage", "------ onStop ------", getApplicationContext());
        downloadController.onStop();
        splashController.onStop();
        startupController.onStop();
    }

    @Override
    public void splashScreensDisplayed() {
        advanceStartup();
    }

    @Override
    public void startupCompleted() {
        advanceStartup();
    }

    /**
     * There are three outcomes. If startup is already complete, the main activity launches. If the
     * splash has shown and downloads are complete, startup begins. Anything else returns and waits
     * for the next callback. Because startTimer sets splashShown at construction, a
     * downloadsComplete arriving before the 1400 ms splash task runs still begins startup.
     */
    private void advanceStartup() {
        boolean splashShown = splashController.didShowSplashScreen();
        boolean downloadsComplete = downloadController.isDownloadsComplete();
        boolean startupComplete = startupController.isStartupComplete();

        if (!splashShown || !downloadsComplete || startupComplete) {
            if (startupController.isStartupComplete()) {
                startMainActivity();
            }
            return;
        }

        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise, so beginStartup always runs on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startupController.beginStartup();
            }
        });
    }
}
