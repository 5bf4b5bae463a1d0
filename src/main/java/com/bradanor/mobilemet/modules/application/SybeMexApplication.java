/*
 * Bootstraps the app at process start: analytics, the map SDK, the forecast SDK, the preferences
 * database, the web API connector, tab settings and config. It holds app-wide state that other
 * code reaches through the static getInstance, which is set in onCreate. startWebApi builds the
 * connector with an auth store that reads keys from prefsDatabase each time it is asked.
 * resetAccessKey regenerates those keys under a lock and pushes them to the connector and the
 * forecast SDK. The temperature-notification mode is cached in a field and persisted in the
 * "settings" preferences.
 */
package com.bradanor.mobilemet.modules.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.util.Pair;

import androidx.multidex.MultiDexApplication;

import com.bradanor.android.AndroidBaronWebConnector;
import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.models.TempNotificationStatus;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.utils.NetworkMonitoringUtil;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.bradanor.mobilemet.utils.database.MyPrefsDatabase;
import com.bradanor.mobilemet.utils.weather.WeatherImageLookupTable;
import com.bradanor.webapi.BaronWebConnector;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mapbox.mapboxsdk.Mapbox;

public class SybeMexApplication extends MultiDexApplication {
    /**
     * Written in onCreate with the same value as the analytics opt-out flag.
     */
    public static final String SETTINGS_GAD_RDP_FLAG = "gad_rdp";
    public static final String SETTINGS_GMAP_BUG_FIX_APPLIED_FLAG = "google_map_bug_fix_applied";
    public static final String SETTINGS_SP = "settings";
    /**
     * A key inside the SETTINGS_SP preferences file under which the notification mode int is
     * stored.
     */
    public static final String SETTINGS_TEMPERATURE_NOTIFICATION_SP = "noteBarPreferences";
    /**
     * Null until onCreate runs, so getInstance returns null before that.
     */
    private static SybeMexApplication instance = null;

    public boolean startingFromPush = false;
    public boolean startingFromWidget = false;
    private boolean deviceInfoSent = false;
    private BaronWebConnector baronWebConnector;
    public SybeMexConfig config;
    private boolean checkForUpdates = true;
    /**
     * Only read and written while holding accessKeyLock. It makes a reset that overlaps one in
     * progress return without acting.
     */
    private boolean resettingAccessKey = false;
    /**
     * Defaults to ENABLED (0) until onCreate loads the persisted value.
     */
    private int noteBarTempMode = TempNotificationStatus.ENABLED;
    private MyPrefsDatabase prefsDatabase;
    private final Util.ProgressBarManager progressBarManager = new Util.ProgressBarManager();
    public NetworkMonitoringUtil mNetworkMonitoringUtil;
    private final OnPushNotificationHandler pushNotificationHandler = null;
    public TabController tabController;
    public void continueLoading()
    {

    }
    /**
     * Serializes resetAccessKey so only one thread compares and regenerates the stored keys at a
     * time.
     */
    private final Object accessKeyLock = new Object();

    public interface OnPushNotificationHandler {
        void onPushNotification();
    }

    public enum UpdateRequestSource {
        SERVICE,
        LANDING_PAGE,
        TABHOST,
        UGC,
        MAPVIEW
    }

    /**
     * tabController exists before onCreate, which later calls its load method.
     */
    public SybeMexApplication() {
        this.tabController = new TabController();
    }

    /**
     * Requires baronWebConnector to be set, so it runs only after startWebApi has built the
     * connector. It pairs the app key resource with the connector's current access key secret.
     */
    private void applyForecastKeys()
    {
        String appKey = getString(R.string.privateAccessKey);
        String accessKey = baronWebConnector.getPrivateAccessKeySecret();

        // Setup BaronForecast Keys
        BaronForecast fc = BaronForecast.getInstance();
        fc.setForecastKeys(appKey, accessKey);
    }

    public static SybeMexApplication getInstance() {
        return instance;
    }

    public void deviceInfoSent() {
        this.deviceInfoSent = true;
    }

    public BaronWebConnector getBaronWebConnector() {
        return this.baronWebConnector;
    }

    public boolean getCheckForUpdates() {
        return this.checkForUpdates;
    }

    public Location getDeviceLocation() {
        return BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
    }

    public int getNoteBarTempMode() {
        return this.noteBarTempMode;
    }

    public MyPrefsDatabase getPrefsDatabase() {
        return this.prefsDatabase;
    }

    public Util.ProgressBarManager getProgressBarManager() {
        return this.progressBarManager;
    }

    /**
     * Any unit setting other than Metric returns false.
     */
    public boolean getUseMetric() {
        return BaronForecast.getInstance().getUnits() == BaronForecast.BSForecastUnits.Metric;
    }

    public boolean isDeviceInfoSent() {
        return this.deviceInfoSent;
    }

    public boolean isTemperatureNotificationEnabled() {
        return this.noteBarTempMode == TempNotificationStatus.ENABLED;
    }

    /**
     * Looks up this process's name by pid and takes the text after ':'. For example, "app:bg"
     * gives "bg" and is treated as background, so config stays unset. A name with no colon, or a
     * pid not found in the list, leaves the suffix empty, which counts as foreground and creates
     * config.
     */
    public void loadConfig() {
        String mainProcessNamesuffix = "bg";
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName;
                break;
            }
        }

        String processNameSuffix = "";
        int delimIndex = processName.indexOf(':');
        if (delimIndex != -1)
        {
            processNameSuffix = processName.substring(delimIndex+1);
        }

        boolean isInBackground = processNameSuffix.equals(mainProcessNamesuffix);
        Logger.iLog("Startup::App", String.format("App created (%s)", (isInBackground ? "background" : "foreground")), getApplicationContext());

        if (!isInBackground)
        {
            config = new SybeMexConfig();
        }

        Logger.iLog("Startup::App", "loadConfig finished", getApplicationContext());
    }

    /**
     * Returns false when no handler is set. Otherwise it calls the handler and returns true.
     */
    public boolean notifyPushNotificationHandler() {
        if (this.pushNotificationHandler == null) {
            return false;
        }
        this.pushNotificationHandler.onPushNotification();
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Mapbox.getInstance(this, "YOUR_MAPBOX_ACCESS_TOKEN");

        Logger.iLog("Startup::App", "Initializing SybeMexApplication", getApplicationContext());

        SharedPreferences s = getSharedPreferences(SETTINGS_SP, MODE_PRIVATE);
        // The opt-out preference is read before any analytics setup so that both analytics paths
        // start with collection in the right state.
        boolean analyticsOptOut = s.getBoolean("SybeMexOptOutOfAnalytics", false);

        AnalyticsManager.initFlurry(this, analyticsOptOut);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setAnalyticsCollectionEnabled(!analyticsOptOut);

        SharedPreferences.Editor editor = s.edit();
        // The stored flag mirrors the analytics opt-out value.
        editor.putBoolean(SETTINGS_GAD_RDP_FLAG, analyticsOptOut);
        editor.apply();

        // Must be set before the getInstance().startWebApi() call below, which would otherwise
        // dereference null.
        instance = this;
        ApplicationContextManager.getInstance().setContext(this);
        AnalyticsManager.getInstance().setContext(this);
        AnalyticsManager.getInstance().setupAnalytics();

        WeatherImageLookupTable.load(getResources(), getPackageName());

        // Must exist before startWebApi, because the auth store built there reads prefsDatabase.
        this.prefsDatabase = new MyPrefsDatabase(this);

        // The forecast singleton is initialized before startWebApi, whose applyForecastKeys call
        // sets keys on this same instance.
        BaronForecast fc = BaronForecast.getInstance();
        fc.initialize(getApplicationContext());
        fc.setAppKey(getString(R.string.baronKeystoreKey));
        fc.setAlertSharedSecret(getString(R.string.baronKeystoreOpenSecret));
        fc.appName = getApplicationContext().getString(R.string.app_name);

        getInstance().startWebApi();

        tabController.load(this);
        prefsDatabase.getOptions();
        // Falls back to ENABLED when no mode has been saved yet.
        this.noteBarTempMode = getSharedPreferences(SETTINGS_SP, MODE_PRIVATE).getInt(SETTINGS_TEMPERATURE_NOTIFICATION_SP, TempNotificationStatus.ENABLED);

        Logger.iLog("Startup::App", "loadOptions finished", getApplicationContext());

        loadConfig();

        // Created last, once the rest of startup has finished.
        mNetworkMonitoringUtil = new NetworkMonitoringUtil(getApplicationContext());
    }

    /**
     * Acts only when keyToReset matches the stored access key. For example, if two callers both
     * report key A, the first regenerates it to B. The second then enters the lock, sees B ≠ A and
     * returns, so one stale key causes only one regeneration.
     */
    public void resetAccessKey(String keyToReset)
    {
        final String keystoreKey = getString(R.string.baronKeystoreKey);
        final String hostName = getString(R.string.hostName);

        synchronized (accessKeyLock) {
            Pair<String, String> currentAuthKeys = getPrefsDatabase().getAuth(hostName, keystoreKey);
            final String accessKey = currentAuthKeys.first;

            if(!keyToReset.equals(accessKey)){
                return;
            }

            if(resettingAccessKey)
                return;

            resettingAccessKey = true;
            getPrefsDatabase().generateNewAuthKeys(keystoreKey, hostName);

            final Pair<String,String> newAuthKeys = getPrefsDatabase().getAuth(hostName, keystoreKey);

            if (baronWebConnector != null) {
                final String keystoreKeyFINAL = getString(R.string.baronKeystoreKey);
                final String hostNameFINAL = getString(R.string.hostName);

                // Replaces the connector's store with one that reads the freshly generated keys
                // from prefsDatabase on each call and logs them.
                BaronWebConnector.AuthStore store = () -> {
                    Pair<String, String> authKeys = prefsDatabase.getAuth(hostNameFINAL, keystoreKeyFINAL);
                    if (authKeys != null) {
                        Logger.eLog("Startup::App", "refreshWebApiForNewAuthKeys: ACCESS KEY UPDATED: " + authKeys.first, getApplicationContext());
                        return new BaronWebConnector.Auth(authKeys.first, authKeys.second);
                    } else {
                        return null;
                    }
                };
                baronWebConnector.setAuthStore(store);
            }

            Logger.eLog("Startup::App", "resetAccessKey: ACCESS KEY UPDATED: " + accessKey + " to " + newAuthKeys.first, getApplicationContext());
            // With alerts active, the new keys are sent asynchronously and the callbacks only log
            // the outcome. Otherwise the keys are set directly.
            if(BaronForecast.getInstance().isBaronAlertsActive()){

                // register with notifications library
                BaronForecast.getInstance()
                        .updateAccessKeys(newAuthKeys.first, newAuthKeys.second, new CompletionHandler() {
                            @Override
                            public void onFailure(Throwable error) {
                                Logger.eLog("Startup::App", "Failed at updating notifications lib access keys", SybeMexApplication.this.getApplicationContext());
                            }

                            @Override
                            public void onSuccess() {
                                Logger.eLog("Startup::App", "Succeded at updating notifications lib access keys", SybeMexApplication.this.getApplicationContext());
                            }
                        });
            }
            else
            {
                BaronForecast.getInstance().setAlertKeys(newAuthKeys.first, newAuthKeys.second);
            }
            // Re-reads the connector's secret so the forecast keys match the regenerated ones.
            applyForecastKeys();

            resettingAccessKey = false;
        }
    }

    public void saveOptions() {
        this.tabController.save(this);
    }

    public void setCheckForUpdates(boolean update) {
        this.checkForUpdates = update;
    }

    /**
     * The in-memory mode is updated first. commit then writes the preference synchronously before
     * returning.
     */
    public void setNoteBarTempMode(int tempNotificationStatus) {
        this.noteBarTempMode = tempNotificationStatus;
        SharedPreferences.Editor editor = getSharedPreferences(SETTINGS_SP, MODE_PRIVATE).edit();
        editor.putInt(SETTINGS_TEMPERATURE_NOTIFICATION_SP, tempNotificationStatus);
        editor.commit();
    }

    /**
     * Starts client taking values from resources file.
     */
    public void startWebApi() {

        // Keys, secrets and every host name are taken from string resources.
        final String keystoreKey = getString(R.string.baronKeystoreKey);
        final String keystoreOpenSecret = getString(R.string.baronKeystoreOpenSecret);
        final String hostName = getString(R.string.hostName);
        String alertsHostName = getString(R.string.alertsHostName);
        String mobileHostName = getString(R.string.mobileHostName);
        String keystoreHostName = getString(R.string.keystoreHostName);
        String ugcHostName = getString(R.string.ugcHostName);
        String appKey = getString(R.string.privateAccessKey);

        // setup user agent
        String appName = getString(R.string.app_name);
        // The result has the form "AppName/1.0 Android/13 Maker/Model", with the version name
        // taken from the installed package.
        StringBuilder userAgent = new StringBuilder();
        userAgent.append(appName);
        userAgent.append("/");
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            userAgent.append(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Used when the package manager cannot find this app's own package info.
            userAgent.append("Unknown");
        }
        userAgent.append(" Android/").append(Build.VERSION.RELEASE).append(" ");
        userAgent.append(Build.MANUFACTURER).append("/").append(Build.MODEL);

        // The keys are read at call time, so keys regenerated later are picked up. It returns null
        // when none are stored.
        BaronWebConnector.AuthStore store = () -> {
            Pair<String, String> auth = prefsDatabase.getAuth(hostName, keystoreKey);
            if (auth != null) {
                return new BaronWebConnector.Auth(auth.first, auth.second);
            } else {
                return null;
            }
        };

        baronWebConnector = new AndroidBaronWebConnector(store, hostName, alertsHostName,
                mobileHostName, keystoreHostName, ugcHostName, keystoreKey, keystoreOpenSecret,
                userAgent.toString(), appKey);

        // Runs after the connector is assigned, since applyForecastKeys reads its secret.
        applyForecastKeys();
    }

    public void disableCurrentTemps() {
        setNoteBarTempMode(TempNotificationStatus.DISABLED);
    }

    /**
     * true stores ENABLED (0) and false stores DISABLED (1), both persisted through
     * setNoteBarTempMode.
     */
    public void wasTemperatureNotificationEnabled(boolean enabled) {
        setNoteBarTempMode(enabled ? TempNotificationStatus.ENABLED : TempNotificationStatus.DISABLED);
    }

    /**
     * Reads the persisted preference directly instead of the cached field, so it works from any
     * Context even when no instance exists.
     */
    public static boolean isTemperatureNotificationEnabled(Context context) {
        return context.getSharedPreferences(SETTINGS_SP, MODE_PRIVATE).getInt(SETTINGS_TEMPERATURE_NOTIFICATION_SP, TempNotificationStatus.ENABLED) == TempNotificationStatus.ENABLED;
    }
}
