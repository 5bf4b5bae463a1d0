/*
 * Keeps the map's view of locations: a list of favorites, a list of temporary locations and an
 * optional current (device) location, each wrapped in a BSMapLocation that carries isActive,
 * isSelected, isCurrent and isTemporary flags. A refresh clears state, refills favorites and the
 * current location from a BSLocationDataSource or from the SDK singletons, and then flags the
 * active and selected entries by UUID. The flag setters only mark entries already in the lists, so
 * entries must be added first. Temporary entries survive a refresh and are dropped only by a full
 * reset or clearTempLocations.
 */
package com.sybemex.forecastsdk.ui.maps;

import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.ArrayList;
import java.util.List;

public class BSMapLocationController {
	List<BSMapLocation> favlocations = new ArrayList<>();
	List<BSMapLocation> templocations = new ArrayList<>();
	BSMapLocation currentLocation = null;
	BSLocationDataSource dataSource = null;

	/**
	 * A null model leaves any earlier current location in place. A non-null one replaces it and is
	 * marked isCurrent so it can be told apart once it is mixed into getLocations(true).
	 */
	public void addCurrentLocation(BSLocationModel loc) {
		if (loc == null) {
			return;
		}
		currentLocation = new BSMapLocation(loc);
		currentLocation.isCurrent = true;
	}
	
	/**
	 * Favorites are unique by UUID. A second model with an ID already present is ignored, so the
	 * first one added wins.
	 */
	public void addFavoriteLocation(BSLocationModel loc) {
		if (favoritesContainsLocationWithID(loc.getUuid()) == false) {
			BSMapLocation smapLocation = new BSMapLocation(loc);
			favlocations.add(smapLocation);
		}
	}

	public void addFavoriteLocations(List<BSLocationModel> locations) {
		for (BSLocationModel loc : locations) {
			addFavoriteLocation(loc);
		}
	}
	
	/**
	 * Uses the same UUID rule as favorites but checks only the temporary list, so one UUID may
	 * appear in both lists.
	 */
	public void addTempLocation(BSLocationModel loc) {
		if (tempContainsLocationWithID(loc.getUuid()) == false) {
			BSMapLocation smapLocation = new BSMapLocation(loc);
			smapLocation.isTemporary = true;
			templocations.add(smapLocation);
		}
		
	}
	
	public void clearActiveLocation() {
		for (BSMapLocation smapLocation : favlocations) {
			smapLocation.isActive = false;
		}
	}
	
	/**
	 * Temporary locations are kept unless fullReset is true. Both refresh methods pass false.
	 */
	public void clearAllLocations(boolean fullReset) {
		clearCurrentLocation();
		clearFavoriteLocations();
		clearActiveLocation();
		clearSelectedLocation();
		if (fullReset) {
			clearTempLocations();
		}
	}
	
	public void clearCurrentLocation() {
		currentLocation = null;
	}
	
	public void clearFavoriteLocations() {
		favlocations.clear();
	}
	
	public void clearSelectedLocation() {
		for (BSMapLocation smapLocation : getLocations(true)) {
			smapLocation.isSelected = false;
		}
	}
	
	public void clearTempLocations() {
		templocations.clear();
	}
	
	public int countFavoriteLocations() {
		return favlocations.size();
	}

	/**
	 * Counts every held entry, temporary ones included. For example, 3 favorites, 2 temporary
	 * entries and a current location give 6.
	 */
	public int countLocations() {
		int count = favlocations.size() + templocations.size();
		if (currentLocation != null) {
			count++;
		}
		return count;
	}
	
	public int countTempLocations() {
		return templocations.size();
	}
	
	public boolean favoritesContainsLocationWithID(String id) {
		for (BSMapLocation smapLocation : favlocations) {
			if (smapLocation.location.getUuid().equals(id)) {
				return true;
			}
		}
		return false;
	}
	
	public BSMapLocation getActiveLocation() {
		for (BSMapLocation smapLocation : favlocations) {
			if (smapLocation.isActive) {
				return smapLocation;
			}
		}
		return null;
	}
	
	public BSMapLocation getCurrentLocation() {
		return currentLocation;
	}
	
	public BSMapLocation getFavoriteLocationForID(String id) {
		ArrayList<BSMapLocation> filteredlocations = new ArrayList<>();
		for (BSMapLocation smapLocation : favlocations) {
			if (smapLocation.location.getUuid().equals(id)) {
				return smapLocation;
			}
		}
		return null;
	}
	
	/**
	 * Builds a new list of the favorites, with the current location appended last when
	 * includeCurrent is true and one is held. Temporary locations are never included.
	 */
	public List<BSMapLocation> getLocations(boolean includeCurrent) {
		List<BSMapLocation> mapLocations = new ArrayList<>();
		for (BSMapLocation mapLocation : favlocations) {
			mapLocations.add(mapLocation);
		}
		if (includeCurrent) {
			if (getCurrentLocation() != null) {
				mapLocations.add(getCurrentLocation());
			}
		}
		return mapLocations;
	}
	
	public BSMapLocation getSelectedLocation() {
		for (BSMapLocation smapLocation : getLocations(true)) {
			if (smapLocation.isSelected) {
				return smapLocation;
			}
		}
		return null;
	}
	
	public BSMapLocation getTempLocationForID(String id) {
		ArrayList<BSMapLocation> filteredlocations = new ArrayList<>();
		for (BSMapLocation smapLocation : templocations) {
			if (smapLocation.location.getUuid().equals(id)) {
				return smapLocation;
			}
		}
		return null;
	}
	
	public boolean hasActiveLocation() {
		for (BSMapLocation smapLocation : favlocations) {
			if (smapLocation.isActive) {
				return true;
			}
		}
		return false;
	}
	
	public boolean hasCurrentLocation() {
		return currentLocation != null;
	}
	
	public boolean hasSelectedLocation() {
		for (BSMapLocation smapLocation : getLocations(true)) {
			if (smapLocation.isSelected) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A null data source is ignored and the previous state is kept. Favorites and the current
	 * location must be added before the active and selected IDs are applied, because those calls
	 * only flag entries already present. Favorites are requested without the current location. The
	 * device location arrives separately through addCurrentLocation, which ignores null.
	 */
	public void refreshForDataSource(BSLocationDataSource dataSource) {
		if (dataSource == null) {
			return;
		}
		this.dataSource = dataSource;
		clearAllLocations(false);
		addFavoriteLocations(dataSource.getOrderedLocationList(false));
		addCurrentLocation(dataSource.getDeviceLocation());
		if (dataSource.getActiveLocation() != null) {
			setActiveLocationWithID(dataSource.getActiveLocation().getUuid());
		}
		if (dataSource.getSelectedLocation() != null) {
			setSelectedLocationWithID(dataSource.getSelectedLocation().getUuid());
		}
	}

	/**
	 * Follows the same refill order as refreshForDataSource but reads from the SDK singletons. The
	 * device location is added only when it is non-null and the device reports GPS.
	 */
	public void refreshWithoutDataSource() {
		clearAllLocations(false);
		addFavoriteLocations(BSFavLocManager.getInstance().getLocations());
		BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
		if (deviceLocation != null && GPSManager.getInstance().hasGPS()) {
			addCurrentLocation(deviceLocation);
		}
		if (BSActiveLocationManager.getInstance().getActiveLocation() != null) {
			setActiveLocationWithID((BSActiveLocationManager.getInstance().getActiveLocation().getUuid()));
		}
		if (BSActiveLocationManager.getInstance().getSelectedLocation() != null) {
			setSelectedLocationWithID(BSActiveLocationManager.getInstance().getSelectedLocation().getUuid());
		}
	}

	/**
	 * Every favorite is rewritten, so exactly the entries whose UUID equals id end up active. For
	 * example, favorites A and B with id "B" give A false and B true, and an id that matches
	 * nothing clears them all.
	 */
	public void setActiveLocationWithID(String id) {
		for (BSMapLocation smapLocation : favlocations) {
			smapLocation.isActive = smapLocation.location.getUuid().equals(id);
		}
	}

	/**
	 * Walks the favorites plus the current location, so the current location can also be selected.
	 * An unmatched id leaves nothing selected.
	 */
	public void setSelectedLocationWithID(String id) {
		for (BSMapLocation smapLocation : getLocations(true)) {
			smapLocation.isSelected = smapLocation.location.getUuid().equals(id);
		}
	}
	
	public boolean tempContainsLocationWithID(String id) {
		for (BSMapLocation smapLocation : templocations) {
			if (smapLocation.location.getUuid().equals(id)) {
				return true;
			}
		}
		return false;
	}
	
}
