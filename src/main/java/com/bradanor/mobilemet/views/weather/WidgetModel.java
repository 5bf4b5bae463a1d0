/*
 * Holds the state and helpers shared by weather widgets: each instance is tied to one widget ID
 * and keeps that widget's location, place name, place ID and RemoteViews. The constructor restores
 * the location from a per-widget SharedPreferences file whose "values" record is written by
 * saveLocationForWidgetID as fields joined by ";;". setupForLocation builds a new location, saves
 * it, and saves it again and refreshes the weather once the location's timezone arrives. The
 * pending-intent builders wire the refresh, configure and map buttons, and notifyWidgetOfUpdate
 * pushes remoteViews to AppWidgetManager. An empty or null place ID marks a widget that follows
 * the device location.
 */
package com.bradanor.mobilemet.views.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.activities.WidgetConfigActivity;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.intro.activities.LandingPageActivity;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSCoreLocationModel;
import com.sybemex.forecastsdk.models.BSCoreLocationModelListener;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.android.gms.maps.model.LatLng;

import java.util.TimeZone;

/**
 * Shared resources & functions between weather widgets.
 */
public abstract class WidgetModel {
    protected static final String TAG = "BaronWx:Widget";
    /**
     * This -1 is overwritten by the constructor before any other use.
     */
    protected int widgetID = -1;
    protected BSWeatherLocationModel location;
    /**
     * Stored as the fourth field of the saved record and shown as the location's name.
     */
    protected String placeName;
    /**
     * A null or empty value marks a device-location widget; it is saved as an empty first field.
     */
    protected String placeID;
    protected boolean isCurrentLocation = false;
    /**
     * Created at the end of the constructor. Subclasses write to it and publish their changes with
     * notifyWidgetOfUpdate.
     */
    protected RemoteViews remoteViews;

    WidgetModel(Context context, int widgetID) {
        this.widgetID = widgetID;

        //Get our stored widget location
        SharedPreferences widgetIDSharedPreferences = context.getSharedPreferences("WeatherWidget_" + this.widgetID, Context.MODE_PRIVATE);

        if (widgetIDSharedPreferences != null) {
            String preferenceString = widgetIDSharedPreferences.getString("values", "");

            if (preferenceString.length() > 0) {
                // The record format is placeID;;lat;;lon;;name with an optional ;;tzID, e.g.
                // ";;40.0;;-105.0;;Home;;America/Denver" for a device location. The leading empty
                // field is kept, but split drops trailing empty strings, so an empty name with no
                // timezone yields three fields and is rejected.
                String[] fields = preferenceString.split(";;");

                // Only four or five fields are accepted. Any other count is logged and location
                // stays null.
                if (fields.length < 4 || fields.length > 5) {
                    Logger.eLog(TAG, "Loading location - ERROR", context);
                } else {
                    String loadedPlaceID = null;
                    double loadedLatitude = 0;
                    double loadedLongitude = 0;
                    String tzIdentifier = null;
                    boolean loaded;

                    // A coordinate that fails to parse sets loaded to false, so location stays
                    // null and the subclass treats the widget as unconfigured.
                    try {
                        Logger.eLog(TAG, "Loaded - " + preferenceString, context);
                        loadedPlaceID = fields[0];
                        loadedLatitude = Double.parseDouble(fields[1]);
                        loadedLongitude = Double.parseDouble(fields[2]);
                        Logger.eLog(TAG, "Values are - " + loadedLatitude + "," + loadedLongitude, context);
                        placeName = fields[3];

                        if (fields.length == 5) {
                            tzIdentifier = fields[4];
                        }
                        loaded = true;
                    } catch (Exception e) {
                        Logger.eLog(TAG, "Loading location - ERROR", context);
                        loaded = false;
                    }

                    if (loaded) {
                        // The timezone comes from the fifth field, or is null when the record has
                        // only four fields.
                        BSWeatherLocationModel loadedLocation = new BSWeatherLocationModel(loadedLatitude, loadedLongitude, null, null, tzIdentifier);

                        //If it's a device location, replace the saved coordinates with the current device fix
                        if (loadedPlaceID == null || loadedPlaceID.length() == 0) {
                            Location validAndUserEnabledDeviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
                            if (validAndUserEnabledDeviceLocation != null) {
                                double actualCurrentCoordLatitude = validAndUserEnabledDeviceLocation.getLatitude();
                                double actualCurrentCoordLongitude = validAndUserEnabledDeviceLocation.getLongitude();
                                if (actualCurrentCoordLatitude != loadedLocation.getLatitude() || actualCurrentCoordLongitude != loadedLocation.getLongitude()) {
                                    loadedLocation.setCoordinate(new LatLng(actualCurrentCoordLatitude,actualCurrentCoordLongitude));
                                }
                            }
                        }

                        loadedLocation.setActualName(placeName);

                        location = loadedLocation;
                        placeID = loadedPlaceID;
                        isCurrentLocation = placeID == null || placeID.isEmpty();

                        Logger.eLog(TAG, "Location Loaded for widgetID " + this.widgetID, context);
                    }
                }
            }
        }

        // remoteViews is created even when loading fails, so subclass constructors can always
        // write to it.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
    }

    /**
     * Opens the configuration activity with this widget's current place ID, name and, when known,
     * its coordinates and country, so that widget can be edited.
     */
    protected PendingIntent getPendingConfigIntent(Context context, int appWidgetId) {
        android.content.Intent configIntent = new android.content.Intent(context, WidgetConfigActivity.class);

        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        configIntent.putExtra("isUpdate", true);
        configIntent.putExtra("updatePlaceID", placeID);
        configIntent.putExtra("widgetID", appWidgetId);
        configIntent.putExtra("name", placeName);

        if (location != null) {
            configIntent.putExtra("widgetLocationLatitude", location.getLatitude());
            configIntent.putExtra("widgetLocationLongitude", location.getLongitude());
            configIntent.putExtra("widgetIsCurrentLocation", isCurrentLocation);
            configIntent.putExtra("country", location.getCountry());
        }

        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Every widget uses request code 0, so the data URI built from the full intent, extras
        // included, is what keeps each widget's PendingIntent distinct. PendingIntent matching
        // compares data but ignores extras.
        configIntent.setData(Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME)));//Set the data so it's unique among pending intents

        int pendingIntentFlags = 0;

        // Only FLAG_IMMUTABLE is set, and only on M and later. Without FLAG_UPDATE_CURRENT,
        // uniqueness rests on the data URI above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE;
        }

        return PendingIntent.getActivity(context, 0, configIntent, pendingIntentFlags);
    }

    /**
     * Opens the landing page on the STD_MAP tab, passing the widget's coordinates when a location
     * is set.
     */
    protected PendingIntent getPendingRadarIndent(Context context, int appWidgetId) {
        Intent launchIntent = new Intent(context, LandingPageActivity.class);


        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        launchIntent.putExtra("tab", TabController.TabType.STD_MAP.toString());
        launchIntent.putExtra("launchedFromWidget", true);

        if (location != null) {
            launchIntent.putExtra("widgetLocationLatitude", location.getLatitude());
            launchIntent.putExtra("widgetLocationLongitude", location.getLongitude());
            launchIntent.putExtra("widgetIsCurrentLocation", isCurrentLocation);
        }

        launchIntent.setData(Uri.parse(launchIntent.toUri(Intent.URI_INTENT_SCHEME)));//Set the data so it's unique among pending intents

        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent with the
        // current ones.
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlags = pendingIntentFlags | PendingIntent.FLAG_IMMUTABLE;
        }

        return PendingIntent.getActivity(context, 0, launchIntent, pendingIntentFlags);
    }

    /**
     * Broadcasts the given action back to WeatherWidget. There is no data URI, so the request code
     * appWidgetId keeps each widget's PendingIntent separate, and FLAG_UPDATE_CURRENT refreshes
     * its extras.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action, int appWidgetId) {
        Intent widgetSelfIntent = new Intent(context, WeatherWidget.class);
        widgetSelfIntent.setAction(action);
        widgetSelfIntent.putExtra("widgetID", appWidgetId);

        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlags = pendingIntentFlags | PendingIntent.FLAG_IMMUTABLE;
        }

        return PendingIntent.getBroadcast(context, appWidgetId, widgetSelfIntent, pendingIntentFlags);
    }

    abstract public void updateWeather(Context context,CompletionHandler handler);

    /**
     * Checks only that a "values" key exists, not that it parses, so a malformed record still
     * reports true.
     */
    public boolean hasLocation(Context context) {
        SharedPreferences widgetIDSharedPreferences = context.getSharedPreferences("WeatherWidget_" + widgetID, Context.MODE_PRIVATE);
        return widgetIDSharedPreferences != null && widgetIDSharedPreferences.contains("values");
    }

    protected void notifyWidgetOfUpdate(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(widgetID, remoteViews);
    }

    /**
     * Writes the record in the format the constructor parses, adding the timezone field only once
     * it is known. The place ID and name come from this instance's fields, not from the passed
     * location, and apply stores the record without blocking. A null location writes nothing.
     */
    protected void saveLocationForWidgetID(Context context, int widgetID, BSWeatherLocationModel location) {
        if (location == null) return;

        String string;
        TimeZone timeZone = location.getTimezone();

        if (timeZone != null) {
            string = (placeID == null ? "" : placeID) + ";;" + location.getLatitude() + ";;" + location.getLongitude() + ";;" + placeName + ";;" + timeZone.getID();
        } else {
            string = (placeID == null ? "" : placeID) + ";;" + location.getLatitude() + ";;" + location.getLongitude() + ";;" + placeName;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("WeatherWidget_" +
                widgetID, Context.MODE_PRIVATE).edit();

        editor.putString("values", string);
        editor.apply();
    }

    /**
     * Replaces this widget's location with a new model built from the given values. The handler's
     * onSuccess runs synchronously once the record is saved, before any weather has been fetched.
     */
    public void setupForLocation(String placeID, double latitude, double longitude, String placeName, Context context, CompletionHandler handler) {
        Logger.eLog(TAG, "Setting Location for " + latitude+ "," + longitude + " for widget ID " + widgetID, context);

        this.placeID = placeID;
        this.placeName = placeName;
        //If the placeID is blank, it's a device location, otherwise it's a saved location.
        this.isCurrentLocation = placeID == null || placeID.isEmpty();

        location = new BSWeatherLocationModel(latitude, longitude);

        LatLng coordinate = new LatLng(latitude, longitude);

        // A device-location widget starts location updates and prefers the device location over
        // the passed coordinates when one is available.
        if (isCurrentLocation) {//For locations that were the user's current location create the location ping
            GPSManager.getInstance().startRequestedLocationUpdates(true);
            BSCoreLocationModel deviceLocation = BSDeviceManager.getInstance().getDeviceLocation(true, false, false);
            if (deviceLocation != null) {
                coordinate = deviceLocation.getCoordinate();
            }
        }

        location.setCoordinate(coordinate);
        location.setActualName(this.placeName);

        final BSWeatherLocationModel locationModel = location;

        // Only the timezone callback acts: it saves the record again so the fifth field is
        // included, then refreshes the weather with a handler that ignores the result.
        locationModel.addCoreLocationListener(new BSCoreLocationModelListener() {
            @Override
            public void locationChanged() { }

            @Override
            public void locationNameChanged() { }

            @Override
            public void didUpdateTimezone() {
                saveLocationForWidgetID(context, widgetID, locationModel);//Update the saved timezone & name data

                updateWeather(context, new CompletionHandler() {
                    @Override
                    public void onSuccess() { }

                    @Override
                    public void onFailure(Throwable e) { }
                });
            }
        });

        // The first save usually has no timezone yet, so it writes the four-field form.
        saveLocationForWidgetID(context, widgetID, locationModel);
        handler.onSuccess();

        Logger.eLog(TAG,"Created and saved new location for widget ID " + widgetID, context);
    }

    /**
     * Attaches the refresh, configure and map actions to their buttons and pushes them. These
     * intents capture the location held at call time.
     */
    public void updateIntents(Context context, AppWidgetManager appWidgetManager) {
        Logger.eLog(TAG, "Updating intents for widget ID " + widgetID, context);
        remoteViews.setOnClickPendingIntent(R.id.refresh_button, getPendingSelfIntent(context, WeatherWidget.REFRESH_CLICKED, widgetID));
        remoteViews.setOnClickPendingIntent(R.id.config_button, getPendingConfigIntent(context, widgetID));
        remoteViews.setOnClickPendingIntent(R.id.map_button, getPendingRadarIndent(context, widgetID));

        notifyWidgetOfUpdate(context);
    }

    /**
     * Only device-location widgets with a valid, user-enabled fix are moved; in every other case
     * the coordinates stay as they are. location must be non-null when isCurrentLocation is true.
     */
    protected void updateLocationIfDevice() {
        if (isCurrentLocation) {
            BSCoreLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();

            if (deviceLocation != null) {
                LatLng actualCurrentCoordinate = deviceLocation.getCoordinate();
                location.setCoordinate(actualCurrentCoordinate);
            }
        }
    }
}
