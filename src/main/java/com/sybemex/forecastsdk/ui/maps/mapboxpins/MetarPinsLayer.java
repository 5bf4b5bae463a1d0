/*
 * A Mapbox weather-map layer that draws location pins as Symbols through an externally supplied
 * SymbolManager. It tracks every symbol it created and routes taps, long presses, marker selection
 * and info-window clicks to a MetarPinsLayerListener. onCreate registers three pin bitmaps in the
 * map style; createMarker picks one of them by pin style. setSymbolManager must be called before
 * creating, removing or hit-testing pins, and setMapFragment before getInfoWindow.
 */
package com.sybemex.forecastsdk.ui.maps.mapboxpins;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.ui.maps.AdvancedMapboxFragment;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetarPinsLayer extends MapboxLayer {
    public static final String METAR_LOCATION_PINS_LAYER_ID = "METAR_LOCATION_PINS_LAYER_ID";
    public static final String METAR_LOCATION_PINS_BITMAP_ID_PREFIX = "METAR_LOCATION_PINS_BITMAP_";

    private static final String STANDARD_PIN_ICON_ID = "STANDARD_PIN_ICON_ID";
    private static final String TEMPORARY_PIN_ICON_ID = "TEMPORARY_PIN_ICON_ID";
    private static final String DEVICE_LOC_PIN_ICON_ID = "DEVICE_LOC_PIN_ICON_ID";
    private static final float PIN_TAP_BOUND_SIZE = 50.0f;

    private AdvancedMapboxFragment mapFragment;
    private SymbolManager symbolManager;
    /**
     * Keys are the symbols this layer created. The value stays null until addSymbolFeature
     * attaches a Feature, and null values are skipped by hideAllInfoWindows and onInfoWindowClick.
     */
    private final Map<Symbol, Feature> markers = new HashMap<>();

    private MetarPinsLayerListener listener = null;

    /**
     * Builds a 50-pixel square around the tap's screen point and returns the first rendered
     * feature in the symbol layer there. A tap projected to (100, 200) queries the rectangle
     * 75..125 by 175..225.
     */
    private Feature getMarkerFeature(LatLng tapPoint) {
        final PointF tapView = weatherMap.getMap().getProjection().toScreenLocation(tapPoint);
        final float halfSize = PIN_TAP_BOUND_SIZE / 2;
        RectF tapRect = new RectF(tapView.x - halfSize, tapView.y - halfSize, tapView.x + halfSize, tapView.y + halfSize);
        List<Feature> symbolFeatures = weatherMap.getMap().queryRenderedFeatures(tapRect, symbolManager.getLayerId());
        if (symbolFeatures != null && !symbolFeatures.isEmpty()) {
            return symbolFeatures.get(0);
        }
        return null;
    }

    public void addSymbolFeature(Symbol symbol, Feature feature) {
        markers.put(symbol, feature);
    }

    public Symbol createMarker(Context context, MetarPinsLayer layer, PlacePin pin) {
        SymbolOptions options = new SymbolOptions()
            .withLatLng(new LatLng(pin.loc.getLatitude(), pin.loc.getLongitude()))
            .withIconAnchor("bottom");

        // Unknown styles fall through to the standard icon because STANDARD shares the default
        // branch.
        switch (pin.style) {
            case STANDARD:
            default:
                options = options.withIconImage(STANDARD_PIN_ICON_ID)
                    .withDraggable(false);
                break;
            case TEMPORARY:
                options = options.withIconImage(TEMPORARY_PIN_ICON_ID)
                    .withDraggable(false);
                break;
            case DEVICE_LOC:
                options = options.withIconImage(DEVICE_LOC_PIN_ICON_ID)
                    .withDraggable(false);
                break;
        }

        // The icon ids used here are only valid once onCreate has added them to the style.
        final Symbol marker = symbolManager.create(options);

        markers.put(marker, null);
        return marker;
    }

    public View getInfoWindow(Context context, Symbol symbol) {
        // Only symbols created by this layer get a window, which reads its data through
        // mapFragment.
        if (markers.containsKey(symbol)) {
            MyInfoWindow view = new MyInfoWindow(context, mapFragment.getActivity(), mapFragment);
            view.setBackgroundColor(Color.BLACK);
            view.getInfoWindow(symbol);

            return view;
        } else {
            return null;
        }
    }

    public MetarPinsLayerListener getListener() {
        return listener;
    }

    public void hideAllInfoWindows() {
        for (Feature feature : markers.values()) {
            if (feature != null) {
                hideInfoWindow(feature);
            }
        }
    }

    public void hideInfoWindow(Feature feature) {
        weatherMap.hideInfoWindow(feature);
    }


    @Override
    protected void onCreate(MapboxLayerOptions options) {
        // Pins are scaled to 35 dp. On a density-2.0 screen each bitmap is 70 pixels wide.
        getMapboxMap().getStyle(style -> {
            Context context = getContext();
            final float density = context.getResources().getDisplayMetrics().density;
            int width = (int) (35 * density);
            style.addImage(STANDARD_PIN_ICON_ID, MediaManager.getInstance().getBitmap(context, R.drawable.wxmap_pin_red, width));
            style.addImage(DEVICE_LOC_PIN_ICON_ID, MediaManager.getInstance().getBitmap(context, R.drawable.wxmap_pin_blue, width));
            style.addImage(TEMPORARY_PIN_ICON_ID, MediaManager.getInstance().getBitmap(context, R.drawable.wxmap_pin_yellow, width));
        });
    }

    @Override
    protected void onDestroy() {
        // Iterate over a copy, removeMarker() modifies the map
        for (Symbol symbol : new ArrayList<>(markers.keySet())) {
            removeMarker(symbol);
        }
    }

    @Override
    public void onInfoWindowClick (Feature feature, PointF point, PointF point1) {
        if(this.listener != null) {
            for (final Map.Entry<Symbol, Feature> entry: markers.entrySet()) {
                // Matches on Feature id, not identity, and reports the first symbol whose attached
                // feature has that id.
                if (entry.getValue() != null && entry.getValue().id().equals(feature.id())) {
                    this.listener.metarPinsLayerOnInfoWindowClick(entry.getKey());
                    break;
                }
            }
        }
    }

    @Override
    protected boolean onMapClick(LatLng latLng) {
        // A tap on a pin is reported as a feature click and any other tap as a map click. The
        // method returns false when a listener exists and true when none is set.
        if (this.listener != null) {
            Feature feature = getMarkerFeature(latLng);

            if (feature != null) {
                this.listener.metarPinsLayerOnFeatureClick(feature);
            } else {
                this.listener.metarPinsLayerOnMapClick(latLng);
            }
            return false;
        }
        return true;
    }

    @Override
    protected boolean onMapLongClick(LatLng latLng) {
        if (this.listener != null) {
            this.listener.metarPinsLayerOnMapLongClick(latLng);
            return false;
        }
        return true;
    }

    @Override
    public boolean onSelectMarker(@NonNull Symbol marker) {
        if(this.listener != null) {
            if (markers.containsKey(marker)) {
                this.listener.metarPinsLayerOnMarkerClick(marker);
            }
        }
        return true;
    }

    public void removeMarker(Symbol symbol) {

        // The symbol is deleted only if tracked, but the source is refreshed on every call.
        if (markers.containsKey(symbol)) {
            markers.remove(symbol);
            symbolManager.delete(symbol);
        }
        symbolManager.updateSource();
    }

    public void setListener(MetarPinsLayerListener listener) {
        this.listener = listener;
    }

    public void setMapFragment(AdvancedMapboxFragment tiledMapFragment) {
        this.mapFragment = tiledMapFragment;
    }

    public void setSymbolManager(SymbolManager symbolManager) {
        this.symbolManager = symbolManager;
    }

    @Override
    public String getLayerId() {
        return METAR_LOCATION_PINS_LAYER_ID;
    }

}
