/*
 * Keeps one record of which location is active and which is selected for editing. Either one may
 * be a favorite from BSFavLocManager or the device location from BSDeviceManager. Lookups always
 * search the favorites first and fall back to the device location only when it is valid and
 * enabled by the user. The active id is stored as a small JSON record in private shared
 * preferences by save() and restored by load(). While load() runs, the loading flag makes the
 * make-active methods skip saving and listener notification. Registered listeners hear about
 * changes to the active and selected locations.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybemex.forecastsdk.models.BSAlertsLocationModel;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BaseLocationModel;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A BSActiveLocationManager signleton is used to control active location
 * states and active location listening
 *
 */
public class BSActiveLocationManager {

    // Current data structure version
    private String version = "1.0";

    // Context to use for files and notifications
    private final Context context;

    // The ID of the active location - this could be any 1 of the favorite locations, or the device location
    private String activeLocationId = null;

    // The ID of the location that is "selected" for editing in the settings
    private String selectedLocationId = null;

    // Locking mechanisms
    private Boolean loading = false;
    /**
     * Both guards start false but are separate Boolean fields: loading is checked by load() and
     * the make-active methods, while saving is checked only by save().
     */
    private Boolean saving = loading;

    // The list of listeners to support
    private final ArrayList<BSActiveLocationManagerListener> activeListeners = new ArrayList<>();

    // The singleton-ness of the instance
    private static volatile BSActiveLocationManager instance = null;
    /**
     * Creates the shared instance lazily with double-checked locking; the volatile field lets
     * another thread see the fully built object without entering the lock.
     */
    public static BSActiveLocationManager getInstance() {
        if (instance == null) {
            synchronized (BSActiveLocationManager.class) {
                if (instance == null) {
                    instance = new BSActiveLocationManager();
                }
            }
        }
        return instance;
    }

    // Private constructor
    private BSActiveLocationManager() {
        // The context is read once here, and whatever ApplicationContextManager holds at the first
        // getInstance() call is kept for the life of the singleton.
        context = ApplicationContextManager.getInstance().getAppContext();
    }

    //region Location Change listeners

    /**
     * Add a listener for receiving location changes
     * @param listener The listener to add
     */
    public void addLocationChangeListener(BSActiveLocationManagerListener listener) {
        // Adding the same listener twice is ignored, so each listener is notified once per change;
        // removing a listener that was never added does nothing.
        if (!this.activeListeners.contains(listener)) {
            this.activeListeners.add(listener);
        }
    }

    /**
     * Remove a listener for receiving location changes
     * @param listener The listener to remove
     */
    public void removeLocationChangeListener(BSActiveLocationManagerListener listener) {
        this.activeListeners.remove(listener);
    }

    //endregion

    //region Getters

    /**
     * Pass back a refernece to the this shared instances ApplicationContext
     * @return The caller's ApplicationContext
     */
    public Context getContext() {
        return context;
    }

    /**
     * Get the activeLocationId value
     * @return The activeLocationId value
     */
    public String getActiveLocationId() {
        return activeLocationId;
    }

    /**
     * Get the currently active location
     * @return The currently active location
     */
    public BSLocationModel getActiveLocation() {
        // Returns null when nothing is active, and also when the stored id matches neither a
        // favorite nor a valid, user-enabled device location, for example after that favorite was
        // deleted.
        if (this.activeLocationId == null) {return null;}

        // First look in the favorites list
        ArrayList<BSLocationModel> locations = BSFavLocManager.getInstance().getLocations();
        for (int i = 0; i < locations.size(); i++) {
            BSLocationModel location = locations.get(i);
            if (location.getUuid().equals(activeLocationId)) {
                return location;
            }
        }

        // Not found, check the device location
        BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        // The device location counts only while BSDeviceManager reports it as valid and enabled by
        // the user, so a stored device id resolves to null once the user disables it.
        if (deviceLocation != null) {
            String deviceUUID = deviceLocation.getUuid();
            if (deviceUUID.equals(activeLocationId)) {
                return deviceLocation; }
        }
        return null;
    }

    /**
     * Get the currently selected location
     * @return The currently selected location
     */
    public BSLocationModel getSelectedLocation() {
        // Resolves the selected id the same way getActiveLocation resolves the active one:
        // favorites first, then the device location.
        if (this.selectedLocationId == null) {return null;}

        // First look in the favorites list
        ArrayList<BSLocationModel> locations = BSFavLocManager.getInstance().getLocations();
        for (int i = 0; i < locations.size(); i++) {
            BSLocationModel location = locations.get(i);
            if (location.getUuid().equals(selectedLocationId)) {
                return location;
            }
        }

        // Not found, check the device location
        BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        if (deviceLocation != null) {
            String deviceUUID = deviceLocation.getUuid();
            if (deviceUUID.equals(selectedLocationId)) {
                return deviceLocation; }
        }
        return null;
    }

    /**
     * Gets the index of the selected location in the combined list.  If nothing is selected, -1 is returned
     * @return The index of the selcted location in the combined list, or -1 if none
     */
    public int getSelectedLocationIndex() {

        // If nothings selected, there's no index
        if (selectedLocationId == null) {
            return -1;
        }

        // Get the locations
        ArrayList<BSLocationModel> locations = BSFavLocManager.getInstance().getLocations();

        // List of favorites locations
        compile_locations:
        {
            // Check for a device location
            BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
            // The index is taken from a combined list in which the device location goes first when
            // it is active and second otherwise. For example, favorites [A, B] with an inactive
            // device location D give [A, D, B], so D is index 1, while an active D gives [D, A,
            // B].
            if (deviceLocation != null) {

                // If no locations
                if (locations.size() == 0) {
                    // With no favorites, index 1 would be out of range, so the device location is
                    // appended and becomes index 0.
                    locations.add(deviceLocation);
                    break compile_locations;
                }

                // Put the device location at the front if active
                String deviceUUID = deviceLocation.getUuid();
                String activeId = activeLocationId;
                if (deviceUUID.equals(activeId)) {
                    locations.add(0, deviceLocation);
                }

                // Otherwise arter the primary
                else {
                    locations.add(1, deviceLocation);
                }
            }
        }

        // See if we can get the currently selected location from the merged list
        for (int i=0; i<locations.size(); i++) {
            BSAlertsLocationModel location = locations.get(i);
            if (location.getUuid().equals(selectedLocationId)) {
                return i;
            }
        }

        // Also -1 when the selected id no longer names any location in the combined list.
        return -1;
    }

    /**
     * Check whether or not the device location is the active location
     * @return True if it is active, false otherwise
     */
    public boolean isDeviceLocationActive() {

        // Get the device location
        BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();

        // If there is no location, it's not active
        if (deviceLocation == null) {
            return false;
        }

        // Ask for the device location ID
        String deviceId = deviceLocation.getUuid();

        // Is this location active?
        return this.isLocationActive(deviceId);
    }


    /**
     * Check whether or not the named location is the active location
     * @param locationId The unique id string identifying the location to check
     * @return True if that location is the active location, false otherwise
     */
    public boolean isLocationActive(String locationId) {
        String activeId = activeLocationId;
        // With no active id, no location is active, whatever id is passed in.
        if (activeId == null) {
            return false;
        } else {
            return locationId.equals(activeId);
        }
    }

    //endregion

    //region Setters

    /**
     * Changes the active location to the device location
     */
    public void makeDeviceLocationActive() {

        // Locate the device location in the array of favorites
        BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();

        // Make sure the device location exists
        if (deviceLocation == null) {return;}

        // Change the active location id
        String deviceId = deviceLocation.getUuid();
        // Because of the loading check below, a call made during load() only updates the id,
        // without writing it back or notifying listeners.
        this.activeLocationId = deviceId;

        // If this is not when loading from file, save the changes
        boolean isLoading = this.loading;
        if (!isLoading) {

            // Save this change
            this.save();

            // Let our delegate know about the change
            for (BSActiveLocationManagerListener listener : this.activeListeners) {
                listener.activeLocationChanged(deviceLocation);
            }
        }
    }

    /**
     * Change the active location to the identified location
     * @param idString the uuid string of a location to make active
     */
    public void makeLocationActiveWithID(String idString) {

        // Make sure we have to do something
        if (idString == null) {
            return;
        }

        // Locate the identified location's ID
        BSLocationModel location = BSFavLocManager.getInstance().getLocationForId(idString);
        // Favorites are searched first; the device location is considered only if no favorite has
        // this uuid and the device location is valid and user-enabled.
        if (location == null) {
            BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
            if (deviceLocation != null) {
                String deviceID = deviceLocation.getUuid();
                if (deviceID.equals(idString)) {
                    location = deviceLocation;
                }
            }
        }

        // Make sure the location exists
        if (location == null) {return;}

        // Change the active location id
        this.activeLocationId = idString;

        // If we're not loading, do notifications
        boolean isLoading = this.loading;
        // Outside load(), the new id is saved and every listener receives the resolved model,
        // which may be a favorite or the device location.
        if (!isLoading) {

            // Save this change
            this.save();

            // Let our delegates know about the change
            for (BSActiveLocationManagerListener listener : this.activeListeners) {
                listener.activeLocationChanged(location);
            }
        }
    }

    /**
     * Change the active location to be the identified location
     * @param activeLocation they location to make active
     */
    public void makeLocationActive(BSLocationModel activeLocation) {
        if (activeLocation != null) {
            // A null location is ignored; otherwise the model's uuid goes through the same lookup,
            // so a model unknown to both managers does not change the active id.
            makeLocationActiveWithID(activeLocation.getUuid());
        }
    }

    //endregion

    //region Load and save

    /**
     * Attempt to load the active location id from the V2 shared preferences file.
     */
    public void load() {

        // Quit if already in the middle of loading
        boolean isLoading = this.loading;
        // Stops a nested or repeated load() from running while one is already in progress.
        if (isLoading) {return;}
        this.loading = true;

        // Try to load v2
        try {
            Logger.iLog("BSCombo! BSActiveLocMgr", "Starting to load V2", context);
            // Reads the same preferences file and key that save() writes; with no stored entry,
            // the current active id is left unchanged.
            SharedPreferences sp = this.context.getSharedPreferences("BaronActiveLocation_v2", Context.MODE_PRIVATE);
            String loadedDataJSON = sp.getString("activeLocation_v2", null);
            if (loadedDataJSON != null) {
                Logger.iLog("BSCombo! BSActiveLocMgr", "V2 found, beginning load", context);
                Gson gson = new GsonBuilder().create();
                SaveDataObject loadedData = gson.fromJson(loadedDataJSON, SaveDataObject.class);

                // Only the active id is restored; the stored version string is read but not used,
                // and the selected id is never stored at all.
                this.activeLocationId = loadedData.activeLocation;
                Logger.iLog("BSCombo! LOADING", "Done Loading", context);
            }
        } catch (Exception e) {
            // Any failure while reading or parsing is logged and leaves the active id as it was.
            Logger.iLog("BSCombo! LOADING EXCEP", "Done Loading - " + e.toString(), context);
        }
        // Cleared after the try so that a failed load does not leave the make-active methods
        // skipping save and notification from then on.
        this.loading = false;
    }

    /**
     * Save method.  This save method will store the active location id to
     * a shared preferences file in JSON format that looks like:
     *
     * {
     *      "activeLocation": "locationId",
     *      "version": "1.0"
     * }
     */
    public void save() {

        // If for any reason this instance is already saving, quit
        boolean isSaving = this.saving;
        // Prevents a second save from starting while one is already writing.
        if (isSaving) {return;}
        this.saving = true;

        // Save the active location to file
        try {

            // Create the save data object
            GsonBuilder gsonBuilder = new GsonBuilder();
            // With serializeNulls, a cleared active id still appears as an explicit null under
            // activeLocation in the stored JSON.
            gsonBuilder.serializeNulls();
            Gson gson = gsonBuilder.create();

            // Create the object to be serialized
            SaveDataObject objToSave = new SaveDataObject();
            objToSave.version = version;
            objToSave.activeLocation = activeLocationId;

            // Serialize the object
            Type type = new TypeToken<SaveDataObject>(){}.getType();
            String strOutData = gson.toJson(objToSave, type);

            // Save out the updated data structure to primary save location
            SharedPreferences preferences = getContext().getSharedPreferences("BaronActiveLocation_v2", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("activeLocation_v2", strOutData);
            // commit() writes synchronously on the calling thread; its boolean result is not
            // checked.
            editor.commit();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reset after the catch so that a failed write does not block later saves.
        this.saving = false;
    }

    //endregion

    //region Misc operations

    public void clearActiveLocation() {
        // Only clears the in-memory id: nothing is saved and listeners are not told, so a later
        // load() would bring back the stored id unless save() runs first.
        this.activeLocationId = null;
    }

    public void updateActiveLocationIfNeeded() {

        BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        // Sets a new active id only when the current one does not resolve to a location. It
        // prefers the valid device location, otherwise the first favorite; if neither exists, the
        // old id is kept. The change is neither saved nor announced to listeners.
        if (getActiveLocation() == null) {

            // Use device location first
            if (deviceLocation != null) {
                this.activeLocationId = deviceLocation.getUuid();
            } else {

                // Use the primary favorite
                ArrayList<BSLocationModel> favs = BSFavLocManager.getInstance().getLocations();
                if (favs.size() > 0) {
                    BSLocationModel activeLoc = favs.get(0);
                    this.activeLocationId = activeLoc.getUuid();
                }
            }
        }
    }

    /**
     * Reorders the caller's list in place so the active location comes first; for example, [A, B,
     * C] with B active becomes [B, A, C]. The list is unchanged when nothing is active or the
     * active id is not in it.
     */
    public void moveActiveToFront(List<BSLocationModel> locations) {

        // Get the active location
        if (this.activeLocationId == null) {return;}

        // Now see if this is in the list, if it is move it to position 0
        Iterator<BSLocationModel> iterator = locations.iterator();
        while (iterator.hasNext()) {
            BSLocationModel loc = iterator.next();
            if (loc.getUuid().equals(this.activeLocationId)) {
                // The list is changed while its iterator is open, which is why the loop breaks at
                // once and never calls next() again.
                locations.remove(loc);
                locations.add(0, loc);
                break;
            }
        }
    }

    /**
     * Unlike makeLocationActiveWithID, this stores any id without checking that it names a known
     * location, and it saves without notifying listeners; save() runs here even during load().
     */
    public void setActiveLocationId(String locId) {
        this.activeLocationId = locId;
        this.save();
    }

    public void clearSelected() {
        this.selectedLocationId = null;
    }

    /**
     * The id is stored even when it resolves to nothing; listeners are notified only when it
     * resolves to a favorite or the valid device location.
     */
    public void setSelectedLocation(String locId) {
        this.selectedLocationId = locId;
        BSLocationModel loc = this.getSelectedLocation();
        if (loc != null) {

            // Let our delegates know about the change
            for (BSActiveLocationManagerListener listener : this.activeListeners) {
                listener.selectedLocationChanged(loc);
            }
        }
    }

    //endregion

    //region Private Structures

    private static class SaveDataObject implements Serializable {
        /**
         * These field names become the JSON keys, so renaming them would stop load() from reading
         * data saved earlier.
         */
        public String version;
        public String activeLocation;

        public SaveDataObject() {}
    }

    //endregion
}
