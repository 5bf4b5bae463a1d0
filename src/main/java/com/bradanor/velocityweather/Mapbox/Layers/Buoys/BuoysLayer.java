/*
 * Shows the worldwide buoy reports on a Mapbox map as markers in one GeoJSON source. onCreate adds
 * the marker image, source and symbol layer and requests the buoys; each answer replaces the
 * features. Selecting a marker, with info windows on, shows the buoy's name and its water
 * temperature, wave height and wind as an info window.
 */
package com.bradanor.velocityweather.Mapbox.Layers.Buoys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Observation.Buoy;
import com.bradanor.velocityweather.Core.Models.Observation.BuoyArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the buoy list from the observation request into point features of one GeoJSON source drawn
 * by a single symbol layer. It also keeps every buoy in a map by identifier, so that a tapped
 * feature can be traced back to its buoy. onCreate sets up the style and starts the request. Each
 * response goes through onBuoysLoaded, which rebuilds that map and replaces the source's data.
 * onSelectMarker finds the buoy by feature id, makes its info-window image once and hands a
 * feature naming that image to the weather map; onDestroy undoes all of it.
 */
public final class BuoysLayer extends MapboxLayer {

    /**
     * Public so other code can find this layer and its source on the map; the layer id is also
     * written into every feature under LAYER_ID_PROPERTY.
     */
    public static final String BUOYS_LAYER_ID = "BUOYS_LAYER_ID";
    public static final String BUOYS_SOURCE_ID = "BUOYS_SOURCE_ID";
    private static final String BUOY_ICON_ID = "BUOY_ICON_ID";
    /**
     * Info images are named with this prefix plus the buoy identifier, so each buoy gets one image
     * in the style, reused on later selections.
     */
    private static final String INFO_IMAGE_PREFIX = "BUOY_INFO_";

    /**
     * Filled by onBuoysLoaded and read by onSelectMarker, keyed by the identifier that also serves
     * as each feature's id; a later buoy with the same identifier replaces the earlier one.
     */
    private final Map<String, Buoy> buoysById = new HashMap<>();
    /**
     * Kept so onDestroy can cancel an answer that has not come back yet.
     */
    private TextProductRequest<BuoyArray> request;

    @Override
    public String getLayerId() {
        return BUOYS_LAYER_ID;
    }

    @Override
    protected void onCreate(MapboxLayerOptions options) {
        // Only the type of the options is checked here; zIndex and layerType used in setupStyle
        // are base-class fields.
        Preconditions.checkInstanceOf(options, BuoysLayerOptions.class);
        // Style work runs in the getStyle callback, so the icon, source and layer are added once
        // the style is ready, independently of the request started below.
        getMapboxMap().getStyle(this::setupStyle);

        request = VelocityWeatherAPI.observation().getBuoys();
        // Responses arrive on the UI thread; errors are dropped, leaving whatever the source
        // already holds, which is nothing on the first load.
        request.executeAsync(new UIThreadAPICallback<BuoyArray>() {
            @Override
            public void onResponse(@NonNull BuoyArray buoys) {
                onBuoysLoaded(buoys);
            }

            @Override
            public void onError(@NonNull Error error) {
            }
        });
    }

    private void setupStyle(@NonNull Style style) {
        // The icon edge is 12 pixels times the map scale, e.g. 24 px at scale 2.
        style.addImage(BUOY_ICON_ID, createIcon((int) (12 * getScale())));
        // An existing source with this id is reused rather than added a second time.
        if (style.getSource(BUOYS_SOURCE_ID) == null) {
            style.addSource(new GeoJsonSource(BUOYS_SOURCE_ID));
        }
        SymbolLayer layer = new SymbolLayer(BUOYS_LAYER_ID, BUOYS_SOURCE_ID);
        // Allowing overlap and ignoring placement keeps every buoy drawn where markers crowd,
        // instead of the map hiding colliding symbols.
        layer.setProperties(
                PropertyFactory.iconImage(BUOY_ICON_ID),
                PropertyFactory.iconAnchor(Property.ICON_ANCHOR_CENTER),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.iconAllowOverlap(true));
        // The weather map puts the layer into the band given by layerType and orders it by zIndex.
        weatherMap.addLayer(layer, layerType, zIndex);
    }

    void onBuoysLoaded(@NonNull List<Buoy> buoys) {
        // A late answer after the map is gone is dropped whole, including the lookup map.
        if (getMapboxMap() == null) {
            return;
        }
        // Each answer replaces the whole set, so buoys missing from a new answer vanish from both
        // the lookup and the map.
        buoysById.clear();
        List<Feature> features = new ArrayList<>();
        for (Buoy buoy : buoys) {
            buoysById.put(buoy.identifier, buoy);
            // The buoy identifier becomes the feature id, which onSelectMarker uses to find the
            // buoy again; Point.fromLngLat takes longitude first.
            Feature feature = Feature.fromGeometry(
                    Point.fromLngLat(buoy.coordinate.longitude, buoy.coordinate.latitude), null, buoy.identifier);
            feature.addStringProperty(LAYER_ID_PROPERTY, BUOYS_LAYER_ID);
            features.add(feature);
        }
        // Features are built before getStyle, so the callback only swaps the data; without the
        // source they are not shown.
        getMapboxMap().getStyle(style -> {
            GeoJsonSource source = style.getSourceAs(BUOYS_SOURCE_ID);
            if (source != null) {
                source.setGeoJson(FeatureCollection.fromFeatures(features));
            }
        });
    }

    @Override
    protected boolean onSelectMarker(@NonNull Feature feature) {
        // Features from other layers have ids not in buoysById; returning false tells the caller
        // this layer did not handle the tap.
        Buoy buoy = buoysById.get(feature.id());
        if (buoy == null) {
            return false;
        }
        if (isUseInfoWindow()) {
            String imageId = INFO_IMAGE_PREFIX + buoy.identifier;
            getMapboxMap().getStyle(style -> {
                // The view is inflated and turned into a bitmap only the first time a buoy is
                // selected; later selections reuse the stored image.
                if (style.getImage(imageId) == null) {
                    style.addImage(imageId, SymbolGenerator.generate(getInfoContents(getContext(), buoy)));
                }
            });
            // The info window sits at the marker's geometry with the same id; FEATURE_ID_PROPERTY
            // names the image to draw and SELECTED_PROPERTY marks it selected.
            Feature infoWindow = Feature.fromGeometry(feature.geometry(), null, feature.id());
            infoWindow.addBooleanProperty(SELECTED_PROPERTY, true);
            infoWindow.addStringProperty(FEATURE_ID_PROPERTY, imageId);
            weatherMap.showInfoWindow(infoWindow);
        }
        // True whenever the buoy was found, even with info windows off.
        return true;
    }

    private View getInfoContents(@NonNull Context context, @NonNull Buoy buoy) {
        // No parent is given, since the view is handed to SymbolGenerator rather than added to a
        // layout.
        View window = LayoutInflater.from(context).inflate(R.layout.wm_mapbox_info_window_layout, null);
        TextView title = window.findViewById(R.id.wm_infoWindow_TextView_title);
        TextView subtitle = window.findViewById(R.id.wm_infoWindow_TextView_subtitle);
        window.findViewById(R.id.wm_infoWindow_ImageView_weatherImage).setVisibility(View.GONE);
        window.findViewById(R.id.wm_infoWindow_ImageView_arrowImage).setVisibility(View.GONE);

        // A buoy without a name is titled by its identifier.
        title.setText(buoy.name != null ? buoy.name : buoy.identifier);
        // The subtitle starts with the identifier line and gains one line per reading present, in
        // metric and imperial units as DataValue formats them.
        StringBuilder text = new StringBuilder("ID: ").append(buoy.identifier);
        appendLine(text, "Water temp ", buoy.waterTemperature, Units.Celsius, Units.Fahrenheit);
        appendLine(text, "Waves ", buoy.waveHeight, Units.Meter, Units.Foot);
        appendLine(text, "Wind ", buoy.windSpeed, Units.MeterPerSecond, Units.MilePerHour);
        subtitle.setText(text);
        return window;
    }

    private static void appendLine(StringBuilder text, String label, DataValue value, Units metric, Units imperial) {
        // Readings that are null are left out rather than shown empty.
        if (value != null) {
            text.append('\n').append(label).append(value.toString(metric, imperial));
        }
    }

    private static Bitmap createIcon(int size) {
        // ARGB_8888 keeps the corners outside the circle transparent.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        // A dark grey disc fills the bitmap, then an orange-yellow disc 2 px smaller is drawn over
        // it, leaving a 2 px dark rim; at size 24 the inner radius is 10.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.rgb(255, 200, 0));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - 2, paint);
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate never ran.
        if (request != null) {
            request.cancel();
        }
        buoysById.clear();
        // The layer is removed before the source it draws from.
        weatherMap.removeLayerWithId(BUOYS_LAYER_ID);
        weatherMap.removeSourceWithId(BUOYS_SOURCE_ID);
    }
}
