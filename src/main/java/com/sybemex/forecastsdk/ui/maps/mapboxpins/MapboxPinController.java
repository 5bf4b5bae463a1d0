package com.sybemex.forecastsdk.ui.maps.mapboxpins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MbUtil;
import com.bradanor.velocityweather.Mapbox.WeatherMapbox;
import com.bradanor.velocityweather.Utilities.Geocoder;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;
import com.sybemex.forecastsdk.ui.maps.AdvancedMapboxFragment;
import com.sybemex.forecastsdk.ui.maps.BSMapLocation;
import com.sybemex.forecastsdk.utils.Logger;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Overall controller for rendering pins on the map. {@link PinControllerDelegate} protocol must be implemented by your controlling object and handed to
 * the pin controller for it to work properly
 */
public class MapboxPinController implements MetarPinsLayerListener {
	protected static final String TAG = "BaronWx:Pins";
	public static final String DEVICE_LOCATION_PIN_ID = "device";
	public static final String TEMPORARY_LOCATION_PIN_ID = "tempDevice";

	protected HashMap<String, PlacePin> pinMap = new HashMap<>();
	protected MetarPinsLayer pinsLayer = null;
	protected Symbol temporaryMarker = null;
	protected PlacePin lastSelectedPin = null;
	protected String selectedLocationID = "";
	public PinControllerDelegate delegate;

	private Context context;
	private boolean isDestroyed = false;

	/**
	 * Map of marker symbols to pin objects
	 */
	public final HashMap<Symbol, PlacePin> markerToPinMap = new HashMap<Symbol, PlacePin>();
	private BSWeatherLocationModelListener locListener;

	/**
	 * Create a new instance of the pin controller. Delegate MUST be set to properly function.
	 */
	public MapboxPinController(Context context) {
		this.context = context;
	}

	/**
	 * Create and return a new place pin to display on the map
	 *
	 * @param loc       Map location to create a new pin from
	 * @param favorited True if the pin represents a favorited location, false if it is a temporary pin only
	 * @return A populated place pin
	 */
	private PlacePin addPlacePin(BSMapLocation loc, boolean favorited) {
		if (delegate == null) {
			Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to add a place pin.", context);
			return null;
		}

		Symbol oldMarker = null;
		boolean showOldWindow = false;

		PlacePin oldPin = pinMap.get(loc.getID());
		if (oldPin != null && oldPin.marker != null) {
			oldMarker = oldPin.marker;
			showOldWindow = isInfoWindowShown(oldMarker);
			markerToPinMap.remove(oldPin.marker);
			pinMap.remove(DEVICE_LOCATION_PIN_ID);
			pinsLayer.removeMarker(oldPin.marker);
		}

		PlacePin refMapPin = delegate.getPinFactory().createPlacePin(loc, PlacePin.PinStyle.STANDARD, !favorited, this);

		rebuildMarkerForPin(refMapPin, false);

		if (showOldWindow) {
			showInfoWindow(refMapPin.marker);
			setLastSelectedPin(refMapPin);
		}

		return refMapPin;
	}

	/**
	 * Unsubscribe any listeners from the last selected pin before overwriting that pin with a new one
	 */
	private void clearLastSelectedPin() {
		if (lastSelectedPin != null) {
			lastSelectedPin.loc.removeWeatherListener(getLocListener());
			lastSelectedPin = null;
		}
	}

	private BSWeatherLocationModelListener getLocListener() {
		if (locListener == null) {
			locListener = new BSWeatherLocationModelListener() {

				@Override
				public void willUpdateCurrentConditions() {

				}

				@Override
				public void willUpdateTodayForecast() {

				}

				@Override
				public void willUpdateAlerts() {

				}

				@Override
				public void willUpdateSunEvents() {

				}

				@Override
				public void willUpdateMoonPhases() {

				}

				@Override
				public void willUpdateHourlyForecast() {

				}

				@Override
				public void willUpdateDailyForecast() {

				}

				@Override
				public void didUpdateAlerts(BSWeatherLocationModel loc) {
					if (lastSelectedPin != null && lastSelectedPin.marker != null && isInfoWindowShown(lastSelectedPin.marker)) {
						hideInfoWindow(lastSelectedPin.marker);
						showInfoWindow(lastSelectedPin.marker);
					}
				}

				@Override
				public void didUpdateMoonPhases() {

				}

				@Override
				public void didUpdateSunEvents() {

				}

				@Override
				public void didUpdateHourlyForecast() {

				}

				@Override
				public void didUpdateDailyForecast() {

				}

				@Override
				public void didUpdateTodayForecast() {

				}

				@Override
				public void didUpdateCurrentConditions() {
					if (lastSelectedPin != null && lastSelectedPin.marker != null && isInfoWindowShown(lastSelectedPin.marker)) {
						hideInfoWindow(lastSelectedPin.marker);
						showInfoWindow(lastSelectedPin.marker);
					}
				}

			};
		}
		return locListener;
	}

	/**
	 * Handler for when an info window is clicked. Shows the conditions dialog for the location through the delegate when the location has alerts or
	 * is a temporary pin
	 *
	 * @param marker Marker for the popup that was clicked
	 */
	private void handleInfoWindowClick(Symbol marker) {
		PlacePin selPin = markerToPinMap.get(marker);
		if (selPin != null) {
			setLastSelectedPin(selPin);
			if (selPin.loc.getAlerts() != null && (selPin.loc.getUuid().contains(TEMPORARY_LOCATION_PIN_ID) || selPin.loc.getAlerts().size() > 0)) {
				if (delegate != null) {
					delegate.showLocationConditionsDialog(selPin);
				}
			}
		}
	}

	private void hideInfoWindow(Symbol symbol) {
		delegate.getMap().deselectMarkers();
	}


	private boolean isInfoWindowShown(Symbol marker) {
		return delegate.getMap().isInfoWindowVisible(marker.getId());
	}

	private void removeAllTemporaryPins() {
		for (final Iterator<String> iter = pinMap.keySet().iterator(); iter.hasNext(); ) {
			String key = iter.next();

			if (!key.contains(TEMPORARY_LOCATION_PIN_ID)) {
				continue;
			}
			PlacePin pin = pinMap.get(key);
			markerToPinMap.remove(pin.marker);
			pinsLayer.removeMarker(pin.marker);
			iter.remove();
		}
	}

	private void setLastSelectedPin(PlacePin pin) {
		if (lastSelectedPin != null) {
			clearLastSelectedPin();
		}
		lastSelectedPin = pin;
		pin.loc.addWeatherListener(getLocListener());
	}

	/**
	 * Hide the info window of the most recently selected pin, remove its marker if it is temporary and set the last selected pin to null
	 */
	protected void clearTemporaryPin() {
		hideInfoWindow(lastSelectedPin.marker);
		if (lastSelectedPin.isTemporary()) {
			pinsLayer.removeMarker(lastSelectedPin.marker);
		}

		clearLastSelectedPin();
		temporaryMarker = null;
	}

	public void destroy() {
		for (PlacePin pin : pinMap.values()) {
			pin.marker = null;
			pin.infoWindowShown = false;
		}
		removeAllPins();
		markerToPinMap.clear();
		pinsLayer = null;
		isDestroyed = true;
		context = null;
	}

	/**
	 * Get pin associated with given ID. Will return null if ID is not present
	 *
	 * @param ref String ref ID to look up
	 * @return Reference pin object or null
	 */
	public PlacePin getPin(String ref) {
		return pinMap.get(ref);
	}

	/**
	 * Check whether a click point falls inside the callout area placed at the given anchor offset
	 */
	public void handleClickCallout(Feature feature, PointF point, PointF anchorOffset) {
		View calloutView = new View(context);
		View innerLayout = new View(context);
		Rect rect = new Rect();
		innerLayout.getHitRect(rect);
		rect.offset((int) anchorOffset.x, (int) anchorOffset.y);
		rect.offset(0, -calloutView.getMeasuredHeight());

		//Check if it's in the bounding box of the marker
		if (rect.contains((int) point.x, (int) point.y)) {

			String alertURL = feature.getStringProperty("call-out");

		}
	}

	protected void handleMapClick(LatLng pos) {
		if (delegate != null && delegate.shouldUseLongPressQuery()) {
			if (lastSelectedPin != null && lastSelectedPin.marker != null) {
				clearTemporaryPin();
			}
		} else {
			if (lastSelectedPin != null && lastSelectedPin.marker != null) {
				clearTemporaryPin();
			} else if (temporaryMarker != null && isVisible(temporaryMarker) == true) {
				updateTemporaryMarker(null);
			} else {
				updateTemporaryMarker(pos);
			}
		}
	}

	protected void handleMapLongClick(LatLng pos) {
		if (delegate == null) {
			Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting handleMapLongClick.", context);
		} else {
			if (delegate.shouldUseLongPressQuery()) {
				if (lastSelectedPin != null && lastSelectedPin.marker != null) {
					clearTemporaryPin();
				} else if (temporaryMarker != null && isVisible(temporaryMarker)) {
					updateTemporaryMarker(null);
				} else {
					updateTemporaryMarker(pos);
				}
			}
		}
	}

	public boolean hasCurrentLocationPin() {
		return pinMap.get(DEVICE_LOCATION_PIN_ID) != null;
	}

	public void hideAllInfoWindows() {
		if (pinsLayer != null) {
			pinsLayer.hideAllInfoWindows();
		}
	}

	protected boolean isVisible(Symbol marker) {
		if (delegate == null || delegate.getMap() == null) {
			return false;
		}

		LatLng posGM = marker.getLatLng();

		return delegate.getMap().getProjection().getVisibleRegion().latLngBounds.contains(posGM);
	}

	@Override
	public void metarPinsLayerOnFeatureClick(Feature feature) {
		if (lastSelectedPin != null && lastSelectedPin.marker != null) {
			clearTemporaryPin();
		}
		long marker = feature.getNumberProperty("id").longValue();
		for (PlacePin item : pinMap.values()) {
			if (marker == item.marker.getId()) {
				setLastSelectedPin(item);
				showInfoWindow(item.marker);
				break;
			}
		}
	}

	@Override
	public void metarPinsLayerOnInfoWindowClick(Symbol symbol) {
		handleInfoWindowClick(symbol);
	}

	@Override
	public void metarPinsLayerOnMapClick(@NonNull LatLng point) {
		handleMapClick(point);
	}

	@Override
	public void metarPinsLayerOnMapLongClick(@NonNull LatLng point) {
		handleMapLongClick(point);
	}

	@Override
	public void metarPinsLayerOnMarkerClick(Symbol marker) {
		if (lastSelectedPin != null && lastSelectedPin.marker != null) {
			clearTemporaryPin();
		}

		PlacePin selPin = markerToPinMap.get(marker);
		if (selPin != null) {
			setLastSelectedPin(selPin);
		}
		if (isInfoWindowShown(marker)) {
			hideInfoWindow(marker);
		} else {

			showInfoWindow(marker);
			if (delegate != null) {
				if (delegate.shouldUseViewCentering()) {
					delegate.centerMapLocation(marker.getLatLng().getLatitude(), marker.getLatLng().getLongitude(), -1.0F);
				}
			}
		}
	}

	public void placeCurrentLocationPin() {
		if (delegate == null) {
			Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to place current location.", context);
		} else {
			BSMapLocation deviceLoc = delegate.getDeviceLocation();
			if (deviceLoc != null && deviceLoc.location != null && deviceLoc.location.getLatitude() != 0.0 && deviceLoc.location.getLongitude() != 0.0) {
				if (!delegate.isMapLapsing()) {
					placeCurrentLocationPin(deviceLoc);
				}
			}
		}
	}

	public void rebuildFavoritePlacePins() {

		if (delegate == null) {
			Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to update saved pins.", context);
			return;
		}

		temporaryMarker = null;

		Set<Map.Entry<Symbol, PlacePin>> entries = markerToPinMap.entrySet();

		for (final Iterator<Map.Entry<Symbol, PlacePin>> iter = entries.iterator(); iter.hasNext(); ) {
			final Map.Entry<Symbol, PlacePin> entry = iter.next();
			PlacePin placePin = entry.getValue();

			if (placePin.loc.getUuid() != null && placePin.loc.getUuid().length() > 0 && !placePin.loc.getUuid().contains(TEMPORARY_LOCATION_PIN_ID)) {
				entry.getValue().stillPresent = false;
			}
		}

		List<BSMapLocation> locationList = delegate.getLocationList();

		for (int i = 0; i < locationList.size(); i++) {
			BSMapLocation loc = locationList.get(i);
			if (!loc.isCurrent) {
				PlacePin pp = pinMap.get(loc.getID());
				if (pp == null) {
					pp = addPlacePin(loc, true);
					pinMap.put(loc.getID(), pp);
				}
				pp.stillPresent = true;
			}
		}

		for (final Iterator<Map.Entry<Symbol, PlacePin>> iter = entries.iterator(); iter.hasNext(); ) {
			final Map.Entry<Symbol, PlacePin> entry = iter.next();
			PlacePin placePin = entry.getValue();
			if (placePin.loc == null) {
				continue;
			}
			if (placePin.loc.getUuid() != null && placePin.loc.getUuid().length() > 0 && !placePin.style.name().equals(PlacePin.PinStyle.DEVICE_LOC.name())
					&& !placePin.stillPresent) {
				if (placePin == lastSelectedPin) {
					clearLastSelectedPin();
				}
				pinsLayer.removeMarker(placePin.marker);
				pinMap.remove(placePin.loc.getUuid());
				iter.remove();
			}
		}

	}

	public void rebuildMarkerForPin(PlacePin pin, boolean reshowInfoWindow) {
		if (delegate == null) {
			Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to update markers.", context);
			return;
		}

		pin.selected = pin.loc.getUuid().equals(selectedLocationID);

		//Delete old marker
		boolean showOldWindow = false;
		if (pin.marker != null) {
			showOldWindow = isInfoWindowShown(pin.marker);
			markerToPinMap.remove(pin.marker);
			pinsLayer.removeMarker(pin.marker);
		}
		pin.marker = pinsLayer.createMarker(context, pinsLayer, pin);
		if (pin.marker != null) {
			markerToPinMap.put(pin.marker, pin);
			if (showOldWindow && reshowInfoWindow) {
				showInfoWindow(pin.marker);
				setLastSelectedPin(pin);
			}
		}
	}

	/**
	 * Rebuild the markers of all pins that are currently saved in the model
	 */
	public void rebuildMarkersForPins() {
		markerToPinMap.clear();
		for (PlacePin pin : pinMap.values()) {
			rebuildMarkerForPin(pin, false);
			if (pin.infoWindowShown) {
				setLastSelectedPin(pin);
				showInfoWindow(pin.marker);
			}
		}
	}

	/**
	 * Rebuild all pins for the entire model: place the device location pin, rebuild saved locations, handle a pending alert location and center the map
	 * view based on the kind of data available
	 */
	public void rebuildPins() {
		rebuildPins(true, true, true, true, true);
	}

	/**
	 * Refresh the info window of a pin if it is currently shown
	 *
	 * @param pin Pin to reshow infoWindow marker for
	 */
	public final void redisplayInfoWindow(PlacePin pin) {
		if (pin.marker != null) {
			if (isInfoWindowShown(pin.marker)) {
				hideInfoWindow(pin.marker);
				showInfoWindow(pin.marker);
			}
		}
	}

	/**
	 * If the pin's infoWindow is currently displayed on the map, it will be refreshed to show updated content
	 *
	 * @param pin Pin to update
	 */
	public void redisplayWeatherInfo(PlacePin pin) {
		redisplayInfoWindow(pin);
	}

	/**
	 * Delete all pins present on this controller from the map
	 */
	public void removeAllPins() {
		for (final Iterator<Map.Entry<Symbol, PlacePin>> iter = markerToPinMap.entrySet().iterator(); iter.hasNext(); ) {
			final Map.Entry<Symbol, PlacePin> entry = iter.next();
			PlacePin placePin = entry.getValue();
			if (placePin == lastSelectedPin) {
				clearLastSelectedPin();
			}
			pinsLayer.removeMarker(entry.getKey());
			iter.remove();
		}
		pinMap.clear();
	}

	/**
	 * Show an info window for the currently active location in pinMap.
	 *
	 * @param centerMapOnPin True if the map should be centered on the pin when selected
	 */
	public void selectActiveLocationPin(boolean centerMapOnPin) {
		if (delegate == null) {
			Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to select active location pin.", context);
			return;
		}

		if (!isDestroyed) {
			BSMapLocation activeLocation = delegate.getActiveLocation();

			if (activeLocation == null) {
				return;
			}

			final PlacePin pin = pinMap.get(activeLocation.getID());
			if (pin != null && pin.marker != null) {
				setLastSelectedPin(pin);
				showInfoWindow(pin.marker);

				if (centerMapOnPin) {
					delegate.centerMapOnPin(pin);
				}
			}
		}

	}

	/**
	 * Show an infoWindow for the current device location pin
	 *
	 * @param centerMapOnPin True if map centering should happen as well (map is centered to pin)
	 */
	public void selectCurrentLocationPin(boolean centerMapOnPin) {

		if (delegate == null) {
			Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to select current location pin.", context);
			return;
		}

		if (!isDestroyed) {

			BSMapLocation cl = delegate.getDeviceLocation();

			if (cl == null) {

				return;
			}

			final PlacePin pin = pinMap.get(cl.getID());
			if (pin != null && pin.marker != null) {
				setLastSelectedPin(pin);
				showInfoWindow(pin.marker);

				if (centerMapOnPin) {
					delegate.centerMapOnPin(pin);
				}
			}

		}
	}

	public void setSelectedLocationID(String selectedLocationID) {
		this.selectedLocationID = selectedLocationID;
	}

	/**
	 * Set pin marker rendering to show a given location ID as the actively selected location. Any previous location will have its state refreshed to show
	 * as no longer active. Pass in blank ("") to show that no locations are currently active/selected
	 *
	 * @param locID Location ID to select (can be blank to show no locations selected as active)
	 */
	public void setSelectedLocationPin(String locID) {
		if (!locID.equalsIgnoreCase(selectedLocationID)) {
			String oldID = selectedLocationID;
			selectedLocationID = locID;

			PlacePin oldPin = pinMap.get(oldID);
			if (oldPin != null) {
				rebuildMarkerForPin(oldPin, true);
			}
			PlacePin newPin = pinMap.get(locID);
			if (newPin != null) {
				rebuildMarkerForPin(newPin, true);
			}
		}
	}

	/**
	 * Add an instance of the Metar pin layer to the map and connect it to this controller. This should be done once on map load after delegate has been
	 * set
	 */
	public void setupPinsLayer(AdvancedMapboxFragment mapFragment) {
		if (delegate == null) {
			return;
		}

		pinsLayer = delegate.getMap().addPinLayer(MetarPinsLayer.class, new MetarPinsLayerOptions());

		pinsLayer.setMapFragment(mapFragment);

		pinsLayer.setSymbolManager(delegate.getMap().getSymbolManager());

		pinsLayer.setListener(this);
	}

	/**
	 * Create an infoWindow for a marker and display it on the map
	 *
	 * @param marker Marker to create info window for
	 */
	public void showInfoWindow(Symbol marker) {

		String id = "METAR_LOCATION_PINS_BITMAP_" + marker.getId();

		delegate.getMap().getMap().getStyle(style -> {

			View infoWindow = pinsLayer.getInfoWindow(context, marker);

			if (infoWindow != null) {
				Bitmap icon = MapboxLayer.SymbolGenerator.generate(infoWindow);
				style.addImage(id, (icon));
			}

			Feature feature = Feature.fromGeometry(marker.getGeometry(), null, String.valueOf(marker.getId()));
			feature.addBooleanProperty("selected", true);
			feature.addStringProperty("id", id);
			feature.addBooleanProperty("LOCATION_PIN_FLAG", true);
			feature.addNumberProperty("symbol_id", marker.getId());

			pinsLayer.addSymbolFeature(marker, feature);

			delegate.getMap().showInfoWindow(feature);

		});
	}

	/**
	 * Refresh the infoWindow popup of the last selected pin if it is currently shown
	 */
	public void showLastSelectedPinInfoWindow() {
		if (lastSelectedPin != null && lastSelectedPin.marker != null) {
			if (isInfoWindowShown(lastSelectedPin.marker)) {
				hideInfoWindow(lastSelectedPin.marker);
				showInfoWindow(lastSelectedPin.marker);
			}
		}
	}

	/**
	 * Hide the infoWindows of all mapPins and set their show infoWindow flags to false
	 */
	public void updateInfoWindowState() {
		for (PlacePin placePin : pinMap.values()) {
			hideInfoWindow(placePin.marker);
			placePin.infoWindowShown = false;
		}
	}

	/**
	 * Add a marker to the map at a given location when app user interacts with the map
	 *
	 * @param coord    Coordinate on the map where the temporary marker should be inserted
	 * @param base     Optional base name (if null, reverse geocoded lookup for coord will return a human parsable string of location instead)
	 * @param selected True if tapping the map should automatically show an infoWindow for this marker
	 * @param animate  True if the map should be centered on the new marker
	 */
	public void updateTemporaryMarker(LatLng coord, String base, boolean selected, boolean animate) {

		if (delegate == null) {
			Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to update temp markers.", context);
			return;
		}

		//Delete the old marker
		removeAllTemporaryPins();
		temporaryMarker = null;
		clearLastSelectedPin();

		//Add new marker at the point selected by the user
		if (coord != null) {
			boolean needsDefaultName = false;
			// If no name descriptor was provided, we will need to reverse geocode the location and perform that name update.
			if (base == null) {
				needsDefaultName = true;
				base = String.format("");
			}

			PlacePin pin = delegate.getPinFactory().createPlacePin(TEMPORARY_LOCATION_PIN_ID, base, PlacePin.PinStyle.TEMPORARY, coord, this);
			pinMap.put(TEMPORARY_LOCATION_PIN_ID, pin);
			rebuildMarkerForPin(pin, false);

			final BSLocationModel location = pin.loc;

			if (needsDefaultName) {
				Geocoder.reverseGeocodeCoordinate(MbUtil.toGm(coord), new Geocoder.OnGeocodeCompletionCallback() {
					@Override
					public void onComplete(@NonNull PlacemarkArray results) {
						Placemark placemark = results.get(0);

						if (placemark.state != null && placemark.state.getShortName() != null) {
							location.setNickName(placemark.city + ", " + placemark.state.getShortName());
						} else if (placemark.state != null) {
							location.setNickName(placemark.city + ", " + placemark.state);
						} else {
							location.setNickName(placemark.city);
						}

						if (lastSelectedPin != null && lastSelectedPin.marker != null) {
							if (isInfoWindowShown(lastSelectedPin.marker)) {
								hideInfoWindow(lastSelectedPin.marker);
								showInfoWindow(lastSelectedPin.marker);
							}
						}
					}

					@Override
					public void onDataNotAvailable() {

					}
				});
			}

			temporaryMarker = pin.marker;

			if (selected) {
				setLastSelectedPin(pin);
				showInfoWindow(pin.marker);

				if (animate) {
					delegate.centerMapLocation(coord.getLatitude(), coord.getLongitude());
				}
			}

		}

	}

	/**
	 * Remove any temporary pins that are connected to the controller and add new ones for the passed in coordinates
	 *
	 * @param coords   Map coordinates for the new pins
	 * @param base     Optional base name (if null, each location is reverse geocoded for its name)
	 * @param selected True if the new pins should be selected
	 * @param animate  True if the map should be centered on the new pins
	 */
	public void updateTemporaryMarkers(com.google.android.gms.maps.model.LatLng[] coords, String base, boolean selected, boolean animate) {

		if (delegate == null) {
			Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to update temp markers.", context);
			return;
		}

		//Delete the old marker
		removeAllTemporaryPins();
		temporaryMarker = null;
		clearLastSelectedPin();

		//Add new marker at the point selected by the user
		if (coords != null) {
			for (int i = 0; i < coords.length; i++) {
				com.google.android.gms.maps.model.LatLng coord = coords[i];
				boolean needsDefaultName = false;
				String name = base;
				// If no name descriptor was provided, we will need to reverse geocode the location and perform that name update.
				if (base == null) {
					needsDefaultName = true;
					name = String.format("");
				}

				PlacePin pin = delegate.getPinFactory()
						.createPlacePin(TEMPORARY_LOCATION_PIN_ID + String.valueOf(1 - i),
								name,
								PlacePin.PinStyle.TEMPORARY,
								MbUtil.fromGm(coord),
								this);
				pinMap.put(TEMPORARY_LOCATION_PIN_ID + String.valueOf(1 - i), pin);
				rebuildMarkerForPin(pin, false);

				final BSLocationModel location = pin.loc;

				if (needsDefaultName) {
					Geocoder.reverseGeocodeCoordinate(coord, new Geocoder.OnGeocodeCompletionCallback() {
						@Override
						public void onComplete(@NonNull PlacemarkArray results) {
							Placemark placemark = results.get(0);

							if (placemark.state != null && placemark.state.getShortName() != null) {
								location.setNickName(placemark.city + ", " + placemark.state.getShortName());
							} else if (placemark.state != null) {
								location.setNickName(placemark.city + ", " + placemark.state);
							} else {
								location.setNickName(placemark.city);
							}

							if (lastSelectedPin != null && lastSelectedPin.marker != null) {
								if (isInfoWindowShown(lastSelectedPin.marker)) {
									hideInfoWindow(lastSelectedPin.marker);
									showInfoWindow(lastSelectedPin.marker);
								}
							}
						}

						@Override
						public void onDataNotAvailable() {

						}
					});
				}

				temporaryMarker = pin.marker;

				if (selected) {
					setLastSelectedPin(pin);
					if (animate) {
						delegate.centerMapLocation(coord.latitude, coord.longitude);
					}
				}

			}

		}

	}

	public PlacePin getPin(Symbol symbol) {

		return markerToPinMap.get(symbol);
	}

	public void rebuildPins(boolean rebuildSelected) {
		rebuildPins(true, true, true, true, rebuildSelected);
	}

	/**
	 * Rebuild all pins for the entire model: place the device location pin, rebuild saved locations, handle a pending alert location and center the map
	 * view based on the kind of data available. Recentering is done by using the delegate centerMapOnSavedData method or by moving the camera to the
	 * alert locations
	 *
	 * @param removeExistingPins If true existing pins will be removed first, if false existing pins will be left alone
	 * @param rebuildCurrent     True to rebuild and replace current location pin
	 * @param rebuildFavorites   True to rebuild and replace all favorited location pins
	 * @param rebuildAlerts      True to handle an alert location that is currently set
	 * @param rebuildSelected    True to rebuild and replace selected model
	 */
	public void rebuildPins(boolean removeExistingPins, boolean rebuildCurrent, boolean rebuildFavorites, boolean rebuildAlerts, boolean rebuildSelected) {
		if (delegate == null || !delegate.isMapLoaded()) {
			Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to rebuildPins.", context);
			return;
		}

		WeatherMapbox map = delegate.getMap();

		if (map == null) return;

		if (removeExistingPins) {
			removeAllPins();
		}

		if (rebuildCurrent) {
			placeCurrentLocationPin();
		}

		if (rebuildSelected) {
			BSMapLocation selectedLoc = delegate.getLocationForID(selectedLocationID);
			if (selectedLoc != null) {
				setSelectedLocationPin(selectedLoc.location.getUuid());
			}
		}

		if (rebuildFavorites) {
			rebuildFavoritePlacePins();
		}

		if (rebuildAlerts) {

			if (BaronForecast.getInstance().isAlertLocationSet()) {

				if (delegate.isMapLoaded()) {
					if (BaronForecast.getInstance().getAlertLocations() != null) {
						BaronForecast.getInstance().clearAlertLocation();
					} else {
						map.animateCamera(
								new LatLng(BaronForecast.getInstance().getAlertLat(), BaronForecast.getInstance().getAlertLon()),
								MbUtil.fromGm(map.getCameraPosition().zoom)
						);
						BaronForecast.getInstance().clearAlertLocation();
					}
				}
			}

		}

		rebuildMarkersForPins();

		if (pinMap.get(TEMPORARY_LOCATION_PIN_ID + 1) != null) {

			LatLngBounds.Builder latlng = new LatLngBounds.Builder();
			com.google.android.gms.maps.model.LatLng[] bounds = BaronForecast.getInstance().getAlertLocations();
			for (com.google.android.gms.maps.model.LatLng coord : bounds) {
				latlng.include(MbUtil.fromGm(coord));
			}

			map.moveCamera(latlng.build().getCenter(), 7);

			PlacePin pin = pinMap.get(TEMPORARY_LOCATION_PIN_ID + 1);
			if (pin.marker != null) {
				setLastSelectedPin(pin);
			}

		} else {

			delegate.centerMapOnSavedData();

		}
	}

	/**
	 * Replace the device location pin with a new one for the given location, keeping its info window shown if it was
	 */
	private void placeCurrentLocationPin(BSMapLocation loc) {
		if (delegate == null || delegate.getMap() == null || pinsLayer == null) {
			return;
		}

		boolean showOldWindow = false;

		PlacePin oldPin = pinMap.get(DEVICE_LOCATION_PIN_ID);
		if (oldPin != null && oldPin.marker != null) {
			showOldWindow = isInfoWindowShown(oldPin.marker);
			markerToPinMap.remove(oldPin.marker);
			pinMap.remove(DEVICE_LOCATION_PIN_ID);
			pinsLayer.removeMarker(oldPin.marker);
		}

		if (loc != null) {
			PlacePin devicePin = delegate.getPinFactory().createPlacePin(loc, PlacePin.PinStyle.DEVICE_LOC, true, this);
			pinMap.put(DEVICE_LOCATION_PIN_ID, devicePin);
			rebuildMarkerForPin(devicePin, false);

			if (showOldWindow) {
				showInfoWindow(devicePin.marker);
				setLastSelectedPin(devicePin);
			}
		}
	}

	protected void updateTemporaryMarker(LatLng pos) {
		updateTemporaryMarker(pos, null, true, false);
	}

	public void setLastSelectedPin(Symbol symbol) {
	}
}
