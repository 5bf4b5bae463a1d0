/*
 * Keeps the map configuration in a MapsConfiguration shared-preferences file and applies it to a
 * WeatherMap. The inner settings object loads and saves those preferences. Product choices pass
 * through MapProductController, which turns product IDs into names and codes and selects layers on
 * the map. The controller is built without a map; initMap attaches one, applies the stored map
 * type, camera and products, then tells the delegate. Animation events from the map go to the
 * delegate, while lapseActive tracks the playback that toggleLapse starts and stops and that
 * onPause and updateMap clear.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.UI.Animation.AnimationBar;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A helper class for managing the map and its display and configuration.
 * 
 */
public class MapController implements WeatherMap.AnimationListener {
	// Interfaces
	public interface LegendLoadedCallback {
		void onLegendLoaded();
	}

	public interface MapLoadedCallback {
		void onMapLoaded();
	}

	/**
	 * Key for the location-pin flag, shared by the preferences, the intent extras and the layers
	 * bundle, so one name works along the whole round trip.
	 */
	public static final String LOCATION_PINS = "showLocationPins";
	// Some preference keys
	private static final String PRIMARY_PRODUCT = "primaryProduct";
	private static final String SECONDARY_PRODUCTS = "secondaryProducts";
	/**
	 * Codes are written by save next to the product names; load rebuilds the IDs from the names
	 * only.
	 */
	private static final String PRIMARY_PRODUCT_CODE = "primaryProductCode";
	private static final String SECONDARY_PRODUCT_CODES = "secondaryProductCodes";

	/*
	 * Map settings and other member variables
	 */
	private final Context context;
	private final MapSettings settings = new MapSettings();
	/**
	 * Optional; every callback to it in this class is guarded by a null check.
	 */
	public MapControllerDelegate delegate;

	// Map stuff
	protected boolean weatherMapLoaded;
	/**
	 * Null until initMap and again after destroy; isMapAvailable also requires weatherMapLoaded.
	 */
	protected WeatherMap map;
	/**
	 * True while a lapse started by toggleLapse runs; updateMap and onPause set it back to false.
	 */
	protected boolean lapseActive = false;
	private final MapProductController productController;
	/**
	 * Copied from the settings once in the constructor; updateMap changes settings.primaryProduct
	 * but not this field.
	 */
	public int primaryMapProduct;
	// Boolean indicating whether view automatically centered on alert.
	public boolean centeredMapOnAlertLocations = false;

	// Class to contain all our settings.
	private class MapSettings {
		/**
		 * These defaults stand only when the constructor skips load; load replaces every field
		 * with the stored values or its own defaults.
		 */
		public double latitude = 39.8283;
		public double longitude = -98.5795;
		public float zoom = 3.0f;
		public int mapType = GoogleMap.MAP_TYPE_NORMAL;
		public int transparencyBias = 50;
		public int resolutionBias2 = -1;
		public int resolutionBias = 50;
		public int primaryProduct = -1;
		public int[] secondaryProducts = {};
		public boolean useLongPressQuery = false;
		public boolean useViewCentering = false;
		public boolean showLegend = true;
		public boolean showLocationPins = true;

		/**
		 * False only when latitude is exactly -40 or longitude exactly -95; any other pair counts
		 * as valid.
		 */
		public boolean hasValidCoordinates() {
			return (latitude != -40 && longitude != -95);
		}

		public void load() {
			final Context context = MapController.this.context;
			final SharedPreferences prefs = context.getSharedPreferences("MapsConfiguration",
					Context.MODE_PRIVATE);
			showLegend = prefs.getBoolean("showLegend", true);
			showLocationPins = prefs.getBoolean(LOCATION_PINS, true);
			mapType = prefs.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL);
			// Coordinates are stored as whole microdegrees, so a stored 39828300 loads as about
			// 39.8283.
			latitude = prefs.getInt("latitude", 40000000) * 1e-6;
			longitude = prefs.getInt("longitude", -95000000) * 1e-6;
			zoom = prefs.getFloat("zoom", 3.0f);
			transparencyBias = prefs.getInt("transparencyBias", 50);
			resolutionBias2 = prefs.getInt("resolutionBias2", -1);
			resolutionBias = prefs.getInt("resolutionBias", 50);
			useLongPressQuery = prefs.getBoolean("longPressQuery", false);
			useViewCentering = prefs.getBoolean("viewCentering", true);

			primaryProduct = productController.getPrimaryProductIDForName(prefs.getString(PRIMARY_PRODUCT, ""));
			Set<String> sevStrings = prefs.getStringSet(SECONDARY_PRODUCTS, null);
			if (sevStrings == null) {
				// No saved set; fall back to a single product name stored under the same key.
				int id = productController.getSecondaryProductIDForName(prefs.getString(
						SECONDARY_PRODUCTS, ""));
				// After load the array is never empty: with nothing saved it holds the single ID
				// looked up for an empty name.
				secondaryProducts = new int[1];
				secondaryProducts[0] = id;
			}
			else {
				secondaryProducts = new int[sevStrings.size()];
				int i = 0;
				// The resulting order follows the set's iteration, not the order in which the
				// products were saved.
				for (String key : sevStrings) {
					secondaryProducts[i] = productController.getSecondaryProductIDForName(key);
					++i;
				}
			}
		}

		public void save() {
			final Context context = MapController.this.context;
			final SharedPreferences prefs = context.getSharedPreferences("MapsConfiguration",
					Context.MODE_PRIVATE);
			final SharedPreferences.Editor edit = prefs.edit();
			final WeatherMap map = MapController.this.map;

			// Without a map, or with no camera target, the position and zoom already in the file
			// are left as they are.
			CameraPosition cameraPosition = map != null ? map.getCameraPosition() : null;
			if (cameraPosition != null && cameraPosition.target != null) {
				// The cast truncates toward zero, so a latitude of 39.82834567 is stored as
				// 39828345.
				edit.putInt("latitude", (int) (cameraPosition.target.latitude * 1E6));
				edit.putInt("longitude", (int) (cameraPosition.target.longitude * 1E6));
				edit.putFloat("zoom", cameraPosition.zoom);
			}
			edit.putInt("mapType", mapType);
			edit.putBoolean("showLegend", showLegend);
			edit.putBoolean(LOCATION_PINS, showLocationPins);
			edit.putBoolean("viewCentering", useViewCentering);
			edit.putBoolean("longPressQuery", useLongPressQuery);
			edit.putInt("transparencyBias", transparencyBias);
			edit.putInt("resolutionBias2", resolutionBias2);
			edit.putInt("resolutionBias", resolutionBias);

			// A negative ID removes the stored name, so the next load looks up an empty name
			// instead.
			if (primaryProduct < 0) {
				edit.remove(PRIMARY_PRODUCT);
			}
			else {
				edit.putString(PRIMARY_PRODUCT, productController.getProductNameForID(primaryProduct));
				edit.putString(PRIMARY_PRODUCT_CODE,
						productController.getProductCodeForID(primaryProduct));
			}

			if (this.secondaryProducts == null || this.secondaryProducts.length == 0) {
				edit.remove(SECONDARY_PRODUCTS);
			}
			else {
				// HashSet drops duplicate names, so two IDs that share a name are saved only once.
				Set<String> prodNames = new HashSet<String>();
				for (int i = 0; i < this.secondaryProducts.length; i++) {
					prodNames.add(productController.getProductNameForID(secondaryProducts[i]));
				}
				edit.putStringSet(SECONDARY_PRODUCTS, prodNames);

				Set<String> prodCodes = new HashSet<String>();
				for (int i = 0; i < this.secondaryProducts.length; i++) {
					prodCodes.add(productController.getProductCodeForID(secondaryProducts[i]));
				}
				edit.putStringSet(SECONDARY_PRODUCT_CODES, prodCodes);
			}
			// apply writes to disk in the background, but the in-memory preferences show the edit
			// at once.
			edit.apply();
		}

		public void update(int primaryProduct, int[] secondaryProducts, int mapType,
				int transparencyBias, boolean showLegend, boolean showLocationPins,
				boolean useViewCentering, boolean useLongPressQuery, boolean save) {
			this.showLegend = showLegend;
			this.showLocationPins = showLocationPins;
			this.useViewCentering = useViewCentering;
			this.useLongPressQuery = useLongPressQuery;
			this.mapType = mapType;
			this.transparencyBias = transparencyBias;
			// Any negative ID collapses to -1 and an empty array is kept as null, which are the
			// same cases save treats as no product.
			if (primaryProduct < 0) {
				this.primaryProduct = -1;
			}
			else {
				this.primaryProduct = primaryProduct;
			}
			if (secondaryProducts == null || secondaryProducts.length == 0) {
				this.secondaryProducts = null;
			}
			else {
				this.secondaryProducts = secondaryProducts;
			}
			if (save) save();
		}

		// Gets settings from intent
		public void update(Intent intent, boolean save) {
			// Absent extras take the defaults given here; a missing selectedSevereArray leaves
			// secondaryProducts null.
			primaryProduct = intent.getIntExtra("selectedOverlay", -1);
			secondaryProducts = intent.getIntArrayExtra("selectedSevereArray");
			transparencyBias = intent.getIntExtra("transparencyBias", 50);
			showLegend = intent.getBooleanExtra("showLegend", true);
			showLocationPins = intent.getBooleanExtra(LOCATION_PINS, true);
			useViewCentering = intent.getBooleanExtra("viewCentering", true);
			useLongPressQuery = intent.getBooleanExtra("longPressQuery", true);
			// -1 means the extra was absent, so the current map type is kept.
			int m = intent.getIntExtra("mapType", -1);
			if (m != -1) {
				mapType = m;
			}
			if (save) save();
		}
	}

	// CONSTRUCTOR
	MapController(Context context, Boolean doNotLoadSettings) {
		this.context = context;
		productController = new MapProductController(context);

		// doNotLoadSettings is unboxed here, so it must not be null; when true, the MapSettings
		// field defaults are used as they are.
		if (!doNotLoadSettings) {
			this.loadSettings();
		}

		this.primaryMapProduct = settings.primaryProduct;
		// Note: The map object does not exist until initMap is called.
	}

	private void loadSettings() {
		settings.load();
	}

	private void saveSettings() {
		settings.save();
	}

	// CALLBACKS FROM THE WEATHERMAP
	@Override
	public void onAnimationStart(WeatherMap map) {
		// Start and stop only drive the delegate's animation bar; lapseActive is not changed here.
		if (delegate != null) {
			delegate.setAnimationBarState(AnimationBar.AnimationBarState.PLAYING);
			Log.e("weatherMapExt Animation", "Animation STARTED");
		}
	}

	@Override
	public void onAnimationStop(WeatherMap map) {
		if (delegate != null) {
			delegate.setAnimationBarState(AnimationBar.AnimationBarState.STOPPED);
			Log.e("weatherMapExt Animation", "Animation STOPPED");
		}
	}

	@Override
	public void onAnimationProgressChanged(WeatherMap map, Date currentLapseTime, int progress) {
		if (delegate != null) {
			delegate.setAnimationBarProgress(currentLapseTime, progress);
			Log.e("weatherMapExt Animation", "Animation progress = " + progress);
		}
	}

	/**
	 * The three loading callbacks are required by the listener interface and do nothing here.
	 */
	@Override
	public void onAnimationLoadingStart(WeatherMap map) {
	}

	@Override
	public void onAnimationLoadingFinish(WeatherMap map) {
	}

	@Override
	public void onAnimationLoadingProgressChanged(WeatherMap map, int loadedLapses, int totalLapses) {
	}

	Bundle buildBundleForMapLayersActivity() {
		// The keys below match those update(Intent) reads, so the layers screen can hand them back
		// unchanged; mapType comes from the live map and is -1 when no map is attached.
		Bundle b = productController.buildBundleForMapLayersActivity();
		b.putInt("mapType", getMapType());
		b.putInt("transparencyBias", settings.transparencyBias);

		b.putBoolean("showLegend", settings.showLegend);
		b.putBoolean(LOCATION_PINS, settings.showLocationPins);
		b.putBoolean("viewCentering", settings.useViewCentering);
		b.putBoolean("longPressQuery", settings.useLongPressQuery);
		return b;
	}

	void centerMapOnSettings() {
		// If we don't have valid settings, ask delegate to center map on current location.
		if (settings.hasValidCoordinates() == false && delegate != null) {
			delegate.centerMapOnCurrentLocation();
		}
		// The camera still moves to the stored coordinates right after the delegate call, and map
		// must already be set.
		map.moveCamera(new LatLng(settings.latitude, settings.longitude), settings.zoom);
	}

	public void destroy() {
		// Afterwards isMapAvailable is false, and a second call does nothing.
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

	public WeatherMap getMap() {
		return this.map;
	}

	public <T extends Layer> List<T> getMapLayersByType(Class<T> type) {
		if (!isMapAvailable()) {
			// Without a loaded map a new empty list is returned and the map is not touched.
			return new ArrayList<T>();
		}
		return map.getLayersByType(type);
	}

	public int getMapType() {
		if (map == null) {
			// invalid is currently defined as -1.
			return -1;
		}
		return map.getMapType();
	}

	public int getTransparencyBias() {
		return settings.transparencyBias;
	}

	public void hideLegend() {
		// Each show and hide setter persists at once but does not redraw the map.
		settings.showLegend = false;
		settings.save();
	}

	public void hideLocationPins() {
		settings.showLocationPins = false;
		settings.save();
	}

	public void initMap(WeatherMap mapView) {
		// The stored map type, or the configured default when none is stored, is applied and the
		// camera centered before the listener is registered.
		this.map = mapView;
		int defaultMap = GoogleMap.MAP_TYPE_NORMAL;
		String config_mapType = BaronForecast.getInstance().getDefaultMapType();
		// Only normal and hybrid are recognized, ignoring case; any other value keeps
		// MAP_TYPE_NORMAL.
		if (config_mapType.equalsIgnoreCase("normal")) defaultMap = GoogleMap.MAP_TYPE_NORMAL;
		else if (config_mapType.equalsIgnoreCase("hybrid")) defaultMap = GoogleMap.MAP_TYPE_HYBRID;
		final SharedPreferences mapPref = context.getSharedPreferences("MapsConfiguration",
				Context.MODE_PRIVATE);
		int mapType = mapPref.getInt("mapType", defaultMap);
		// With no stored map type the settings take the configured default, so the second
		// setMapType below uses it as well.
		if (!mapPref.contains("mapType")) settings.mapType = defaultMap;
		this.map.setMapType(mapType);
		this.centerMapOnSettings();

		this.map.setAnimationListener(this);
		this.map.setAnimationStep(75);

		// The map is marked loaded before the products are applied and before the delegate hears
		// mapLoaded.
		weatherMapLoaded = true;
		map.setMapType(settings.mapType);
		centerMapOnSettings();
		updateMapForSettings(false);

		if (delegate != null) {
			delegate.mapLoaded();
		}
	}

	public boolean isMapAvailable() {
		return (map != null && weatherMapLoaded == true);
	}

	public void onPause() {
		if (map == null) {
			return;
		}
		// Stops only a lapse started through toggleLapse; animation started by startMapAnimation
		// leaves lapseActive false and keeps running.
		if (lapseActive) {
			map.stopAnimation();
			lapseActive = false;
		}
	}

	public boolean onResume() {
		if (map == null) {
			return false;
		}
		// Next, check the default configuration file to see if we need to update
		// our product config.
		productController.updateProductConfig();
		this.updateMapForSettings(false);

		return true;
	}

	void panToLocation(double latitude, double longitude) {
		// The current zoom is read from the map before any availability check, so map must be set.
		this.panToLocation(latitude, longitude,
				map.getCameraPosition().zoom, true);
	}

	void pauseMapAnimation() {
		// These animation helpers require a map and leave lapseActive unchanged.
		map.pauseAnimation();
	}

	void setMapAnimationProgress(int progress) {
		map.setAnimationProgress(progress);
	}

	public void setMapPadding(int l, int t, int r, int b) {
		if (isMapAvailable()) {
			map.setPadding(l, t, r, b);
		}
	}

	public void setScrollGestureControlsEnabled(boolean scroll) {
		if (isMapAvailable()) {
			map.setScrollGesturesEnabled(scroll);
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

	// UI Functions.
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

	boolean toggleLapse() {
		if (map != null) {
			if (lapseActive) {
				map.stopAnimation();
				lapseActive = false;
			}
			else {
				map.startAnimation();
				lapseActive = true;
			}
			// Returns the new state; with no map nothing changes and false is returned.
			return lapseActive;
		}
		return false;
	}

	void updateMap(int primaryProduct, int[] secondaryProducts, int mapType, int transparencyBias,
			boolean showLegend, boolean showLocationPins, boolean useViewCentered,
			boolean useLongPressQuery, boolean isMapStateLoading, boolean includeAlertOverlays) {
		// Make sure we disable our lapse when changing layers.
		lapseActive = false;

		// The bias falls back from resolutionBias2 to resolutionBias: for example, -1 and 50 give
		// 50, which is then raised to 100, while a resolutionBias2 of 30 is used as 30.
		int resolutionBiasToUse2 = settings.resolutionBias2;
		if (resolutionBiasToUse2 == -1) {
			// User has not configured single-layer resolution. Check multi-layer resolution
			// settings.
			resolutionBiasToUse2 = settings.resolutionBias;
		}
		// A bias of 50 is bumped up to 100.
		if (resolutionBiasToUse2 == 50) {
			resolutionBiasToUse2 = 100;
		}

		// Layers are selected first, then the map type and the settings follow; map must be set
		// because its type is read below.
		productController.selectProduct(this, primaryProduct, secondaryProducts, transparencyBias,
				resolutionBiasToUse2, isMapStateLoading, includeAlertOverlays);
		if (delegate != null) {
			delegate.updateProductIndicators();
		}

		// Set the map style to match the desired map type (usu. Sat/Hybrid)
		if (mapType != map.getMapType()) {
			map.setMapType(mapType);
		}

		// Passing false keeps the new choices in memory only; they reach the preferences on the
		// next save, such as from a setter or a saving pan.
		settings.update(primaryProduct, secondaryProducts, mapType, transparencyBias, showLegend,
				showLocationPins, useViewCentered, useLongPressQuery, false);

		if (delegate != null) {
			delegate.mapUpdated();
		}
	}

	/**
	 * Loads the map configuration stored in the map settings object.
	 * 
	 * @param firstLoad
	 *            - Whether the map is loading for the first time. This value has no effect.
	 */
	void updateMapForSettings(boolean firstLoad) {
		// Single-layer resolution bias
		int resolution = settings.resolutionBias2;
		// Fall back to the multi-layer resolution bias if single-layer is unset.
		if (resolution == -1) {
			resolution = settings.resolutionBias;
		}

		// Finally, update the map for our settings.
		this.updateMap(settings.primaryProduct, settings.secondaryProducts,
				settings.mapType, settings.transparencyBias,
				settings.showLegend, settings.showLocationPins,
				settings.useViewCentering, settings.useLongPressQuery, false, true);
	}

	public void updateSettingsWithIntent(Intent intent) {
		// Persists the intent's values at once but does not apply them to the map;
		// updateMapForSettings or onResume does that.
		settings.update(intent, true);
	}

	/*
	 * Some panning/centering functions
	 */

	void panToLocation(double latitude, double longitude, float zoom) {
		// Both shorter overloads animate; only the five-argument form can move the camera without
		// animation.
		this.panToLocation(latitude, longitude, zoom, true);
	}

	void panToLocation(double latitude, double longitude, float zoom, boolean saveLocation) {
		this.panToLocation(latitude, longitude, zoom, saveLocation, true);
	}

	void panToLocation(double latitude, double longitude, float zoom, boolean saveLocation,
			boolean animate) {
		// Sanity check coordinates.
		if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
			// Out-of-range coordinates, such as a latitude of 91, are ignored without any error.
			return;
		}

		if (!isMapAvailable()) {
			// Returns in the same quiet way when no loaded map is present.
			return;
		}

		// Default to zoom
		if (zoom == -1)
			zoom = map.getCameraPosition().zoom;

		// If saving user location panning, update our settings accordingly and persist the change.
		// This will store the location and implicitly save the new zoom level.
		if (saveLocation) {
			// The settings fields are updated before the camera moves, and zoom is already
			// resolved from -1 by this point.
			settings.latitude = latitude;
			settings.longitude = longitude;
			settings.zoom = zoom;
			settings.save();
		}

		if (animate) {
			map.animateCamera(new LatLng(latitude, longitude), zoom);
		}
		else {
			map.moveCamera(new LatLng(latitude, longitude), zoom);
		}
	}

	void updateMap(boolean isMapStateLoading) {
		// Refreshes the selected product through the product controller; the map type and settings
		// are not touched here.
		productController.updateSelectedProduct(this, isMapStateLoading);
	}
}
