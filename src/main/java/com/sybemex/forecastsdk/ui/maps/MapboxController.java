/*
 * Wraps a WeatherMapbox view: MapSettings holds the map preferences and mirrors them in the
 * "MapsConfiguration" SharedPreferences, MapboxProductController picks the weather products, and
 * an optional MapControllerDelegate receives animation and update events. The constructor loads
 * settings, and initMap then attaches the map, applies the map type, moves the camera and replays
 * the stored settings through updateMap. Most map-facing methods need initMap to have run first,
 * because several of them (startMapAnimation, pauseMapAnimation, panToLocation with two arguments,
 * centerMapOnSettings, updateMap) use map without a null check. Settings changes made through
 * updateMap stay in memory until some later call to MapSettings.save writes them out.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MbUtil;
import com.bradanor.velocityweather.Mapbox.WeatherMapbox;
import com.bradanor.velocityweather.UI.Animation.AnimationBar;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MapboxController implements WeatherMapbox.AnimationListener {

    /**
     * Public because the same key names the preference, the Bundle entry built for the layers
     * screen and the Intent extra read back in update(Intent).
     */
    public static final String LOCATION_PINS = "showLocationPins";
    /**
     * Preference keys for products; save stores each product's name and code, and load turns only
     * the stored names back into IDs.
     */
    private static final String PRIMARY_PRODUCT = "primaryProduct";
    private static final String PRIMARY_PRODUCT_CODE = "primaryProductCode";
    private static final String SECONDARY_PRODUCTS = "secondaryProducts";
    private static final String SECONDARY_PRODUCT_CODES = "secondaryProductCodes";
    public boolean centeredMapOnAlertLocations = false;
    public MapControllerDelegate delegate;
    /**
     * Copy of settings.primaryProduct, taken once in the constructor.
     */
    public int primaryMapProduct;
    protected WeatherMapbox map;
    /**
     * Set true by initMap and false by destroy; isMapAvailable needs this flag and a non-null map.
     */
    protected boolean weatherMapLoaded;
    /**
     * True only while an animation started by toggleLapse is running; updateMap resets it to false
     * without stopping the map.
     */
    protected boolean lapseActive = false;
    private MapboxProductController productController;
    private MapSettings settings = new MapSettings();

    private Context context;

    /**
     * When skipSettings is true the MapSettings field defaults stay in place, so primaryMapProduct
     * becomes -1 and the camera target is 39.8283, -98.5795 at zoom 3. The productController is
     * created before loadSettings because load uses it to turn stored names into IDs.
     */
    MapboxController(Context context, Boolean skipSettings) {
        this.context = context;
        productController = new MapboxProductController(context);

        if (!skipSettings){
            loadSettings();
        }
        primaryMapProduct = settings.primaryProduct;
    }

    private void loadSettings() {
        settings.load();
    }

    private void saveSettings() {
        settings.save();
    }

    /**
     * The keys added here match the extras that MapSettings.update(Intent) reads back, so settings
     * survive the round trip through the layers screen; mapType is 0 when no map is attached.
     */
    Bundle buildBundleForMapLayersActivity() {
        Bundle bundle = productController.buildBundleForMapLayersActivity();
        bundle.putInt("mapType", getMapType());
        bundle.putInt("transparencyBias", settings.transparencyBias);
        bundle.putBoolean("showLegend", settings.showLegend);
        bundle.putBoolean(LOCATION_PINS, settings.showLocationPins);
        bundle.putBoolean("viewCentering", settings.useViewCentering);
        bundle.putBoolean("longPressQuery", settings.useLongPressQuery);

        return bundle;
    }

    /**
     * hasValidCoordinates rejects only a latitude of exactly -40 or a longitude of exactly -95. If
     * it rejects them, the delegate is asked to center on the current location.
     */
    void centerMapOnSettings() {
        if (!settings.hasValidCoordinates()) {
            if (delegate != null) {
                delegate.centerMapOnCurrentLocation();
            }
        }

        // This runs whether or not the coordinates were valid, and it needs map to be non-null.
        map.moveCamera(new LatLng(settings.latitude, settings.longitude), settings.zoom);
    }

    /**
     * Nothing happens when no map is attached. Afterwards isMapAvailable returns false until
     * initMap runs again.
     */
    public void destroy() {
        if (map != null) {
            map.stopAnimation();

            map.invalidate();
            map = null;
            weatherMapLoaded = false;
        }
    }

    MapProductEntry getDisplayedProduct() {
        return productController.getDisplayedProduct();
    }

    public WeatherMapbox getMap() {
        return this.map;
    }

    /**
     * Returns a fresh empty list rather than null when the map is missing or not yet loaded.
     */
    public <T extends MapboxLayer> List<T> getMapLayersByType(Class<T> t) {
        if (!isMapAvailable()) {
            return new ArrayList<>();
        }
        return map.getLayersByType(t);
    }

    public int getMapType() {
        return map == null ? 0 : map.getMapType();
    }

    public int getTransparencyBias() {
        return settings.transparencyBias;
    }

    /**
     * Each show and hide setter below calls save, which writes every setting and, when a map
     * exists, the current camera position.
     */
    public void hideLegend() {
        settings.showLegend = false;
        settings.save();
    }

    public void hideLocationPins() {
        settings.showLocationPins = false;
        settings.save();
    }

    /**
     * Order matters: the listener is registered before the map type is set, and
     * updateMapForSettings calls map.getMapType, so map must be assigned first. The delegate's
     * mapLoaded call waits until the map style is ready through the getStyle callback.
     */
    public void initMap(WeatherMapbox mapbox) {
        this.map = mapbox;
        this.map.setAnimationListener(this);
        this.map.setAnimationStep(75);

        weatherMapLoaded = true;
        this.map.setMapType(settings.mapType);

        centerMapOnSettings();
        updateMapForSettings(false);

        if (delegate != null) {
            this.map.getMap().getStyle(style -> delegate.mapLoaded());
        }


    }

    public boolean isMapAvailable() {
        return map != null && weatherMapLoaded;
    }

    @Override
    public void onAnimationLoadingFinish(WeatherMapbox map) {
    }

    @Override
    public void onAnimationLoadingProgressChanged(WeatherMapbox map, int progress,int step) {
    }

    @Override
    public void onAnimationLoadingStart(WeatherMapbox map) {
    }

    /**
     * Passes the frame time and index to the delegate so it can move the animation bar; the event
     * is logged only when a delegate exists.
     */
    @Override
    public void onAnimationProgressChanged(WeatherMapbox map, Date currentFrameTime, int frameIndex) {
        if (delegate != null) {
            delegate.setAnimationBarProgress(currentFrameTime, frameIndex);
            Log.e("weatherMapExt Animation","Animation progress = " + frameIndex);
        }
    }

    @Override
    public void onAnimationStart(WeatherMapbox map) {
        if (delegate != null) {
            delegate.setAnimationBarState(AnimationBar.AnimationBarState.PLAYING);
            Log.e("weatherMapExt Animation","Animation STARTED");
        }
    }

    @Override
    public void onAnimationStop(WeatherMapbox map) {
        if (delegate != null) {
            delegate.setAnimationBarState(AnimationBar.AnimationBarState.STOPPED);
            Log.e("weatherMapExt Animation","Animation STOPPED");
        }
    }

    /**
     * Stops only animations started through toggleLapse; an animation started by startMapAnimation
     * leaves lapseActive false and keeps running.
     */
    public void onPause() {
        if (map == null) {
            return;
        }

        if (lapseActive) {
            map.stopAnimation();
            lapseActive = false;
        }
    }

    /**
     * Returns false when no map is attached. Otherwise it refreshes the product configuration,
     * then reapplies the stored settings, and returns true.
     */
    public boolean onResume() {
        if (map == null) {
            return false;
        }

        productController.updateProductConfig();

        updateMapForSettings(false);

        return true;
    }

    /**
     * Keeps the current zoom. It reads the camera position before any availability check, so map
     * must be non-null.
     */
    void panToLocation(double lat, double lon) {
        panToLocation(lat, lon, (float) map.getCameraPosition().zoom);
    }

    void pauseMapAnimation() {
        map.pauseAnimation();
    }

    void setMapAnimationProgress(int index) {
        map.setAnimationProgress(index);
    }

    public void setMapPadding(int left, int top, int right, int bottom) {
        if (isMapAvailable()) {
            map.setPadding(left, top, right, bottom);
        }
    }

    public void setScrollGestureControlsEnabled(boolean enabled) {
        if (isMapAvailable()) {
            map.setScrollGesturesEnabled(enabled);
        }
    }

    public void setShowLegend(boolean showLegend) {
        settings.showLegend = showLegend;
        settings.save();
    }

    public void setShowLocationPins(boolean showLocationPins) {
        settings.showLocationPins = showLocationPins;
        settings.save();
    }

    public boolean shouldShowLegend() {
        return settings.showLegend;
    }

    public boolean shouldShowLocationPins() {
        return settings.showLocationPins;
    }

    public boolean shouldUseLongPressQuery() {
        return settings.useLongPressQuery;
    }

    public boolean shouldUseViewCentering() {
        return settings.useViewCentering;
    }

    public void showLegend() {
        settings.showLegend = true;
        settings.save();
    }

    public void showLocationPins() {
        settings.showLocationPins = true;
        settings.save();
    }

    void startMapAnimation() {
        map.startAnimation();
    }

    void stopMapAnimation() {
        map.stopAnimation();
    }

    /**
     * Returns true only when this call started the animation; it returns false when it stopped one
     * or when there is no map.
     */
    boolean toggleLapse() {
        if (map != null && !lapseActive) {
            map.startAnimation();
            lapseActive = true;
            return true;
        }
        if (map != null && lapseActive) {
            map.stopAnimation();
            lapseActive = false;
            return false;
        }
        return false;
    }

    /**
     * Picks the products, updates the map type and copies every value into the in-memory settings,
     * then notifies the delegate. Map must be non-null because its type is compared directly.
     */
    void updateMap(int primaryProduct, int[] secondaryProducts, int myMapType, int transparencyBias, boolean showLegend, boolean showLocationPins, boolean useViewCentering, boolean useLongPressQuery, boolean clearLocations, boolean addLocations) {
        lapseActive = false;

        // resolutionBias2 takes precedence unless it is -1. With the defaults (-1 and 50) the
        // result is 50, which becomes 100 below; with resolutionBias2 = 75 the value passed on is
        // 75.
        int resolutionBias = settings.resolutionBias2 == -1 ? settings.resolutionBias : settings.resolutionBias2;
        // A resolution bias of 50 is treated as 100.
        if (resolutionBias == 50) {
            resolutionBias = 100;
        }

        productController.selectProduct(this, primaryProduct, secondaryProducts, transparencyBias, resolutionBias, clearLocations, addLocations);

        if (delegate != null) {
            delegate.updateProductIndicators();
        }

        // The map type is set only when it differs, so an unchanged type does not reset the map.
        if (myMapType != map.getMapType()) {
            map.setMapType(myMapType);
        }

        // save is false here, so these values reach SharedPreferences only on the next save call.
        settings.update(primaryProduct, secondaryProducts, myMapType, transparencyBias, showLegend, showLocationPins, useViewCentering, useLongPressQuery, false);

        if (delegate != null) {
            delegate.mapUpdated();
        }
    }

    /**
     * Replays the stored settings through updateMap, passing false for clearLocations and true for
     * addLocations; updateMap works out the resolution bias again itself.
     */
    void updateMapForSettings(boolean clearLocations) {
        int resolutionBias = settings.resolutionBias2 == -1 ? settings.resolutionBias : settings.resolutionBias2;
        if (resolutionBias == 50) {
            resolutionBias = 100;
        }

        updateMap(settings.primaryProduct, settings.secondaryProducts, settings.mapType, settings.transparencyBias, settings.showLegend, settings.showLocationPins, settings.useViewCentering, settings.useLongPressQuery, false, true);
    }

    /**
     * Copies the Intent extras into settings and saves them. The map is not redrawn; onResume or
     * updateMapForSettings applies the new values.
     */
    public void updateSettingsWithIntent(Intent data) {
        settings.update(data, true);
    }

    /**
     * This overload animates the camera and stores the target in settings.
     */
    void panToLocation(double lat, double lon, float zoom) {
        panToLocation(lat, lon, zoom, true);
    }

    void panToLocation(double lat, double lon, float zoom, boolean animate) {
        panToLocation(lat, lon, zoom, true, animate);
    }

    /**
     * The bounds are inclusive, so latitude 90 and longitude -180 are accepted, and anything
     * outside returns quietly. A zoom of -1 keeps the current camera zoom. When useKeyboard is
     * true, the target is written into the in-memory settings and save is called before the camera
     * moves.
     */
    void panToLocation(double lat, double lon, float zoom, boolean useKeyboard, boolean animate) {
        if (lat < -90) {
            return;
        }
        if (lat > 90) {
            return;
        }
        if (lon < -180) {
            return;
        }
        if (lon > 180) {
            return;
        }

        if (!isMapAvailable()) {
            return;
        }

        if (zoom == -1) {
            zoom = (float) map.getCameraPosition().zoom;
        }

        if (useKeyboard) {
            settings.latitude = lat;
            settings.longitude = lon;
            settings.zoom = zoom;
            settings.save();
        }

        if (animate) {
            map.animateCamera(new LatLng(lat, lon), zoom);
        } else {
            map.moveCamera(new LatLng(lat, lon), zoom);
        }

    }

    /**
     * Re-applies the currently selected product through the product controller and does not touch
     * settings or the map type.
     */
    void updateMap(boolean clearLocations) {
        productController.updateSelectedProduct(this, clearLocations);
    }

    public interface LegendLoadedCallback {
        void onLegendLoaded();
    }

    public interface MapLoadedCallback {
        void onMapLoaded();
    }

    /**
     * An inner class, so load and save reach the outer context, map and productController; the
     * field values are the defaults until load runs.
     */
    private class MapSettings {
        public double latitude = 39.8283;
        public double longitude = -98.5795;
        public float zoom = (float) 3;
        public int mapType = WeatherMapbox.MAP_TYPE_NORMAL;
        public int transparencyBias = 15;
        /**
         * -1 means no second value is set, and updateMap then falls back to resolutionBias.
         */
        public int resolutionBias2 = -1;
        public int resolutionBias = 50;

        public int primaryProduct = -1;
        public int[] secondaryProducts = new int[0];

        // Views
        public boolean useLongPressQuery = false;
        public boolean useViewCentering = false;
        public boolean showLegend = true;
        public boolean showLocationPins = true;

        public boolean hasValidCoordinates() {
            return latitude != -40 && longitude != -95;
        }

        public void load() {
            SharedPreferences prefs = context.getSharedPreferences("MapsConfiguration", Context.MODE_PRIVATE);

            showLegend = prefs.getBoolean("showLegend", true);
            showLocationPins = prefs.getBoolean(LOCATION_PINS, true);

            // load always starts from the normal map type and does not read the "mapType" value
            // that save writes.
            mapType = WeatherMapbox.MAP_TYPE_NORMAL;

            // Coordinates are stored as integer millionths of a degree: the default 40000000 *
            // 1E-6 gives 40.0, and save turns 39.8283 into 39828300.
            latitude = (double) prefs.getInt("latitude", 40000000) * 1E-6;
            longitude = (double) prefs.getInt("longitude", -95000000) * 1E-6;
            zoom = prefs.getFloat("zoom", 3);
            transparencyBias = prefs.getInt("transparencyBias", 15);
            resolutionBias2 = prefs.getInt("resolutionBias2", -1);
            resolutionBias = prefs.getInt("resolutionBias", 50);

            useLongPressQuery = prefs.getBoolean("longPressQuery", false);
            // When no value is stored, view centering defaults to true here, whereas the field
            // default is false.
            useViewCentering = prefs.getBoolean("viewCentering", true);

           primaryProduct = productController.getPrimaryProductIDForName(prefs.getString(PRIMARY_PRODUCT, ""));

            // If no string set is stored, a single string stored under the same key is read
            // instead, and the result is always a one-element array.
            Set<String> savedSecondaryProducts = prefs.getStringSet(SECONDARY_PRODUCTS, null);
            if (savedSecondaryProducts == null) {
                int secondaryProduct = productController.getSecondaryProductIDForName(prefs.getString(SECONDARY_PRODUCTS, ""));
                secondaryProducts = new int[1];
                secondaryProducts[0] = secondaryProduct;
            } else {
                // A set has no defined order, so the array order need not match the order used
                // when saving.
                secondaryProducts = new int[savedSecondaryProducts.size()];
                int counter = 0;
                for (String item : savedSecondaryProducts) {
                    secondaryProducts[counter++] = productController.getSecondaryProductIDForName(item);
                }
            }
        }

        public void save() {
            SharedPreferences prefs = context.getSharedPreferences("MapsConfiguration", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();

            // The camera target and zoom are written only when a map exists; otherwise the earlier
            // stored values stay. The zoom goes through MbUtil.fromGm before storing.
            CameraPosition pos = map == null ? null : map.getCameraPosition();
            if ((pos != null) && (pos.target != null)) {
                editor.putInt("latitude", (int) (pos.target.getLatitude() * 1E6));
                editor.putInt("longitude", (int) (pos.target.getLongitude() * 1E6));
                editor.putFloat("zoom", (float) (MbUtil.fromGm(pos.zoom)));
            }

            editor.putInt("mapType", mapType);
            editor.putBoolean("showLegend", showLegend);
            editor.putBoolean(LOCATION_PINS, showLocationPins);
            editor.putBoolean("viewCentering", useViewCentering);
            editor.putBoolean("longPressQuery", useLongPressQuery);

            editor.putInt("transparencyBias", transparencyBias);
            editor.putInt("resolutionBias2", resolutionBias2);
            editor.putInt("resolutionBias", resolutionBias);

            // A negative ID removes only the stored name, while any stored code stays.
            if (primaryProduct < 0) {
                editor.remove(PRIMARY_PRODUCT);
            } else {
                editor.putString(PRIMARY_PRODUCT, productController.getProductNameForID(primaryProduct));
                editor.putString(PRIMARY_PRODUCT_CODE, productController.getProductCodeForID(primaryProduct));
            }

            // null and an empty array are treated the same, and both remove the stored name set.
            if ((secondaryProducts == null) || (secondaryProducts.length == 0)) {
                editor.remove(SECONDARY_PRODUCTS);
            } else {
                // Names go into a HashSet, so two IDs with the same name are stored once and the
                // set can be smaller than the array.
                Set<String> productNames = new HashSet<String>();
                for (int i = 0; i < secondaryProducts.length; i++) {
                    String productName = productController.getProductNameForID(secondaryProducts[i]);
                    productNames.add(productName);
                }
                editor.putStringSet(SECONDARY_PRODUCTS, productNames);

                Set<String> productCodes = new HashSet<String>();
                for (int i = 0; i < secondaryProducts.length; i++) {
                    String productCode = productController.getProductCodeForID(secondaryProducts[i]);
                    productCodes.add(productCode);
                }
                editor.putStringSet(SECONDARY_PRODUCT_CODES, productCodes);
            }

            // apply writes the changes asynchronously; the in-memory fields are already current.
            editor.apply();
        }

        /**
         * Any negative primary ID is stored as -1, and an empty secondary array is stored as null,
         * which save handles the same as empty.
         */
        public void update(int primaryProductID, int[] secondaryProductIDs, int mapType, int transparencyBias, boolean showLegend, boolean showLocationPins, boolean useViewCentering, boolean useLongPressQuery, boolean save) {
            this.showLegend = showLegend;
            this.showLocationPins = showLocationPins;
            this.useViewCentering = useViewCentering;
            this.useLongPressQuery = useLongPressQuery;
            this.mapType = mapType;
            this.transparencyBias = transparencyBias;

            if (primaryProductID < 0) {
                this.primaryProduct = -1;
            } else {
                this.primaryProduct = primaryProductID;
            }

            if ((secondaryProductIDs == null) || (secondaryProductIDs.length == 0)) {
                this.secondaryProducts = null;
            } else {
                this.secondaryProducts = secondaryProductIDs;
            }

            if (save) {
                save();
            }
        }

        public void update(Intent data, boolean save) {
            // A missing "selectedSevereArray" extra leaves secondaryProducts null.
            primaryProduct = data.getIntExtra("selectedOverlay", -1);
            secondaryProducts = data.getIntArrayExtra("selectedSevereArray");

            transparencyBias = data.getIntExtra("transparencyBias", 15);
            this.showLegend = data.getBooleanExtra("showLegend", true);
            this.showLocationPins = data.getBooleanExtra(LOCATION_PINS, true);
            this.useViewCentering = data.getBooleanExtra("viewCentering", true);
            // A missing extra turns long-press query on here, while load defaults it to off.
            this.useLongPressQuery = data.getBooleanExtra("longPressQuery", true);

            // -1 means the extra is missing, and the current map type is then kept.
            int myMapType = data.getIntExtra("mapType", -1);
            if (myMapType != -1) {
                this.mapType = myMapType;
            }

            if (save) {
                save();
            }
        }
    }


}
