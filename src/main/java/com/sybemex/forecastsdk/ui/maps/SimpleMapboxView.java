/*
 * A small Mapbox radar map for one location, used as a plain view (RadarView on the forecast
 * overview). It holds a WeatherMapboxView and a MapboxController that takes the WeatherMapbox over
 * once it is ready; the map then shows the default radar product (when useDefaultRadarProduct is
 * set) centred on the location given to setLocation.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bradanor.velocityweather.Mapbox.Layers.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Mapbox.Layers.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.UI.Animation.AnimationBar;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;

import java.util.Date;

/**
 * Works like the simple map of SimpleMapboxFragment but without a fragment. It has no tap
 * handling, time zone or units, and its camera moves are not animated.
 */
public class SimpleMapboxView extends FrameLayout implements MapControllerDelegate {

    /**
     * Read only in mapLoaded, so it must be set before the map finishes loading to have any
     * effect.
     */
    public boolean useDefaultRadarProduct = false;

    private final MapboxController mapController;
    private BSLocationDataSource dataSource;
    private BSWeatherLocationModel location;

    /**
     * The two-argument constructor lets the view be inflated from XML. The controller is created
     * before the WeatherMapboxView, so the async callback always finds it.
     */
    public SimpleMapboxView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mapController = new MapboxController(context, true);
        mapController.delegate = this;

        WeatherMapboxView mapView = new WeatherMapboxView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mapView.getWeatherMapAsync(map -> mapController.initMap(map));
    }

    public void setDataSource(BSLocationDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * A location set before the map is ready is kept, and mapLoaded centres on it later.
     */
    public void setLocation(BSWeatherLocationModel location) {
        this.location = location;
        centerMapOnLocation();
    }

    private void centerMapOnLocation() {
        // With no location or no map this does nothing; mapLoaded and centerMapOnCurrentLocation
        // call it again later.
        if (location == null || !mapController.isMapAvailable()) return;

        // No known coordinates: show the whole continental US instead
        if ((location.getLatitude() == 0) && (location.getLongitude() == 0)) {
            mapController.panToLocation(39.82, -98.57, 3f, false, false);
        } else {
            mapController.panToLocation(location.getLatitude(), location.getLongitude(), 8f, false, false);
        }
    }

    private void selectRadarProduct() {
        if (!mapController.isMapAvailable()) return;

        // Earlier tile product layers are removed first, so only one radar layer remains.
        mapController.getMap().removeLayersByType(TileProductLayer.class);
        mapController.getMap().addLayer(TileProductLayer.class,
                new TileProductLayerOptions(BaronForecast.getInstance().getDefaultForecastRadarProductCode(), "Mask1-Mercator", 5.0f)
                        .opacity(0.9f)
                        .zIndex(0.4f)
                        .animated(false));
    }

    @Override
    public void mapLoaded() {
        if (useDefaultRadarProduct) {
            selectRadarProduct();
        }
        centerMapOnLocation();
    }

    @Override
    public void centerMapOnCurrentLocation() {
        // Falls back to the data source's active location only when no location has been set; a
        // location given to setLocation always wins.
        if (location == null && dataSource != null) {
            location = dataSource.getActiveLocation();
        }
        centerMapOnLocation();
    }

    @Override
    public void legendLoaded() {
    }

    @Override
    public void mapUpdated() {
    }

    @Override
    public void setAnimationBarState(AnimationBar.AnimationBarState state) {
    }

    @Override
    public void setAnimationBarProgress(Date currentLapseTime, int progress) {
    }

    @Override
    public void updateProductIndicators() {
    }
}
