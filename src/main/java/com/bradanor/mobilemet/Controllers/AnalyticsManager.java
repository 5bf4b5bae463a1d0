/*
 * Sends the app's analytics events and page views to the three services the app carries: Flurry,
 * Firebase Analytics and App Center Analytics. The user's opt-out (settings pref
 * SybeMexOptOutOfAnalytics, switched from the about dialog) stops all three: nothing is logged
 * while it is set, and the services' own collection is turned off.
 */
package com.bradanor.mobilemet.Controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.microsoft.appcenter.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager {
    /** Flurry's API key for this app (a placeholder: the real key is not part of the source). */
    private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    private static final String OPT_OUT_KEY = "SybeMexOptOutOfAnalytics";

    private static AnalyticsManager instance;

    private Context context;
    private FirebaseAnalytics firebaseAnalytics;
    private boolean allowed = true;

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * Starts the Flurry agent; with the user opted out it is told not to sell or share data.
     */
    public static void initFlurry(SybeMexApplication application, boolean optOut) {
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .withDataSaleOptOut(optOut)
                .build(application, FLURRY_API_KEY);
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Reads the user's choice and brings the services in line with it.
     */
    public void setupAnalytics() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        allowed = !settings().getBoolean(OPT_OUT_KEY, false);
        applyAllowance();
    }

    /**
     * Switches analytics on or off and remembers the choice.
     */
    public void toggleAnalyticAllowance(boolean allowed) {
        this.allowed = allowed;
        settings().edit().putBoolean(OPT_OUT_KEY, !allowed).apply();
        applyAllowance();
    }

    public void logEvent(String eventId) {
        logEvent(eventId, (Bundle) null);
    }

    public void logEvent(String eventId, Bundle params) {
        if (!allowed) {
            return;
        }
        Map<String, String> values = new HashMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                values.put(key, value == null ? null : value.toString());
            }
        }
        FlurryAgent.logEvent(eventId, values);
        Analytics.trackEvent(eventId, values);
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(eventId, params);
        }
    }

    /**
     * @param params A Map of String parameters (or null).
     */
    @SuppressWarnings("unchecked")
    public void logEvent(String eventId, Object params) {
        Bundle bundle = null;
        if (params != null) {
            bundle = new Bundle();
            for (Map.Entry<String, String> entry : ((Map<String, String>) params).entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        logEvent(eventId, bundle);
    }

    /**
     * A page view, named after the class of the page shown.
     */
    public void logPageView(Object page) {
        logPageView(page, (Map<String, String>) null);
    }

    /**
     * A page view that tells apart the pages of one class, e.g. by the URL shown.
     */
    public void logPageView(Object page, String idSuffix) {
        Map<String, String> params = new HashMap<>();
        if (idSuffix != null) {
            params.put("id", idSuffix);
        }
        logPageView(page, params);
    }

    public void logPageView(Object page, Map<String, String> params) {
        String screenName = page.getClass().getSimpleName();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, page.getClass().getName());
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    private void applyAllowance() {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(allowed);
        }
        FlurryAgent.setDataSaleOptOut(!allowed);
        Analytics.setEnabled(allowed);
    }

    private SharedPreferences settings() {
        return context.getSharedPreferences(SybeMexApplication.SETTINGS_SP, Context.MODE_PRIVATE);
    }
}
