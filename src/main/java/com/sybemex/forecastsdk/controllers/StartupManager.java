/*
 * Runs SDK startup as two chained state machines. The base sequence initializes, loads managers,
 * checks connectivity and fetches weather. The registration sequence generates a device token,
 * registers and enables alerts, refreshes subscriptions and merges locations. Each step does its
 * work, often through an async callback, then calls nextStep or nextRegStep; these tell the
 * delegate which state just finished, advance the enum and dispatch the new state. Both sequences
 * live in one shared singleton, and registration is started from the connectivity check. The
 * delegate gets startupComplete only once both states are COMPLETE.
 */
package com.sybemex.forecastsdk.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.utils.Logger;

import java.util.Date;
import java.util.Timer;

import org.json.JSONObject;

public class StartupManager {
    private static final String TAG = "StartupMgr";
    /**
     * Current base step; it persists in the singleton, so a later beginStartup resumes from here
     * rather than from INITIALIZE.
     */
    private StartupState state;
    /**
     * Current registration step, advanced independently of state but read together with it by
     * presentUI.
     */
    private RegistrationState regState;
    private Context context;
    private Boolean skipAlerts;
    private Boolean skipWeatherFetch;
    private Activity activity;
    /**
     * Snapshot of whether both sequences are COMPLETE, recomputed only in beginStartup and
     * presentUI.
     */
    private Boolean startupIsComplete;
    private Timer timer;
    public  StartupManagerDelegate delegate;
    private static volatile StartupManager instance = null;
    private final long refreshTime = 2592000;   // up time in seconds (30 days)
    private final long fixSubsRefreshTime = 3600; // fix of subs id refresh time in seconds (one hour)
    /**
     * Re-entry guard for beginStartup; cleared when no network is found or when completion is
     * reported to the delegate.
     */
    private boolean executingStartup;
    /**
     * Set while a subscription fetch is in flight, so a second dispatch of FETCH_SUBSCRIPTIONS
     * returns without starting another request.
     */
    private boolean updatingSubs;

    /**
     * NUM_CASES is never assigned by moveToBaseNextStep, so state runs INITIALIZE through COMPLETE
     * and then stays at COMPLETE.
     */
    enum StartupState {
        INITIALIZE,
        LOAD,
        INTERNET,
        FETCH_WEATHER,
        COMPLETE,
        NUM_CASES
    }

    /**
     * Steps run in declaration order via moveToRegistrationNextStep; COMPLETE has no successor and
     * NUM_CASES is never assigned.
     */
    enum RegistrationState {
        WAITING_TO_REGISTER,
        GENERATE_FM,
        REGISTER_ALERTS,
        ENABLE_ALERTS,
        FETCH_SUBSCRIPTIONS,
        MERGE_LOCATIONS,
        COMPLETE,
        NUM_CASES
    }

    public StartupManager() {
        state = StartupState.INITIALIZE;
        regState = RegistrationState.WAITING_TO_REGISTER;
        skipAlerts = skipWeatherFetch = startupIsComplete = false;
        executingStartup = updatingSubs = false;
    }
    /**
     * Lazily creates the shared instance with double-checked locking; the volatile field makes the
     * constructed object visible to other threads before they skip the lock.
     */
    public static StartupManager getInstance() {

        if (instance == null) {
            synchronized (StartupManager.class) {
                if (instance == null)
                    instance = new StartupManager();
            }
        }
        return instance;
    }

    /**
     * Starts the base sequence from whatever state is stored; a second call returns at once while
     * a run is still marked as executing.
     */
    public void beginStartup(Activity act, Boolean skipAlert, Boolean skipWeatherFetch) {
        if (executingStartup)
            return;

        executingStartup = true;
        activity = act;
        context = act.getApplicationContext();
        this.skipAlerts = skipAlert;
        this.skipWeatherFetch = skipWeatherFetch;
        // Reflects the previous run, so a manager that already finished reports complete before
        // any step runs.
        startupIsComplete = state == StartupState.COMPLETE && regState == RegistrationState.COMPLETE;
        // On a first run this is INITIALIZE; if state is already COMPLETE it goes straight to
        // presentUI.
        executeBaseStep(state);
        // Registration is resumed here only once it has passed token generation; earlier
        // registration states are started from checkInternet instead.
        if (regState != RegistrationState.WAITING_TO_REGISTER && regState != RegistrationState.GENERATE_FM
                && regState != RegistrationState.COMPLETE)
            executeRegStep(regState);
    }
    public void beginStartup(Activity act) {
        beginStartup(act, false, false);
    }

    public void checkInternet() {

        // we can only continue with startup if there is an internet connection
        if (isNetworkAvailable()) {
            // Advancing first moves state to FETCH_WEATHER (or COMPLETE, if the weather fetch
            // finishes synchronously), which beginRegistration requires before it starts the
            // registration chain.
            nextStep();
            if (regState == RegistrationState.WAITING_TO_REGISTER)
                beginRegistration();
        } else {
            // state stays at INTERNET, so clearing the flag lets a later beginStartup retry from
            // the connectivity check.
            executingStartup = false;

            // if there is no internet, notify the delegate
            if (delegate != null)
                delegate.noInternetFound();
        }

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that an active network exists, not that a server is reachable;
        // ConnectivityManager returns null when there is no default network.
        return cm.getActiveNetworkInfo() != null;
    }

    /* startup managers */

    private void loadManagers() {

        Logger.iLog(TAG, "-- StartupManager: Load Managers", context);

        // These loads take no callback; only the favourite-location load below decides when the
        // step advances.
        ServerApi.getInstance().load();
        BSDeviceManager.getInstance().load();
        BSActiveLocationManager.getInstance().load();
        BSAlertSubscriptionManager.getInstance().load();
        // Both callbacks advance from LOAD to INTERNET, so the connectivity check runs whichever
        // way this load ends.
        BSFavLocManager.getInstance().load(new CompletionHandler() {
            @Override
            public void onSuccess() {
                nextStep();
            }

            @Override
            public void onFailure(Throwable error) {
                // a load failure doesn't stop startup
                nextStep();
            }
        });
    }
    /**
     * Advances from INITIALIZE to LOAD at once without doing other work.
     */
    private void initializeManagers(Context context) {
        nextStep();
    }
    private void mergeLocationsIfNeeded() {

        if (!ServerApi.getInstance().usingAlerts()) {
            Logger.iLog(TAG, "-- StartupManager:Fetch Subscriptions: Skipped", context);
            nextRegStep();
        }

        // A mismatch between saved and server location counts triggers a merge; otherwise
        // registration finishes directly.
        if (BSFavLocManager.getInstance().hasLocationCountMismatch()) {

            Logger.iLog(TAG, "-- StartupManager:Detected Mismatch in saved location count." , context);
            BSFavLocManager.getInstance().mergeLocationsFromServer(context, new CompletionHandler() {
                @Override
                public void onSuccess() {
                    Logger.iLog(TAG, "-- StartupManager:Merge Locations: Completed", context);
                    // Rewinding to INTERNET makes nextStep fire checkInternetComplete, move to
                    // FETCH_WEATHER and fetch weather again for the merged locations; nextRegStep
                    // then moves MERGE_LOCATIONS to COMPLETE and presents the UI.
                    state = StartupState.INTERNET;
                    nextStep();
                    nextRegStep();
                }

                @Override
                public void onFailure(Throwable error) {
                    Logger.iLog(TAG,"-- StartupManager:Merge Locations: Error",context);
                    // A merge failure still ends registration, leaving the local locations as they
                    // were.
                    nextRegStep();
                }
            });

        } else {
            // We have a 1:1 ratio of device to server
            nextRegStep();
        }
    }

    /* registration */

    private void enableAlerts() {
        // With alerts unused or skipped, this step passes straight on to FETCH_SUBSCRIPTIONS.
        if (!ServerApi.getInstance().usingAlerts() || skipAlerts) {
            Logger.iLog(TAG, "-- StartupManager:Enable Alerts: Skipped", context);
            nextRegStep();
            return;
        }

        // Activation is requested only when alerts are not already active on the server side.
        if (!ServerApi.getInstance().isAlertsActive()) {
            Logger.iLog(TAG, "-- StartupManager:Enable Alerts", context);
            ServerApi.getInstance().activate(new PostCompletionHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                    Logger.iLog(TAG, "-- StartupManager:Enable Alerts: Success ", context);
                    nextRegStep();
                }
                @Override
                public void onFailure(Throwable error) {
                    Logger.iLog(TAG,"-- StartupManager:Enable Alerts: Error",context);
                    nextRegStep();
                }
            });
        } else {
            nextRegStep();
        }
    }
    private void fetchSubscriptions() {

        if (!ServerApi.getInstance().usingAlerts()) {
            Logger.iLog(TAG, "-- StartupManager:Fetch Subscriptions: Skipped", context);
            nextRegStep();
        }

        // A fetch already in flight owns the next advance, so this call does nothing.
        if (updatingSubs)
            return;

        updatingSubs = true;

        SharedPreferences prefs = context.getSharedPreferences("com.sybemex.forecastsdk.forecast", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // Seconds since the epoch, matching the unit stored under lastUpdateSubscriptions and of
        // fixSubsRefreshTime.
        long currentDate = new Date().getTime() / 1000;
        long lastSubUpdate = prefs.getLong("lastUpdateSubscriptions", 0);

        // The server fetch is skipped only when subscriptions exist and were refreshed within the
        // last hour; for example, last update 1000 and now 4000 gives 3000 ≤ 3600, so it is
        // skipped. A stored 0 (never fetched) always forces a fetch, and abs() treats a clock set
        // backwards within the hour as recent.
        if (BSAlertSubscriptionManager.getInstance().countSubscriptions() != 0 &&
                lastSubUpdate != 0 &&
                Math.abs(currentDate - lastSubUpdate)  <= fixSubsRefreshTime) {
            updatingSubs = false;
            nextRegStep();
        } else {
            BSAlertSubscriptionManager.getInstance().loadSubscriptionsFromServer(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    Logger.iLog(TAG, "-- StartupManager:Fetch Subscriptions: Completed", context);
                    updatingSubs = false;
                    // The timestamp is written only on success, so after a failed fetch the next
                    // run tries the server again.
                    editor.putLong("lastUpdateSubscriptions", currentDate);
                    editor.commit();
                    nextRegStep();
                }

                @Override
                public void onFailure(Throwable error) {
                    Logger.iLog(TAG, "-- StartupManager:Fetch Subscriptions: Error", context);
                    updatingSubs = false;
                    nextRegStep();
                }
            });
        }
    }
    private void generateFM() {
        // Advancing on both outcomes means a token failure does not block alert registration.
        ServerApi.getInstance().generateDeviceToken(new CompletionHandler() {
            @Override
            public void onSuccess() {
                Logger.iLog(TAG, "-- StartupManager:Generate Token: Success", context);
                nextRegStep();
            }

            @Override
            public void onFailure(Throwable error) {
                Logger.iLog(TAG, "-- StartupManager:Generate Token: Error", context);
                nextRegStep();
            }
        });
    }
    private void updateSubscriptions() {
        if (!ServerApi.getInstance().usingAlerts()) {
            Logger.iLog(TAG, "-- StartupManager:Update Subscriptions: Skipped", context);
            nextRegStep();
        }
        nextRegStep();
    }
    private void registerForAlerts() {
        if (!ServerApi.getInstance().usingAlerts() || skipAlerts) {
            Logger.iLog(TAG, "-- StartupManager:Register for Alerts: Skipped", context);
            nextRegStep();
            return;
        }

        // An existing subscription ID means registration already happened, so the server call is
        // made only when none is stored.
        if (!ServerApi.getInstance().hasSubscriptionId()) {
            Logger.iLog(TAG, "-- StartupManager:Register for Alerts", context);
            ServerApi.getInstance().register(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    Logger.iLog(TAG,"-- StartupManager:Register for Alerts: Success", context);
                    nextRegStep();
                }

                @Override
                public void onFailure(Throwable error) {
                    Logger.iLog(TAG, "-- StartupManager:Register for Alerts: Error", context);
                    nextRegStep();
                }
            });
        } else {
            nextRegStep();
        }

    }

    /* Step Execution */

    private void executeBaseStep(StartupState s) {
        // Both sequences end in presentUI, so whichever reaches COMPLETE second is the one that
        // reports startup as complete.
        switch (s) {
            case INITIALIZE:
                initializeManagers(context);
                break;
            case LOAD:
                loadManagers();
                break;
            case INTERNET:
                checkInternet();
                break;
            case FETCH_WEATHER:
                fetchWeather();
                break;
            case COMPLETE:
                presentUI();
                break;
            default:
                break;

        }
    }
    private void executeRegStep(RegistrationState s) {

        switch (s) {
            case WAITING_TO_REGISTER:
                beginRegistration();
                break;
            case GENERATE_FM:
                generateFM();
                break;
            case REGISTER_ALERTS:
                registerForAlerts();
                break;
            case ENABLE_ALERTS:
                enableAlerts();
                break;
            case FETCH_SUBSCRIPTIONS:
                fetchSubscriptions();
                break;
            case MERGE_LOCATIONS:
                mergeLocationsIfNeeded();
                break;
            case COMPLETE:
                presentUI();
                break;
            default:
                break;
        }
    }
    private void beginRegistration() {
        // Forcing COMPLETE makes nextRegStep perform no transition and go straight to presentUI,
        // skipping every registration step.
        if (!ServerApi.getInstance().usingAlerts() || skipAlerts) {
            regState = RegistrationState.COMPLETE;
            nextRegStep();
        } else if (state == StartupState.FETCH_WEATHER || state == StartupState.COMPLETE) {
            nextRegStep();
        }
    }
    private void fetchWeather() {

        // Without velocity, or when skipped, the step moves from FETCH_WEATHER to COMPLETE
        // synchronously.
        if (!ServerApi.getInstance().usingVelocity() || skipWeatherFetch) {
            Logger.iLog(TAG,"fetchWeather using velocity = false",context);
            nextStep();
            return;
        }

        // Success and failure both advance to COMPLETE; a failed weather fetch does not hold up
        // startup.
        BSFavLocManager.getInstance().fetchWeatherForLocations(new CompletionHandler() {
            @Override
            public void onSuccess() {
                Logger.iLog(TAG,"fetchWeather success",context);
                nextStep();
            }
            @Override
            public void onFailure(Throwable error) {
                Logger.iLog(TAG,"fetchWeather failure",context);
                nextStep();
            }
        });
    }
    private void presentUI() {
        Logger.iLog(TAG,"presentUI",context);

        // Recomputed here because either sequence can arrive first; the first arrival sees the
        // other unfinished and reports nothing.
        startupIsComplete = (state == StartupState.COMPLETE && regState == RegistrationState.COMPLETE);
        if (delegate != null && startupIsComplete) {
            Logger.iLog(TAG,"presentUI delegate != null",context);
            delegate.startupComplete();
            // Cleared only once completion is reported, so beginStartup cannot start another run
            // before then.
            executingStartup = false;
        }
    }

    /* step movement */

    private void nextStep() {
        // Steps that finish synchronously recurse through nextStep, so several stages can run
        // inside a single call stack.
        moveToBaseNextStep();
        executeBaseStep(state);
    }
    private void nextRegStep() {
        moveToRegistrationNextStep();
        executeRegStep(regState);
    }
    private void moveToBaseNextStep() {

        // The notification names the state being left, fired before the advance; for example,
        // leaving LOAD calls loadComplete.
        notifyUpdate(state);

        switch (state) {
            case INITIALIZE:
                state = StartupState.LOAD;
                break;
            case LOAD:
                state = StartupState.INTERNET;
                break;
            case INTERNET:
                state = StartupState.FETCH_WEATHER;
                break;
            case FETCH_WEATHER:
                state = StartupState.COMPLETE;
                break;
            default:
                // there's no additional step to complete; don't move to next state
                break;
        }
    }
    private void moveToRegistrationNextStep() {

        // As with the base sequence, the state being left is reported; for example, leaving
        // GENERATE_FM calls fmComplete.
        notifyUpdate(regState);

        switch (regState) {
            case WAITING_TO_REGISTER:
                regState = RegistrationState.GENERATE_FM;
                break;
            case GENERATE_FM:
                regState = RegistrationState.REGISTER_ALERTS;
                break;
            case REGISTER_ALERTS:
                regState = RegistrationState.ENABLE_ALERTS;
                break;
            case ENABLE_ALERTS:
                regState = RegistrationState.FETCH_SUBSCRIPTIONS;
                break;
            case FETCH_SUBSCRIPTIONS:
                regState = RegistrationState.MERGE_LOCATIONS;
                break;
            case MERGE_LOCATIONS:
                regState = RegistrationState.COMPLETE;
                break;
            default:
                break;
        }
    }

    /* notify UI */

    private void notifyUpdate(RegistrationState s) {

        // WAITING_TO_REGISTER and COMPLETE have no case, so entering or re-entering them fires no
        // callback.
        switch (s) {
            case GENERATE_FM:
                if (delegate != null)
                    delegate.fmComplete();
                break;
            case REGISTER_ALERTS:
                if (delegate != null)
                    delegate.registerComplete();
                break;
            case ENABLE_ALERTS:
                if (delegate != null)
                    delegate.enableAlertsComplete();
                break;
            case FETCH_SUBSCRIPTIONS:
                if (delegate != null)
                    delegate.fetchSubscriptionsComplete();
                break;
            case MERGE_LOCATIONS:
                if (delegate != null)
                    delegate.mergeLocationsComplete();
                break;
            default:
                break;
        }
    }
    private void notifyUpdate(StartupState s) {
        // COMPLETE fires nothing here; startupComplete comes only from presentUI.
        switch (s) {
            case INITIALIZE:
                if (delegate != null)
                    delegate.initComplete();
                break;
            case LOAD:
                if (delegate != null)
                    delegate.loadComplete();
                break;
            case INTERNET:
                if (delegate != null)
                    delegate.checkInternetComplete();
                break;
            case FETCH_WEATHER:
                if (delegate != null)
                    delegate.weatherFetchComplete();
                break;
            default:
                break;
        }
    }

    /* setters/getters */

    public Boolean isStartupComplete() {
        // Returns the last computed snapshot, not a live check of the two states.
        return startupIsComplete;
    }

}
