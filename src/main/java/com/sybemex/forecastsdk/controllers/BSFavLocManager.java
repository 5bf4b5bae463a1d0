/*
 * Keeps the app's favorite locations in memory, saves them to SharedPreferences as JSON, and syncs
 * them with an alerts server. A singleton holds the list and a separately tracked count. Each add
 * or delete writes through save(), which serializes a snapshot on a background thread, and then
 * tells the registered listeners. load() first tries the current stored format; if that is absent
 * it imports legacy records, merges server locations and registers unregistered ones, chaining
 * each step through CompletionHandler callbacks. Weather refreshes run one location at a time,
 * each waiting for the previous asynchronous callback.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSAlertsLocationModel;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;
import com.sybemex.forecastsdk.utils.Logger;
import com.sybemex.forecastsdk.utils.Util;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSFavLocManager {
    private final String kLogTag = "BSCombo! BSFavLocMgr";
    private static volatile BSFavLocManager instance;
    /**
     * The in-memory favorites. It is replaced wholesale on load, so callers only ever get copies
     * through getLocations() and never hold this list directly.
     */
    private List<BSLocationModel> locations = new ArrayList<>();
    private Boolean loading = false;
    /**
     * Tracked apart from locations.size(). It is incremented and decremented next to each list
     * change and restored from saved data, and hasLocationCountMismatch() compares the two.
     */
    private int locationCount = 0;
    private final Boolean saving = false;
    /**
     * Set once stored data has been read, or once stored data parsed to a null list. While it is
     * true, load() and loadLegacy() report success without reading storage again.
     */
    private Boolean loaded = false;
    /**
     * Only the uuid is kept, so getVisibleLocation() resolves it against the current list and
     * returns null once that location is gone.
     */
    private String visibleLocationId;
    /**
     * The FIFO used by fetchWeatherForLocation and continueFetching. The head entry is the one
     * being refreshed, and it is removed only after its refresh succeeds.
     */
    private final ArrayList<BSWeatherLocationModel> fetchQueue = new ArrayList<>();
    private boolean fetching = false;
    /**
     * The top-level record written under the "locations_v2" key. The locations field holds the
     * location list already serialized to a JSON string, so the stored value is JSON containing a
     * nested JSON string, which loadLatest parses in two passes.
     */
    private static class SaveDataObject implements  Serializable {
        public String version;
        public int locationCount;
        public String locations;
    }

    private BSFavLocManager() {
    }

    /**
     * Uses double-checked locking on the volatile field, so only the first callers synchronize and
     * no more than one instance is created across threads.
     */
    public static BSFavLocManager getInstance() {
        if (instance == null) {
            synchronized (BSFavLocManager.class) {
                if (instance == null)
                    instance = new BSFavLocManager();
            }
        }
        return instance;
    }


    // ***** Location Listeners **** //
    private final ArrayList<BSFavLocManagerListener> locationListeners = new ArrayList<>();

    /**
     * A listener that is already registered is not added a second time, so each listener gets at
     * most one callback per event.
     */
    public void addLocationChangeListener(@NonNull BSFavLocManagerListener listener) {
        if (!locationListeners.contains(listener))
            locationListeners.add(listener);
    }

    public void removeLocationChangeListener(@NonNull BSFavLocManagerListener listener) {
        locationListeners.remove(listener);
    }

    private void notifyListenersOfAddLocation(@NonNull BSLocationModel loc) {
        // Works on a copy so that a listener may add or remove listeners inside its callback
        // without disturbing this loop.
        List<BSFavLocManagerListener> listeners = new ArrayList<>(locationListeners);
        for (int i = 0, size = listeners.size(); i < size; i++) {
            if (i < listeners.size()) {
                BSFavLocManagerListener locationChangeListener = listeners.get(i);
                locationChangeListener.locationAdded(loc);
            }
        }
    }

    private void notifyListenersOfDeleteLocation(@NonNull String locID) {
        List<BSFavLocManagerListener> listeners = new ArrayList<>(locationListeners);
        for (int i = 0, size = listeners.size(); i < size; i++) {
            if (i < listeners.size()) {
                BSFavLocManagerListener locationChangeListener = listeners.get(i);
                locationChangeListener.locationDeleted(locID);
            }
        }
    }

    // ***** Location Management **** //
    public void addLocation(@NonNull BSLocationModel loc) {
        // Deduplicates by uuid, ignoring case. The new location is appended, the count is bumped,
        // the active location is re-evaluated, the list is saved and only then are listeners
        // notified, so listeners see a list that has already been persisted.
        if (!hasLocation(loc.getUuid())) {
            locations.add(loc);
            locationCount++;

            BSActiveLocationManager.getInstance().updateActiveLocationIfNeeded();
            save();
            Logger.iLog("BSFavLocManager", "addLocation. loc: " + loc.getActualName(), ApplicationContextManager.getInstance().getAppContext());
            notifyListenersOfAddLocation(loc);
        }
    }


    /**
     * Returns an existing location whose uuid matches exactly (case-sensitive) instead of creating
     * one. A new favorite gets an empty nickname.
     */
    public BSLocationModel addLocation(LatLng coord, String locId) {
        BSLocationModel loc = getLocationForId(locId);
        if (loc != null)
            return loc;

        loc = new BSFavoriteLocationModel(coord.latitude, coord.longitude, locId, "");
        addLocation(loc);
        return loc;
    }

    /**
     * Same as the LatLng overload, but takes separate coordinates and a nickname. The returned
     * model is the stored instance, whether it was found or newly added.
     */
    public BSLocationModel addLocation(Double latitude, Double longitude, @NonNull String locId, String nickName) {
        BSLocationModel loc = getLocationForId(locId);
        if (loc != null)
            return loc;

        loc = new BSFavoriteLocationModel(latitude, longitude, locId, nickName);

        addLocation(loc);
        return loc;
    }


    /**
     * Iterates the live listener list rather than a copy.
     */
    public void alertTapped(BSLocationModel loc) {
        for (BSFavLocManagerListener locMgrListener:locationListeners) {
            locMgrListener.alertTappedForLocation(loc);
        }
    }


    public int countLocations() {
        return locationCount;
    }

    /**
     * Fails through the handler, without throwing, when no location has this exact uuid.
     */
    public void deleteLocation(@NonNull String locId, boolean deleteLocally, @NonNull CompletionHandler complete) {
        BSLocationModel loc = getLocationForId(locId);
        if (loc == null) {
            complete.onFailure(new Exception("Location not found: " + locId));
            return;
        }
        deleteLocation(loc, deleteLocally, complete);
    }

    /**
     * Deactivates the location on the server first. The local list changes only inside the success
     * callback, so a failed server call leaves the list, the count and the stored data unchanged.
     */
    public void deleteLocation(@NonNull final BSLocationModel loc, final boolean deleteLocally, @NonNull final CompletionHandler complete) {
        Logger.iLog("BSFavLocManager - deleteLocation called for loc: " + loc.getActualName(), "Before delete, locations count:  " + locations.size(), ApplicationContextManager.getInstance().getAppContext());
        // Read before the server call; the active-location check uses this value, while listeners
        // get the uuid read again inside the callback.
        final String olduuid = loc.getUuid();
        loc.deactivateOnServer(false, new CompletionHandler() {
            @Override
            public void onSuccess() {
                String uuid = loc.getUuid();
                // If deleteLocally is false the location stays in the list, but the active
                // location is still re-evaluated, saved and announced as deleted.
                if (deleteLocally) {
                    locations.remove(loc);
                    locationCount--;
                }
                if (BSActiveLocationManager.getInstance().isLocationActive(olduuid))
                    BSActiveLocationManager.getInstance().updateActiveLocationIfNeeded();
                // While a load is in progress, saving and notifying are skipped so a half-built
                // list is not written or announced.
                if (!loading) {
                    save();
                    notifyListenersOfDeleteLocation(uuid);
                }

                Logger.iLog("BSFavLocManager - deleteLocation onSuccess", "After delete, locations count:  " + locations.size(), ApplicationContextManager.getInstance().getAppContext());
                complete.onSuccess();
            }

            @Override
            public void onFailure(Throwable error) {
                Logger.iLog("BSFavLocManager - deleteLocation onFailure", error.getMessage(), ApplicationContextManager.getInstance().getAppContext());
                complete.onFailure(error);
            }
        });
    }

    /**
     * Drops only locations already registered on the server and keeps local-only ones, so a server
     * merge can replace the registered set without losing unsynced favorites.
     */
    private void clearRegisteredLocationsLocally() {
        for (int i = locations.size() - 1; i >= 0; i--) {   //Reverse for loop so we don't run into issues removing an item from a list while interating over it.
            if (locations.get(i).isRegisteredOnServer()) {
                locations.remove(i);
                locationCount--;
            }
        }

    }

    // Queues the location and starts fetching if no fetch is in progress.
    private void fetchWeatherForLocation(@NonNull BSWeatherLocationModel loc) {
        // The location joins the queue even when a fetch is running; continueFetching picks it up
        // when the current refresh succeeds.
        fetchQueue.add(loc);
        if (!fetching) {
            // Starts with the queue head, which is this location only when the queue was empty
            // before.
            BSWeatherLocationModel nextLoc = fetchQueue.get(0);
            fetching = true;
            Logger.iLog(kLogTag, "fetchWeatherForLocation. Coord: " + loc.getCoordinate(), ApplicationContextManager.getInstance().getAppContext());
            nextLoc.refreshWeatherData(true, new CompletionHandler() {
                @Override
                public void onSuccess() {
                    continueFetching();
                }

                @Override
                public void onFailure(Throwable error) {

                }
            });
        }
    }

    // Drops the finished location from the queue and fetches the next one, if any.
    private void continueFetching() {
        // Removes the finished head, then starts the next entry or clears fetching once the queue
        // is empty. For example, with queue [A, B], A's success removes A and starts B, and B's
        // success removes B and clears the flag.
        if (fetchQueue.size() > 0) {
            fetchQueue.remove(0);
            if (fetchQueue.size() > 0) {
                BSWeatherLocationModel nextLoc = fetchQueue.get(0);
                fetching = true;
                Logger.iLog(kLogTag, "continueFetching. Coord: " + nextLoc.getCoordinate(), ApplicationContextManager.getInstance().getAppContext());
                nextLoc.refreshWeatherData(true, new CompletionHandler() {
                    @Override
                    public void onSuccess() {
                        continueFetching();
                    }

                    @Override
                    public void onFailure(Throwable error) {

                    }
                });
            } else {
                fetching = false;
            }
        } else {
            fetching = false;
        }
    }

    @SuppressWarnings("unchecked")
    public void fetchWeatherForLocations(@NonNull final CompletionHandler complete) {
        // A copy of the stored favorites, so appending the device location below does not add it
        // to the saved list.
        List<BSWeatherLocationModel> fetchLocations = getWeatherLocations();
        BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        if (deviceLocation != null) {
            fetchLocations.add(deviceLocation);
        }
        // Nothing to refresh, so the handler is called at once and no executor is created.
        if (fetchLocations.size() == 0) {
            complete.onSuccess();
            return;
        }
        // The pool has one thread per location, but the SerialExecutor hands it only one task at a
        // time.
        ExecutorService executor = Executors.newFixedThreadPool(fetchLocations.size());
        // completeOnCount is 1, so this handler fires once, after the first location's refresh
        // finishes. The remaining locations keep refreshing one by one afterwards. Executor
        // failures are also reported to the caller as success.
        SerialExecutor sexec = new SerialExecutor(executor, 1, new CompletionHandler() {
            @Override
            public void onSuccess() {
                Logger.iLog("SeqTest", "fetchWeatherForLocations SerialExecutor onSuccess", ApplicationContextManager.getInstance().getAppContext());
                complete.onSuccess();

            }

            @Override
            public void onFailure(Throwable error) {
                complete.onSuccess();
            }
        });

        List<Runnable> runnables = new ArrayList<>();

        for (int i = 0; i < fetchLocations.size(); i++) {
            BSWeatherLocationModel fetchLocation = fetchLocations.get(i);
            runnables.add(new FetchRunnable(fetchLocation));
        }

        sexec.executeAll(runnables);

    }

    /**
     * Linear scan over a copy with an exact, case-sensitive uuid match. It returns the first
     * match, or null.
     */
    public BSLocationModel getLocationForId(@NonNull String locId) {
        List<BSLocationModel> locationModels = getLocations();
        for (BSLocationModel model : locationModels) {
            if (model.getUuid().compareTo(locId) == 0) {
                return model;
            }
        }
        return null;
    }

    public BSLocationModel getLocationForName(@NonNull String locName) {
        List<BSLocationModel> locationModels = getLocations();
        for (BSLocationModel model : locationModels) {
            // Compares against the nickname with an exact, case-sensitive match, and returns the
            // first location in list order that matches.
            if (model.getNickName().compareTo(locName) == 0) {
                return model;
            }
        }
        return null;
    }

    /**
     * Uuids in the current list order, taken from a copy.
     */
    public List<String> getLocationIds() {
        List<BSLocationModel> locationList = getLocations();
        List <String> locIds = new ArrayList<>();
        for (BSLocationModel model : locationList) {
            locIds.add(model.getUuid());
        }
        return locIds;
    }

    /**
     * The uuid match ignores case, unlike getLocationForId. It returns the position in the current
     * list order, or -1.
     */
    public int getLocationIndex(@NonNull String uuid) {
        List<BSLocationModel> locations = getLocations();
        for (int i = 0; i < locations.size(); i++) {
            BSLocationModel location = locations.get(i);
            if (location.getUuid().equalsIgnoreCase(uuid))
                return i;
        }
        return -1;

    }

    /**
     * Returns a shallow copy: callers may add or remove entries freely, but the model objects are
     * shared with the manager.
     */
    public ArrayList<BSLocationModel> getLocations() {
        return new ArrayList<>(locations);
    }

    /**
     * Passes the server's JSON result or error straight through to the caller.
     */
    public void getSubscriptionsFromServer(@NonNull BSLocationModel loc, @NonNull final PostCompletionHandler complete) {
        ServerApi.getInstance().getSubscriptions(loc, new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject result) {
                complete.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable error) {
                complete.onFailure(error);
            }
        });
    }

    public List<BSLocationModel> getUnRegisteredLocations() {
        List<BSLocationModel> unRegisteredLocations = new ArrayList<>();
        for (BSLocationModel loc : getLocations()) {
            // Every stored location must be a BSAlertsLocationModel, or this cast throws
            // ClassCastException.
            BSAlertsLocationModel locationModel = (BSAlertsLocationModel) loc;
            if (!locationModel.isRegisteredOnServer())
                unRegisteredLocations.add(loc);
        }
        return unRegisteredLocations;
    }

    public BSLocationModel getVisibleLocation() {
        if (visibleLocationId == null)
            return null;
        return getLocationForId(visibleLocationId);
    }

    /**
     * A new list holding the same model objects, typed for weather refreshes.
     */
    public List<BSWeatherLocationModel> getWeatherLocations() {
        return new ArrayList<>(locations);
    }

    public boolean hasLoaded() {
        return loaded;
    }

    /**
     * Scans the live list, ignoring case, and is used by addLocation to reject duplicates.
     */
    public Boolean hasLocation(@NonNull String locationId) {
        for (BSLocationModel loc : locations) {
            if (loc.getUuid().equalsIgnoreCase(locationId))
                return true;
        }
        return false;
    }

    public boolean hasLocationCountMismatch() {
        return (locationCount != locations.size());
    }


    /**
     * A true result from loadLatest means storage was handled, or no context was available, so the
     * legacy import runs only when no current-format data exists. If no context is available at
     * this point, neither handler callback is called.
     */
    public void load(final CompletionHandler completionHandler) {

        if (loaded || loadLatest()) {
            completionHandler.onSuccess();
            return;
        }

        Context context =  ApplicationContextManager.getInstance().getAppContext();
        if (context == null)
            return;

        // Load old 1.x Sdk favs and load those.
        loadLegacy(context, new CompletionHandler() {
            @Override
            public void onSuccess() {
                completionHandler.onSuccess();
            }

            @Override
            public void onFailure(Throwable error) {
                completionHandler.onFailure(error);
            }
        });
    }

    /**
     * Returns true when no context is available, which load() then treats as done.
     */
    private boolean loadLatest() {
        Context context =  ApplicationContextManager.getInstance().getAppContext();
        if (context == null)
            return true;

        return loadLatest(context);
    }

    /**
     * Returns true when the caller should stop: a load is already running, data loaded, or parsing
     * threw. It returns false only when nothing is stored or the stored list parsed to null, which
     * is the case that sends load() to the legacy import.
     */
    private boolean loadLatest(@NonNull Context context) {
        if (loading)
            return true;

        // Guards against re-entry and also suppresses saving and notifying in deleteLocation until
        // the flag is cleared.
        loading = true;

        try {
            Logger.iLog(kLogTag, "Starting to load V2", context);
            SharedPreferences settings;

            List<BSFavoriteLocationModel> locs = null;

            settings = context.getSharedPreferences("BaronFavLocations_v2", Context.MODE_PRIVATE);
            String strObj = settings.getString("locations_v2", null);
            if (strObj == null) {
                loading = false;
                return false;
            }
            Logger.iLog(kLogTag, "V2 found, beginning load", context);
            FavoriteLocationDeserializer deserializer = FavoriteLocationDeserializer.instance;

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(BSFavoriteLocationModel.class, deserializer);

            Gson gson = gsonBuilder.create();
            // First pass: parses the wrapper record. Its locations field is still a JSON string at
            // this point.
            SaveDataObject saveData = gson.fromJson(strObj, SaveDataObject.class);

            Type BSLocationListType = new TypeToken<List<BSFavoriteLocationModel>>() {
            }.getType();
            // Second pass: parses the nested string into favorites, using the registered
            // deserializer for each element.
            locs = gson.fromJson(saveData.locations, BSLocationListType);

            if (locs == null) {
                // Marking the manager loaded here makes the legacy import that load() starts next
                // return success straight away.
                loaded = true;
                loading = false;
                return false;
            }

            // Sorts with the models' natural ordering, so the in-memory order follows that
            // ordering rather than the order in which they were stored.
            Collections.sort(locs);


            locations = new ArrayList<>(locs);
            // Keeps the larger of the saved count and the list size. For example, a saved count of
            // 3 with 5 parsed locations gives 5, while 6 with 5 keeps 6.
            locationCount = saveData.locationCount;
            if (locations.size() > locationCount)
                locationCount = locations.size();
            boolean needsSave = false;
            for (int i = 0; i < locations.size(); i++) {
                BSLocationModel loc = locations.get(i);
                if (loc.getUuid() != null && loc.getActualName() != null)
                    Logger.iLog("BSCombo! loadLatest", "location: " + loc.getActualName() + " with uuid of: " + loc.getUuid(), context);
                // A uuid without four hyphens is replaced with a fresh random one, and the list is
                // then saved once. For example, "8f2a-11" is replaced, while a standard 8-4-4-4-12
                // uuid is kept.
                if (loc.getUuid() != null && !Util.stringContainsNCharacters(loc.getUuid(), '-', 4)) {
                    loc.setUuid(Util.generatedRandomUUID());
                    needsSave = true;
                }
            }

            if (needsSave) {
                save();
            }
            Logger.iLog("BSCombo! LOADING", "Done Loading - " + locations.size(), context);
            loaded = true;
            loading = false;
            return true;
        } catch (Exception e) {
            Logger.iLog("BSCombo! LOADING EXCEP", "Done Loading - " + e.toString(), context);
        }
        // Reached only after an exception; it still returns true, so load() reports success and
        // does not try the legacy import.
        loading = false;
        return true;
    }

    /**
     * Imports old records and overwrites the in-memory list with them. When legacy alert data is
     * present it then merges server locations and registers any unregistered ones, so the handler
     * fires only after that whole chain finishes.
     */
    public void loadLegacy(@NonNull Context context, CompletionHandler completionHandler) {
        if (loaded) {
            completionHandler.onSuccess();
            return;
        }

        try {
            Logger.iLog(kLogTag, "V2 not found, beginning load of legacy SDK locations", context);
            LegacyLocationLoader legacyLocsLoader = new LegacyLocationLoader();
            legacyLocsLoader.load_v1_models(context);

            List<BSLocationModel> locs = new ArrayList<>();
            if (legacyLocsLoader.locations != null) {
                Logger.iLog(kLogTag, "Legacy SDK found " + legacyLocsLoader.locations.size() + " locations", context);
                for (int i = 0; i < legacyLocsLoader.locations.size(); i++) {
                    BSLocationModel_v1 loc_v1 = legacyLocsLoader.locations.get(i);
                    Logger.iLog(kLogTag, "Legacy location found with locationId of:  " + loc_v1.locationId, context);
                    //New location manager will handle the devicelocation
                    if (loc_v1.locationId.equalsIgnoreCase("device") || (loc_v1.locationId.equalsIgnoreCase("mobile"))) {
                        continue;
                    }
                    locs.add(new BSFavoriteLocationModel(loc_v1));
                }
            } else
                Logger.iLog(kLogTag, "Legacy SDK found . legacyLocsLoader.locations is empty", context);
            // Replaces any in-memory list and resets the count to the imported size before saving,
            // so the current format is written even if the later steps fail.
            this.locations = new ArrayList<>(locs);
            locationCount = this.locations.size();
            save();

            Logger.iLog(kLogTag, "Beginning load of legacy alert locations", context);
            LegacyAlertsLoader legacyAlertsLoader = new LegacyAlertsLoader();


            // Without legacy alert data there is nothing to merge, and the import ends
            // successfully here.
            if (legacyAlertsLoader.load(context)) {
                Logger.iLog(kLogTag, "Attempting to merge locations from server. Current location count: " + this.locations.size(), context);
                mergeLocationsFromServer(context, new CompletionHandler() {
                    @Override
                    public void onSuccess() {
                        Logger.iLog(kLogTag, "Merge locations successful. Current location count: " + locations.size(), context);
                        for(int i = 0; i < locations.size(); i++) {

                            BSLocationModel ol = locations.get(i);
                            Logger.iLog(kLogTag, "Merged location found with locationId of:  " + ol.getUuid(), context);
                        }
                        Logger.iLog(kLogTag, "Attempting to register locations on server. Current unregistered count: " + getInstance().getUnRegisteredLocations().size(), context);
                        BSFavLocManager.getInstance().registerLocationsOnServer(new CompletionHandler() {
                            @Override
                            public void onSuccess() {
                                Logger.iLog(kLogTag, "Registered locations successful", context);
                                // Saved again so the server registration state that initOnServer
                                // may have set is stored.
                                BSFavLocManager.getInstance().save();
                                completionHandler.onSuccess();
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                Logger.iLog(kLogTag, "Registered locations failure: " + e.getMessage() + e.getCause(), context);
                                completionHandler.onFailure(e);
                            }
                        });



                    }
                    @Override
                    public void onFailure(Throwable error) {
                        Logger.iLog(kLogTag, "Merge locations failure: " + error.getMessage() + error.getCause(), context);
                        completionHandler.onFailure(error);

                    }
                });
            }
            else
                completionHandler.onSuccess();
        } catch (Exception e) {
            Logger.iLog("BSCombo! LOADING EXCEP", "Done Loading - " + e.toString(), context);
            completionHandler.onFailure(e);
            return;
        }
    }

    public void mergeLocationsFromServer(@NonNull final Context context, @NonNull final CompletionHandler complete) {
        // When alerts are unused or inactive, merging is skipped and reported as success.
        if (!ServerApi.getInstance().usingAlerts() || !ServerApi.getInstance().isAlertsActive()) {

            Logger.iLog("BSCombo! BSFavLocMgr", "usingAlerts: " + ServerApi.getInstance().usingAlerts() +
                    " isAlertsActive: " + ServerApi.getInstance().isAlertsActive(), context);
            complete.onSuccess();
            return;
        }


        ServerApi.getInstance().retrieveLocations(new PostCompletionHandler(){
            @Override
            public void onSuccess(JSONObject result) {

                JSONArray dataLocations = null;
                try{
                    // A response without a "locations" array fails the whole merge before any
                    // local location is removed.
                    dataLocations = result.getJSONArray("locations");
                    Logger.iLog("BSCombo! BSFavLocMgr", "dataLocations: " + dataLocations.length(), context);
                }catch(JSONException e){
                    e.printStackTrace();
                    Logger.iLog("BSCombo! BSFavLocMgr", "failure getting dataLocations", context);
                    complete.onFailure(new Exception("Attempting to retrieve locations, fetching locations resulted in an exception: " + e.getMessage()));
                    return;
                }

                try {
                    // Registered locations are removed first and re-added from the server copy.
                    // Local-only favorites stay.
                    clearRegisteredLocationsLocally();
                    Logger.iLog("BSCombo! BSFavLocMgr", "Found alert locations: " + dataLocations.length(), context);
                    for (int i = 0; i < dataLocations.length(); i++) {
                        String label = null;
                        String uuid = null;
                        BSLocationModel loc = null;
                        try {
                            JSONObject locationData = dataLocations.getJSONObject(i);
                            // Each field is read in its own try, so a missing label or location_id
                            // leaves that variable null without skipping the entry. The active
                            // flag is only logged.
                            try { label = locationData.getString("label"); Logger.iLog("BSCombo! BSFavLocMgr", "location found with label: " + label, context); } catch (Exception e) { e.printStackTrace(); }
                            try { boolean active = locationData.getBoolean("active"); Logger.iLog("BSCombo! BSFavLocMgr", "location found with active: " + active, context); } catch (Exception e) { e.printStackTrace(); }
                            try { uuid = locationData.getString("location_id"); Logger.iLog("BSCombo! BSFavLocMgr", "location found with uuid: " + uuid, context); } catch(Exception e){ e.printStackTrace(); }

                            // Entries labelled "mobile" (ignoring case) and entries without a
                            // location_id are skipped. A null label passes this check.
                            if (!"mobile".equalsIgnoreCase(label) && uuid != null && ! uuid.isEmpty()) {
                                if (context != null) {
                                    // The coordinates start at zero, and updateWithData then fills
                                    // the model from the server entry. addLocation then saves and
                                    // notifies listeners for each entry.
                                    loc = new BSFavoriteLocationModel(0.0, 0.0, uuid, label);
                                    loc.updateWithData(locationData);
                                    addLocation(loc);

                                }

                                Logger.iLog("BSCombo!", "locationData for merge locations: " + locationData.toString(), context);
                                if (loc != null && loc.isRegisteredOnServer()) {
                                    final BSLocationModel finalLoc = loc;
                                    // Subscriptions load asynchronously, and the model saves
                                    // itself only when they arrive. The merge completion below
                                    // does not wait for them.
                                    loc.retrieveSubscriptions(new CompletionHandler() {
                                        @Override
                                        public void onSuccess() {
                                            finalLoc.save();
                                        }

                                        @Override
                                        public void onFailure(Throwable error) {

                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) { e.printStackTrace(); }

                    }

                    complete.onSuccess();

                }catch(Exception e){
                    complete.onFailure(e);
                }

            }

            @Override
            public void onFailure(Throwable error)  {
                complete.onFailure(error);
            }
        });
    }

    public void registerLocationsOnServer(@NonNull final CompletionHandler complete){
        //iterate through array of locations, call init on each one
        List<BSAlertsLocationModel> unregisteredLocations = new ArrayList<>();

        // The device location, when valid and enabled by the user, is registered first, before all
        // favorites.
        BSDeviceLocationModel dev = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        if (dev != null) {
            Logger.iLog(kLogTag, "registerLocationsOnServer, device.enabled == true", ApplicationContextManager.getInstance().getAppContext());
            unregisteredLocations.add(dev);
        }

        // Each stored location is cast to BSAlertsLocationModel, so a location of another type
        // makes this throw.
        for (BSLocationModel loc : locations)
            unregisteredLocations.add((BSAlertsLocationModel) loc);
        Logger.iLog(kLogTag, "registerLocationsOnServer locations.size: " + locations.size(), ApplicationContextManager.getInstance().getAppContext());

        registerLocations(unregisteredLocations, new CompletionHandler() {
            @Override
            public void onSuccess() {
                complete.onSuccess();
            }

            @Override
            public void onFailure(Throwable e){
                Logger.iLog(kLogTag, "registerLocationsOnServer failure with error: " + e.getLocalizedMessage() + e.getMessage(), ApplicationContextManager.getInstance().getAppContext());
                complete.onFailure(e);
            }
        });
    }

    /**
     * Registers the list one location at a time: it copies the list, takes the head, calls
     * initOnServer only if the location is unregistered, and recurses on the rest from the success
     * callback. For example, [device, A registered, B] registers the device, skips A, registers B,
     * then succeeds. The first failure ends the chain, and the remaining locations are not
     * attempted.
     */
    private void registerLocations(@NonNull final List<BSAlertsLocationModel> unregisteredLocations, @NonNull final CompletionHandler complete) {
        final ArrayList<BSAlertsLocationModel> unregisteredLocs = new ArrayList<>(unregisteredLocations);

        if (unregisteredLocs.size() == 0) {
            complete.onSuccess();
            return;

        }
        BSAlertsLocationModel loc = unregisteredLocs.remove(0);
        if (loc.isRegisteredOnServer() == false) {
            loc.initOnServer(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    registerLocations(unregisteredLocs, complete);
                }

                @Override
                public void onFailure(Throwable e) {
                    complete.onFailure(e);
                }

            });

        } else {
            registerLocations(unregisteredLocs, complete);
        }
    }


    /**
     * Takes a snapshot of the list and count on the caller's thread when constructed, so later
     * changes to the manager do not alter what this thread writes.
     */
    private class SavingThread extends Thread {
        Context myContext;
        List<BSLocationModel> myLocations;
        int myLocationCount;

        public SavingThread(Context context) {
            super();
            myContext = context;
            myLocations = getLocations();
            myLocationCount = locationCount;
        }

        public void run() {
            try {

                Logger.iLog("FavMgr SAVING", "Starting Save - list is " + locations.size() + " with a count of " + locationCount, myContext);

                GsonBuilder gsonBuilder = new GsonBuilder();

                // Null fields are written out explicitly rather than being left out of the stored
                // JSON.
                gsonBuilder.serializeNulls();

                Type BSLocationListType = new TypeToken<List<BSFavoriteLocationModel>>() {
                }.getType();

                gsonBuilder.registerTypeAdapter(BSFavoriteLocationModel.class,
                        new BSFavoriteLocationModel.BSLocationModelSerializer());
                Gson gson = gsonBuilder.create();


                // Serializes the locations first, then stores the result as a string field of the
                // wrapper. loadLatest relies on this nesting when parsing.
                String locationListStr = gson.toJson(myLocations, BSLocationListType);

                BSFavLocManager.SaveDataObject dobj = new SaveDataObject();
                dobj.version = "1.0";
                dobj.locations = locationListStr;
                dobj.locationCount = myLocationCount;

                Type DataObjType = new TypeToken<SaveDataObject>() {
                }.getType();

                String dataStr = gson.toJson(dobj, DataObjType);

                // Save states of data to android device
                SharedPreferences settings = myContext.getSharedPreferences("BaronFavLocations_v2", Context.MODE_PRIVATE);
                // Only the most recently started saver may write. A thread replaced by a newer
                // save() returns here, so an older snapshot cannot overwrite a newer one. Holding
                // the manager's lock makes this check and the write one step.
                synchronized (BSFavLocManager.this) {
                    if (savingThread != this)
                        return;
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("locations_v2", dataStr);
                    // apply() commits to memory at once and writes to disk asynchronously.
                    editor.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Volatile so the check in SavingThread.run sees the thread that save() started most recently.
     */
    private volatile SavingThread savingThread;
    /**
     * Does nothing without an application context. Every call starts a new thread with a fresh
     * snapshot.
     */
    public void save() {
        Context context = ApplicationContextManager.getInstance().getAppContext();
        if (context == null) {
            return;
        }

        if (savingThread != null && savingThread.isAlive()) {
            Logger.iLog("FavMgr SAVING", "Interrupting current save for new request.", context);
            // Interrupting only signals the older thread. What keeps it from writing is the
            // savingThread check inside run().
            savingThread.interrupt();
        }
        savingThread = new SavingThread(context);
        savingThread.start();
    }

    /**
     * A null model leaves the current visible location unchanged.
     */
    public void setLocationVisible(BSLocationModel locationModel) {
        if (locationModel == null)
            return;

        visibleLocationId = locationModel.getUuid();

    }

    /**
     * Passes only success or failure to the caller and drops the server's JSON response.
     */
    public void updateLocationOnServer(@NonNull BSLocationModel loc, @NonNull final CompletionHandler complete) {
        ServerApi.getInstance().updateLocation(loc, new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject postResult) {
                complete.onSuccess();
            }

            @Override
            public void onFailure(Throwable error) {
                complete.onFailure(error);
            }
        });

    }

    /**
     * Its completion handler is injected by SerialExecutor just before run(). run() returns as
     * soon as the refresh starts, so the executor's handler, not run() returning, marks the task
     * as finished.
     */
    private static class FetchRunnable implements Runnable {
        BSWeatherLocationModel loc;
        public CompletionHandler complete;

        public FetchRunnable(BSWeatherLocationModel loc) {
            this.loc = loc;
        }

        @Override
        public void run() {
            Logger.iLog("SeqTest", "Starting " + loc.getNickName(), ApplicationContextManager.getInstance().getAppContext());
            loc.refreshWeatherData(true, new CompletionHandler() {
                @Override
                public void onSuccess() {
                    Logger.iLog("SeqTest", "Ending " + loc.getNickName(), ApplicationContextManager.getInstance().getAppContext());

                    complete.onSuccess();
                }

                @Override
                public void onFailure(Throwable error) {
                    Logger.iLog("SeqTest", "Ending " + loc.getNickName(), ApplicationContextManager.getInstance().getAppContext());

                    complete.onFailure(error);
                }
            });
        }
    }
    /**
     * Runs queued tasks one after another on the wrapped executor. The next task is scheduled only
     * from the shared handler's callback, so each asynchronous refresh finishes before the next
     * begins.
     */
    private static class SerialExecutor implements Executor {
        final Queue<Runnable> tasks = new ArrayDeque<>();
        final Executor executor;
        Runnable active;
        CompletionHandler complete;
        /**
         * When set to -1, complete fires once the queue is empty. Any other value fires it once,
         * when exactly that many tasks have finished.
         */
        int completeOnCount;
        int numCompleted;
        boolean calledComplete = false;
        CompletionHandler handler = new CompletionHandler() {
            @Override
            public void onSuccess() {
                // Counts finished tasks and shuts the pool down once none are queued. For example,
                // with three tasks and completeOnCount 1, the first completion fires complete and
                // schedules the second. The second only schedules the third, and the third shuts
                // the pool down and schedules nothing.
                numCompleted++;
                if (tasks.size() == 0 && executor instanceof ExecutorService)
                    ((ExecutorService) executor).shutdown();
                Logger.iLog("SeqTest", "Fetch for location complete.", ApplicationContextManager.getInstance().getAppContext());
                Logger.iLog("SeqTest", "tasks size: " + tasks.size() + ", completeOnCount: " + completeOnCount + ", numCompleted: " + numCompleted, ApplicationContextManager.getInstance().getAppContext());
                if (tasks.size() == 0 && (completeOnCount == -1 || numCompleted == completeOnCount)) {
                    complete.onSuccess();
                    return;
                }
                if (numCompleted == completeOnCount) {
                    Logger.iLog("SeqTest", "numCompleted == completeOnCount", ApplicationContextManager.getInstance().getAppContext());
                    complete.onSuccess();
                    scheduleNext();
                }
                else
                    scheduleNext();
            }

            @Override
            public void onFailure(Throwable error) {
                // A failed task counts the same as a finished one, so the queue keeps advancing.
                onSuccess();
            }
        };

        SerialExecutor(Executor executor, int completeOnCount, CompletionHandler complete) {
            this.executor = executor;
            this.complete = complete;
            this.completeOnCount = completeOnCount;
            numCompleted = 0;
        }

        /**
         * Wraps the task so that a FetchRunnable receives the shared handler before it runs, and
         * starts the task at once if nothing is active.
         */
        public synchronized void execute(@NonNull final Runnable r) {
            tasks.add(new Runnable() {
                public void run() {
                    if (r instanceof FetchRunnable)
                        ((FetchRunnable)r).complete = handler;
                    r.run();
                }
            });
            if (active == null)
                scheduleNext();
        }

        /**
         * Queues every task under one lock before starting the first, so none can run before the
         * whole batch is queued.
         */
        public synchronized void executeAll(List<Runnable> runList) {
            for (int i = 0; i < runList.size(); i++) {
                final Runnable r = runList.get(i);
                tasks.add(new Runnable() {
                    public void run() {
                        if (r instanceof FetchRunnable)
                            ((FetchRunnable)r).complete = handler;
                        r.run();
                    }
                });
            }
            if (active == null)
                scheduleNext();
        }



        /**
         * Sets active to the next queued task, or to null when the queue is empty, which lets a
         * later execute start a new run.
         */
        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                executor.execute(active);
            }
        }
    }
}
