/*
 * Home-screen widget provider that routes broadcasts to per-widget WeatherWidgetModel instances.
 * The add and update location actions set up a model for one widget id with a chained completion
 * handler, push a fresh RemoteViews of R.layout.widget and apply a background color saved in the
 * widgetConfig preferences. The timer, screen-on, job-service and refresh-click actions, like
 * onUpdate, fill pendingWidgetIds, and refreshNextWidget works through that queue one widget at a
 * time, starting the next update from the previous one's callback. onUpdate sets the update alarm,
 * and onDeleted cancels it once no widget of this provider remains.
 */
package com.bradanor.mobilemet.views.weather;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.utils.WidgetUpdateTimer;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeatherWidget extends AppWidgetProvider {
    /**
     * Action strings matched against the incoming intent in onReceive; a sender must use exactly
     * these values.
     */
    public static final String REFRESH_CLICKED = "weatherWidgetRefreshButtonClick";
    public static final String MAP_CLICKED = "weatherWidgetMapButtonClick";
    public static final String CONFIG_CLICKED = "weatherWidgetConfigButtonClick";
    public static final String BACKGROUND_COLOR_UPDATE = "WeatherWidgetUpdateBackgroundColor";

    /**
     * ADD_LOCATION and UPDATE_LOCATION carry widgetID, placeID, lat, lon and name extras, and the
     * last three constants share one batch-refresh branch.
     */
    public static final String ADD_LOCATION = "WeatherWidgetAddLocation";
    public static final String UPDATE_LOCATION = "WeatherWidgetUpdateLocation";
    public static final String UPDATE_FOR_TIMER = "WeatherWidgetUpdateForTimer";
    public static final String SCREEN_REFRESH = "weatherWidgetUpdateForScreenOn";
    public static final String JOB_SERVICE_UPDATE = "WeatherWidgetUpdateForJobService";


    /**
     * Static, so every instance shares it; while it is null, shouldUpdateIfScreenIsOff reports
     * that an update is due.
     */
    public static Date timeSinceLastUpdate;
    /**
     * Queue of widget ids waiting for a refresh, consumed from the front by refreshNextWidget;
     * each batch action clears it before refilling it.
     */
    private List<Integer> pendingWidgetIds = new ArrayList<Integer>();

    public static Date getTimeSinceLastUpdate() {
        return timeSinceLastUpdate;
    }

    public static void setTimeSinceLastUpdate(Date timeSinceLastUpdate) {
        WeatherWidget.timeSinceLastUpdate = timeSinceLastUpdate;
    }

    // An update is due when there was none yet or at least 20 minutes have passed since the last one.
    public static boolean shouldUpdateIfScreenIsOff() {
        Date lastUpdate = WeatherWidget.getTimeSinceLastUpdate();
        if (lastUpdate == null) return true;

        Date now = new Date();
        // Milliseconds divided by 1000.0 give seconds, and the cast truncates, so 1199.9 seconds
        // counts as 1199 and is not yet due.
        double difference = (now.getTime() - WeatherWidget.getTimeSinceLastUpdate().getTime())/1000.0;
        int differenceInSeconds = (int)difference;
        return (differenceInSeconds >= (1200)); //20 min
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Logger.iLog("BaronWx:Widget", "WeatherWidget onDeleted", context);
        // Each widget keeps its settings in a private preferences file named WeatherWidget_ plus
        // its id, for example WeatherWidget_42, and all of its entries are cleared.
        for (int appWidgetId : appWidgetIds) {
            SharedPreferences prefs = context.getSharedPreferences("WeatherWidget_" + appWidgetId, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
        }

        ComponentName thisWidget = new ComponentName(context, WeatherWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The alarm is cancelled only when this array is empty, so it keeps running while any
        // widget of this provider is still placed.
        int[] ids = manager.getAppWidgetIds(thisWidget);
        if (ids.length == 0) {
            // Stop Alarm
            WidgetUpdateTimer.cancelAlarm(context);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Logger.iLog("BaronWx:Widget", "WeatherWidget onDisabled", context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger.iLog("BaronWx:Widget", "WeatherWidget onEnabled", context);

        SybeMexApplication.getInstance();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted,
        // onEnabled and onDisabled; the custom actions below are checked afterwards.
        super.onReceive(context, intent);

        String intentAction = intent.getAction();
        Logger.dLog("BaronWx:Widget", "WeatherWidget onReceive() " + intent.getAction(), context);

        // A pending color is applied to the next widget that gets a location and is then removed,
        // so it is used once; 0 means no color is pending.
        SharedPreferences prefs = context.getSharedPreferences("widgetConfig", Activity.MODE_PRIVATE);
        int pendingColorToUpdate = prefs.getInt("widgetBackgroundColor", 0);

        if (intentAction.equals(ADD_LOCATION)) {
            Logger.dLog("BaronWx:Widget", "Location Added, onReceive() " + intent.getAction(), context);
            // A missing extra gives -1 for the id, 0.0 for lat and lon, and null for the strings.
            int appWidgetId = intent.getIntExtra("widgetID", -1);

            String placeId = intent.getStringExtra("placeID");
            Double lat = intent.getDoubleExtra("lat", 0.0);
            Double lon = intent.getDoubleExtra("lon", 0.0);
            String locationName = intent.getStringExtra("name");

            final WeatherWidgetModel model = new WeatherWidgetModel(context, appWidgetId);
            // AddLocationHandler runs updateWeather on success, and its own handler then runs
            // updateIntents, so the whole add chain runs inside callbacks.
            model.setupForLocation(placeId, lat, lon, locationName, context, new AddLocationHandler(this, model, context));
            final AppWidgetManager appWidgets = AppWidgetManager.getInstance(context.getApplicationContext());
            // A RemoteViews of the widget layout is pushed right after setupForLocation is called,
            // without waiting for its callback.
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
            appWidgets.updateAppWidget(appWidgetId, rv);
            if (pendingColorToUpdate != 0) {
                model.updateBackgroundColor(pendingColorToUpdate);
                // Removing the key stops the same color from being applied again to later widgets.
                prefs.edit().remove("widgetBackgroundColor").apply();
            }

        } else if (intentAction.equals(UPDATE_LOCATION)) {
            Logger.dLog("BaronWx:Widget", "Location Updated, onReceive() " + intent.getAction(), context);
            int appWidgetId = intent.getIntExtra("widgetID", -1);
            String placeId = intent.getStringExtra("placeID");
            Double lat = intent.getDoubleExtra("lat", 0.0);
            Double lon = intent.getDoubleExtra("lon", 0.0);
            String locationName = intent.getStringExtra("name");

            final WeatherWidgetModel model = new WeatherWidgetModel(context, appWidgetId);
            // UpdateLocationHandler ends in a handler that only logs, so this branch calls
            // updateIntents itself once the color step is done.
            model.setupForLocation(placeId, lat, lon, locationName, context, new UpdateLocationHandler(this, model, context));
            final AppWidgetManager appWidgets = AppWidgetManager.getInstance(context.getApplicationContext());
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
            appWidgets.updateAppWidget(appWidgetId, rv);

            if (pendingColorToUpdate != 0) {
                model.updateBackgroundColor(pendingColorToUpdate);
                prefs.edit().remove("widgetBackgroundColor").apply();
            }
            model.updateIntents(context, appWidgets);
        } else if (intentAction.equals(UPDATE_FOR_TIMER) || intentAction.equals(SCREEN_REFRESH) || intentAction.equals(JOB_SERVICE_UPDATE)) {
            // Every placed widget of this provider is queued for refresh, not just one id.
            ComponentName thisWidget = new ComponentName(context, WeatherWidget.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] allWidgetIds = manager.getAppWidgetIds(thisWidget);

            Logger.eLog("BaronWx:Widget", intentAction + " allWidgetIds size: " + allWidgetIds.length, context);
            // Clearing first drops ids left from a batch that had not finished, so each id is
            // queued once per batch.
            pendingWidgetIds.clear();
            for (int appWidgetId : allWidgetIds) {
                Logger.eLog("BaronWx:Widget", "Timer Refresh for " + appWidgetId, context);
                pendingWidgetIds.add(appWidgetId);
            }
            // Background refreshes pass false to setShowAllErrors, while the refresh click below
            // passes true.
            refreshNextWidget(context, false, manager);

        } else if (REFRESH_CLICKED.equals(intent.getAction())) {
            Logger.eLog("BaronWx:Widget", "Refresh Clicked", context);

            ComponentName thisWidget = new ComponentName(context, WeatherWidget.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] allWidgetIds = manager.getAppWidgetIds(thisWidget);

            pendingWidgetIds.clear();
            for (int appWidgetId : allWidgetIds) {
                Logger.eLog("BaronWx:Widget", "Timer Refresh for " + appWidgetId, context);
                pendingWidgetIds.add(appWidgetId);
            }
            boolean showAllErrors = true;
            refreshNextWidget(context, showAllErrors, manager);

        } else if (MAP_CLICKED.equals(intent.getAction())) {
            // The map and config actions only write a log here.
            Logger.eLog("BaronWx:Widget", "Map Clicked", context);
        } else if (CONFIG_CLICKED.equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra("widgetID", -1);
            Logger.eLog("BaronWx:Widget", "Config Clicked", context);
        } else if (BACKGROUND_COLOR_UPDATE.equals(intent.getAction())) {
        } else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

        }
    }


    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Logger.dLog("BaronWx:Widget", "WeatherWidget onUpdate", context);
        // The ids the system passes replace any queue left from before, and then the chain starts.
        pendingWidgetIds.clear();
        for (int i : appWidgetIds) {
            pendingWidgetIds.add(i);
        }

        refreshNextWidget(context, false, appWidgetManager);
        // The alarm is set on each onUpdate, and onDeleted cancels it after the last widget is
        // removed.
        WidgetUpdateTimer.setAlarm(context);
    }


    // Refreshes the queued widgets one after another, each after the previous update finished.
    private void refreshNextWidget(final Context context, final boolean showAllErrors, final AppWidgetManager appWidgetManager) {
        // An empty queue ends the chain, so a batch with no widgets does nothing.
        if (pendingWidgetIds.size() == 0) return;

        // Taking from the front keeps the queued order: ids [3, 7] refresh 3 first, then 7 from
        // 3's callback.
        int appWidgetId = pendingWidgetIds.remove(0);
        final WeatherWidgetModel model = new WeatherWidgetModel(context, appWidgetId);
        model.setShowAllErrors(showAllErrors);
        // Both outcomes continue with the next id, so one failing widget does not stop the rest;
        // the handler captures the context, flag and manager for later steps.
        model.updateWeather(context, new CompletionHandler() {
            @Override
            public void onFailure(Throwable throwable) {
                refreshNextWidget(context, showAllErrors, appWidgetManager);
            }

            @Override
            public void onSuccess() {
                refreshNextWidget(context, showAllErrors, appWidgetManager);
            }
        });
        // Called right after updateWeather returns, not from its callback.
        model.updateIntents(context, appWidgetManager);
    }

    public void dispose() {
    }


}
