/*
 * Keeps one app-wide model of the device's own GPS location, saves it in shared preferences and
 * passes changes to registered listeners. GPSManager pushes each fix into locationUpdatedWith.
 * That method seeds or moves the model, starts geocoding and weather refreshes, registers or
 * updates the location on the server depending on how far it moved, and then notifies listeners.
 * load must finish before save writes anything, because save is ignored until loaded is set. The
 * GPSManager service callbacks become enabled or disabled events, and the getters filter the model
 * by valid coordinates, server registration and the user-enabled flag.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSCoreLocationModel;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.utils.Logger;
import com.sybemex.forecastsdk.utils.Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BSDeviceManager implements GPSManagerListener {
    private static final String TAG = "BaronForecast:DeviceMgr";
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile BSDeviceManager instance = null;

    /**
     * These act as re-entrancy guards: load and save return early while already running. save also
     * refuses to run until loaded is true, so defaults never overwrite stored data before it has
     * been read.
     */
    private Boolean loading = false;
    private Boolean saving = false;
    private Boolean loaded = false;

    /**
     * This wrapper is what gets stored under the preferences key. Its deviceLocation field already
     * holds the model as a JSON string, so the stored value is JSON nested inside a JSON string.
     */
    private static class DeviceSaveDataObject implements Serializable {
        public String deviceLocation;
    }

    private final ArrayList<BSDeviceManagerListener> locationListeners = new ArrayList<>();

    /**
     * Created in the constructor with zero coordinates so callers get a model before any fix or
     * load; load and setDeviceLocation replace it.
     */
    private BSDeviceLocationModel deviceLocation = null;

    private BSDeviceManager() {
        super();
        if (deviceLocation == null) {
            deviceLocation = new BSDeviceLocationModel(0d, 0d);
            deviceLocation.setNickName("Current Location");
            deviceLocation.setUserEnabled(true);
        }
        // Registering here means every GPSManager fix and service event reaches this instance from
        // the first getInstance call on.
        GPSManager.getInstance().addGPSListener(this);
    }

    public static BSDeviceManager getInstance() {
        if (instance == null) {
            synchronized (BSDeviceManager.class) {
                if (instance == null) {
                    instance = new BSDeviceManager();
                }
            }
        }

        return instance;
    }

    private void notifyDeviceLocationListeners(double changeDistance) {
        if (deviceLocation == null) {
            return;
        }

        // The loop runs over a copy so listeners can add or remove themselves inside the callback
        // without changing the list being walked.
        List<BSDeviceManagerListener> listeners = new ArrayList<>(locationListeners);

        int length = listeners.size();

        for (int i = 0; i < length; i++) {
            if (i < listeners.size()) {
                BSDeviceManagerListener listener = listeners.get(i);
                listener.currentLocationGeocoded(deviceLocation, changeDistance);
            }
        }
    }

    public void addDeviceChangeListener(BSDeviceManagerListener listener) {
        // A listener already present, judged by equals, is ignored, so each listener is called
        // once per event.
        if (!locationListeners.contains(listener)) {
            locationListeners.add(listener);
        }
    }

    public String getCurrentLocationDisplayName() {
        // The stored nickname is shown only while GPSManager reports GPS; otherwise the fixed
        // label is returned.
        if (deviceLocation != null && deviceLocation.getNickName() != null && GPSManager.getInstance().hasGPS()) {
            return deviceLocation.getNickName();
        } else {
            return "Current Location";
        }
    }

    /**
     * Each true flag adds a requirement and returns null if the model fails it; a false flag skips
     * that check. For example, (true, false, true) returns null for a model with valid coordinates
     * that the user disabled, while (true, false, false) returns it.
     */
    public BSDeviceLocationModel getDeviceLocation(Boolean validatedCoordinates, Boolean registeredOnServer, boolean isUserEnabled) {
        boolean hasValidCoordinates = deviceLocation.hasValidCoordinates();
        boolean isRegistered = deviceLocation.isRegisteredOnServer();
        boolean isEnabledByUser = deviceLocation.getUserEnabled();

        if (validatedCoordinates && !hasValidCoordinates) {
            return null;
        }

        if (registeredOnServer && !isRegistered) {
            return null;
        }

        if (isUserEnabled && !isEnabledByUser) {
            return null;
        }

        return deviceLocation;
    }

    public BSDeviceLocationModel getRegisteredDeviceLocation() {
        return getDeviceLocation(true, true, true);
    }

    public BSDeviceLocationModel getValidAndUserEnabledDeviceLocation() {
        return getDeviceLocation(true, false, true);
    }

    public BSDeviceLocationModel getValidDeviceLocation() {
        return getDeviceLocation(true, false, false);
    }

    public boolean hasLoaded() {
        return loaded;
    }

    public void load() {
        if (loading) return;

        Context context = ApplicationContextManager.getInstance().getAppContext();
        if (context == null) return;

        loading = true;
        try {
            Logger.dLog("LOADING", "Begin Loading", context);
            // A null string means nothing has been stored yet; the else branch handles that by
            // writing the defaults.
            String rawJsonData = context.getSharedPreferences("BaronDeviceLocation", Context.MODE_PRIVATE).getString("location", null);

            if (rawJsonData != null) {
                DeviceLocationDeserializer deviceLocationDeserializer = DeviceLocationDeserializer.instance;
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(BSDeviceLocationModel.class, deviceLocationDeserializer);

                Gson gson = gsonBuilder.create();

                // This is a two-step parse that mirrors save: first the wrapper, then its inner
                // JSON string into the model through the registered deserializer.
                DeviceSaveDataObject saveDataObject = gson.fromJson(rawJsonData, DeviceSaveDataObject.class);

                Type deviceLocationType = new TypeToken<BSDeviceLocationModel>() {
                }.getType();

                deviceLocation = gson.fromJson(saveDataObject.deviceLocation, deviceLocationType);

                // A null inner string parses to null. The fallback placeholder then starts
                // disabled by the user, unlike the one the constructor builds.
                if (deviceLocation == null) {
                    deviceLocation = new BSDeviceLocationModel(0d, 0d);
                    deviceLocation.setNickName("Current Location");
                    deviceLocation.setUserEnabled(false);
                }

                Logger.dLog("LOADING", "Done Loading", context);
                loaded = true;
            } else {
                // loaded must be set before save, otherwise save returns without writing.
                loaded = true;
                save();
            }
        } catch (Exception ex) {
            // A failed parse still marks loading as finished, so later saves go ahead;
            // deviceLocation keeps whatever value it had before.
            loaded = true;
            Logger.dLog("LOADING EXCEPTION", new StringBuilder("Done Loading - ").append(ex.toString()).toString(), context);
        }

        loading = false;
    }

    @Override
    public void locationUpdatedWith(Location location) {
        final Context context = ApplicationContextManager.getInstance().getAppContext();

        if (deviceLocation == null) {
            deviceLocation = new BSDeviceLocationModel(0d, 0d);
            deviceLocation.setNickName("Current Location");
            deviceLocation.setUserEnabled(true);
        }

        double lat = deviceLocation.getLatitude();
        double lon = deviceLocation.getLongitude();
        // Captured before any set call. Zero coordinates mark a model that has never had a fix,
        // and this gates server registration and the first server update below.
        boolean isFirstTimeThrough = (lat == 0 && lon == 0);

        // When the model has no usable coordinates, it adopts this fix at once, geocodes,
        // refreshes weather and lets the active-location manager reconsider. In that case
        // changeDistance below comes out as zero, because the model already holds the new fix.
        if (!deviceLocation.hasValidCoordinates()) {
            deviceLocation.set(location);
            deviceLocation.setNickName("Current Location");
            if (deviceLocation.getUserEnabled()) {
                // Cleared before notifying so the block below does not send a second enabled event
                // for the same fix.
                deviceLocation.shouldNotifyDeviceLocationEnabled = false;
                notifyDeviceEnabledListeners();
            }

            Logger.iLog("BSCombo!", new StringBuilder("onLocationChanged device lat: ").append(deviceLocation.getLatitude()).append(" lon: ").append(deviceLocation.getLongitude()).toString(), context);

            deviceLocation.geocodeData(context);

            deviceLocation.refreshWeatherData();
            BSActiveLocationManager.getInstance().updateActiveLocationIfNeeded();
        }

        // A pending enabled notification set on the model is delivered once and then cleared.
        if (deviceLocation.shouldNotifyDeviceLocationEnabled) {
            deviceLocation.shouldNotifyDeviceLocationEnabled = false;
            notifyDeviceEnabledListeners();
        }

        //If the location changed by more than ~10 miles, force a refresh of the location data
        double changeDistance = Util.distanceBetweenLatLon(location.getLatitude(), location.getLongitude(), deviceLocation.getLatitude(), deviceLocation.getLongitude());
        //Set new device location coordinates
        deviceLocation.set(location);
        // changeDistance is measured from the old coordinates before set overwrites them; swapping
        // those two steps would always give zero. A move over 15000 forces a data refresh, while
        // the server update below needs only 500. So a 600 move updates the server without a
        // refresh, and a 20000 move does both.
        if (changeDistance > 15000) {
            deviceLocation.forceRefreshData(context);
        }

        Logger.iLog("BSCombo!", new StringBuilder("gps location update - location lat: ").append(deviceLocation.getLatitude()).append(" uninit location long: ").append(deviceLocation.getLongitude()).toString(), context);
        Logger.iLog("BSCombo!", "changeDistance: " + changeDistance, context);

        // Registration is tried only on the first fix, with alerts active and the model's
        // shouldInitializeOnServer flag set. A failed attempt is only logged and is not retried
        // here.
        if (!deviceLocation.isRegisteredOnServer() && ServerApi.getInstance().isAlertsActive() && isFirstTimeThrough && deviceLocation.shouldInitializeOnServer) {
            //First update with no previous coordinates, register the device location on the server
            deviceLocation.initOnServer(new CompletionHandler() {
                @Override
                public void onFailure(Throwable ex) {
                    Logger.eLog("BSCombo! BSDeviceMgr", "An exception occurred while initializing the device's location.", context);
                    ex.printStackTrace();
                }

                @Override
                public void onSuccess() {
                    // Saves the model once registration succeeds, then makes sure the periodic
                    // update alarm exists without scheduling a second one.
                    save();

                    if (!LocationUpdateTimer.isAlarmSet(context)) {
                        LocationUpdateTimer.setAlarm(context);
                    }
                }
            });
        }

        // A model already registered is sent to the server on the first fix or after moving at
        // least 500; smaller moves stay local.
        if (deviceLocation.isRegisteredOnServer() && (isFirstTimeThrough || changeDistance >= 500)) {
            //If the location changed significantly, update the device location on the server
            deviceLocation.updateOnServer(new CompletionHandler() {
                @Override
                public void onFailure(Throwable ex) {
                    Logger.eLog("BSCombo! BSDeviceMgr", "An exception occurred while updating the device's location.", context);
                    ex.printStackTrace();
                }

                @Override
                public void onSuccess() {
                    if (!LocationUpdateTimer.isAlarmSet(context)) {
                        LocationUpdateTimer.setAlarm(context);
                    }
                }
            });
        }

        // Listeners are told on every fix, whatever the distance, and get changeDistance to decide
        // for themselves.
        notifyDeviceLocationListeners(changeDistance);
    }

    public void notifyDeviceDisabledListeners() {
        if (deviceLocation == null) {
            return;
        }

        List<BSDeviceManagerListener> listeners = new ArrayList<>(locationListeners);

        int length = listeners.size();

        for (int i = 0; i < length; i++) {
            if (i < listeners.size()) {
                BSDeviceManagerListener listener = listeners.get(i);
                listener.currentLocationDisabled(deviceLocation);
            }
        }
    }

    public void notifyDeviceEnabledListeners() {
        if (deviceLocation == null) {
            return;
        }

        List<BSDeviceManagerListener> listeners = new ArrayList<>(locationListeners);

        int length = listeners.size();

        for (int i = 0; i < length; i++) {
            if (i < listeners.size()) {
                BSDeviceManagerListener listener = listeners.get(i);
                listener.currentLocationEnabled(deviceLocation);
            }
        }
    }

    public void removeDeviceChangeListener(BSDeviceManagerListener listener) {
        locationListeners.remove(listener);
    }

    public void save() {
        // Skips while a save is running or before load has finished.
        if (saving || !loaded) return;

        saving = true;
        try {
            Logger.dLog("DeviceMgr SAVING", "Starting Save", ApplicationContextManager.getInstance().getAppContext());
            GsonBuilder gsonBuilder = new GsonBuilder();
            // serializeNulls keeps null fields in the output, so they are stored explicitly rather
            // than dropped.
            gsonBuilder.serializeNulls();

            Type deviceLocationType = new TypeToken<BSDeviceLocationModel>() {
            }.getType();

            gsonBuilder.registerTypeAdapter(BSDeviceLocationModel.class, new BSDeviceLocationModel.BSDeviceModelSerializer());
            Gson gson = gsonBuilder.create();
            String deviceLocationJSON = gson.toJson(deviceLocation, deviceLocationType);

            DeviceSaveDataObject saveDataObject = new DeviceSaveDataObject();
            saveDataObject.deviceLocation = deviceLocationJSON;

            Type saveDataObjectType = new TypeToken<DeviceSaveDataObject>() {
            }.getType();

            // The wrapper's single field is the model's JSON string, so the stored text carries an
            // escaped JSON document; load undoes this with two fromJson calls.
            String rawJsonData = gson.toJson(saveDataObject, saveDataObjectType);

            SharedPreferences.Editor editor = ApplicationContextManager.getInstance().getAppContext().getSharedPreferences("BaronDeviceLocation", Context.MODE_PRIVATE).edit();

            editor.putString("location", rawJsonData);
            // apply updates the in-memory preferences now and writes to disk in the background
            // without reporting failure.
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        saving = false;
    }

    @Override
    public void servicesAuthorized() {
        // no-op
    }

    @Override
    public void servicesDenied() {
        // Denial only notifies; unlike servicesStopped, it leaves the user-enabled flag unchanged.
        notifyDeviceDisabledListeners();
    }

    @Override
    public void servicesStarted() {
        notifyDeviceEnabledListeners();
    }

    @Override
    public void servicesStopped() {
        if (deviceLocation != null) {
            // Clearing the flag makes getValidAndUserEnabledDeviceLocation and
            // getRegisteredDeviceLocation return null until the flag is set again.
            deviceLocation.setUserEnabled(false);
        }
        notifyDeviceDisabledListeners();
    }

    /**
     * Replaces the model and saves it; the write is dropped if load has not finished.
     */
    public void setDeviceLocation(BSDeviceLocationModel deviceLocation) {
        this.deviceLocation = deviceLocation;
        save();
    }
}
