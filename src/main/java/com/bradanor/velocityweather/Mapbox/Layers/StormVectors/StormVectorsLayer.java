/*
 * Shows storm vectors of the option's types on a Mapbox map: a marker per vector, coloured by type
 * from Resources.vectorColors, and its motion arrow. onCreate adds the style images, sources and
 * layers, and asks the subclass's loader for the vectors; onStormVectorsLoaded keeps those of the
 * wanted types and redraws. Selecting a marker switches it to the selected icon, draws its
 * motion cone and, with info windows on, shows its title as an info window; tapping that info
 * window hands the vector to the listener. Every id starts with the subclass's layerPrefix, so the
 * Baron and NWS layers can be on one map.
 */
package com.bradanor.velocityweather.Mapbox.Layers.StormVectors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVectorArray;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorResources;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerContract;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for storm vector layers: a subclass supplies the loader and an id prefix, and this class
 * draws three GeoJSON sources of that prefix, namely symbol markers, line arrows and a filled
 * cone. The shared state is vectorsById, filtered by the option's types, and selectedId.
 * refreshSources rebuilds all three sources from it after each load, select and deselect. onCreate
 * must run first, since it sets the types that setupStyle and the filter read. Info-window image
 * ids embed the vector identifier, which onInfoWindowClick strips back out to find the vector.
 */
public abstract class StormVectorsLayer extends MapboxLayer implements StormVectorsLayerContract.LoadStormVectorsCallback {

    /**
     * Feature property names: the marker's icon image id and the arrow's rgba colour.
     */
    private static final String ICON_PROPERTY = "storm_vector_icon";
    private static final String COLOR_PROPERTY = "storm_vector_color";

    /**
     * Empty until onCreate copies the option's list; vectors of types not listed get no icon and
     * are dropped on load.
     */
    private List<String> types = Collections.emptyList();
    /**
     * A LinkedHashMap keeps the loader's order, so features are emitted in arrival order; a
     * repeated identifier keeps the later vector in the first one's position.
     */
    private final Map<String, StormVector> vectorsById = new LinkedHashMap<>();
    /**
     * Identifier of the selected vector, or null; refreshSources gives its marker the selected
     * icon and draws only its cone.
     */
    @Nullable
    private String selectedId;
    @Nullable
    private OnStormVectorInfoWindowClickListener infoWindowClickListener;

    /**
     * Called once in onCreate with this layer as the callback that receives the vectors.
     */
    protected abstract StormVectorsLayerContract.Loader getLoader();

    /**
     * Every id below is built from this prefix, so subclasses with different prefixes get separate
     * layers, sources and images.
     */
    protected abstract String layerPrefix();

    @Override
    public String getLayerId() {
        return layerPrefix() + "_storm_vectors";
    }

    private String arrowsId() {
        return layerPrefix() + "_storm_vector_arrows";
    }

    private String fanId() {
        return layerPrefix() + "_storm_vector_fan";
    }

    private String infoImagePrefix() {
        return layerPrefix() + "_storm_vector_info_";
    }

    /**
     * For prefix P and type T this gives "P_storm_vector_icon_T" or
     * "P_storm_vector_icon_T_selected"; refreshSources writes these names into each marker.
     */
    private String iconId(String type, boolean selected) {
        return layerPrefix() + "_storm_vector_icon_" + type + (selected ? "_selected" : "");
    }

    /**
     * Null clears the listener, and taps on info windows then do nothing.
     */
    public void setOnStormVectorInfowWindowClickListener(@Nullable OnStormVectorInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    @Override
    protected void onCreate(MapboxLayerOptions options) {
        // checkInstanceOf returns the options already cast.
        StormVectorsLayerOptions layerOptions = Preconditions.checkInstanceOf(options, StormVectorsLayerOptions.class);
        types = layerOptions.types;
        // Style setup and loading start together; if vectors arrive before the sources exist,
        // setFeatures skips the missing sources.
        getMapboxMap().getStyle(this::setupStyle);
        getLoader().getStormVectors(this);
    }

    private void setupStyle(@NonNull Style style) {
        // Icons are 12 pixels times the scale on each side.
        int size = (int) (12 * getScale());
        // Two images per wanted type, plain and selected, in the type's colour from
        // Resources.vectorColors, or grey when the type has none.
        for (String type : types) {
            Integer color = Resources.vectorColors.get(type);
            int c = color != null ? color : Color.GRAY;
            style.addImage(iconId(type, false), StormVectorResources.getBitmap(size, size, getScale(), c, false));
            style.addImage(iconId(type, true), StormVectorResources.getBitmap(size, size, getScale(), c, true));
        }

        // Sources are added without checking for existing ones.
        style.addSource(new GeoJsonSource(fanId()));
        style.addSource(new GeoJsonSource(arrowsId()));
        style.addSource(new GeoJsonSource(getLayerId()));

        FillLayer fan = new FillLayer(fanId(), fanId());
        // Alpha 50 of 255 gives a cone of about 20% black, outline included.
        fan.setProperties(
                PropertyFactory.fillColor(Color.argb(50, 0, 0, 0)),
                PropertyFactory.fillOutlineColor(Color.argb(50, 0, 0, 0)));
        // The cone and the arrows always go in the LineData band, the arrows 0.1 above the cone;
        // only the markers use the option's layerType.
        weatherMap.addLayer(fan, MapboxLayerType.LineData, zIndex);

        LineLayer arrows = new LineLayer(arrowsId(), arrowsId());
        arrows.setProperties(
                PropertyFactory.lineColor(Expression.get(COLOR_PROPERTY)),
                PropertyFactory.lineWidth(2 * getScale()));
        weatherMap.addLayer(arrows, MapboxLayerType.LineData, zIndex + 0.1f);

        SymbolLayer markers = new SymbolLayer(getLayerId(), getLayerId());
        markers.setProperties(
                PropertyFactory.iconImage("{" + ICON_PROPERTY + "}"),
                PropertyFactory.iconAnchor(Property.ICON_ANCHOR_CENTER),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.iconAllowOverlap(true));
        weatherMap.addLayer(markers, layerType, zIndex);
    }

    @Override
    public void onStormVectorsLoaded(@NonNull StormVectorArray stormVectors) {
        // Each answer replaces the whole set; selectedId is kept, so a vector that comes back with
        // the same identifier stays selected.
        vectorsById.clear();
        for (StormVector vector : stormVectors) {
            if (types.contains(vector.type)) {
                vectorsById.put(vector.identifier, vector);
            }
        }
        refreshSources();
    }

    @Override
    public void onDataNotAvailable() {
    }

    private void refreshSources() {
        // Skipped once the map is gone.
        if (getMapboxMap() == null) {
            return;
        }
        // The Style overload below does the rebuild once the style is available.
        getMapboxMap().getStyle(this::refreshSources);
    }

    private void refreshSources(@NonNull Style style) {
        List<Feature> markers = new ArrayList<>();
        List<Feature> arrows = new ArrayList<>();
        List<Feature> fans = new ArrayList<>();
        for (StormVector vector : vectorsById.values()) {
            // False for every vector when selectedId is null.
            boolean selected = vector.identifier.equals(selectedId);
            Feature marker = Feature.fromGeometry(toPoint(vector.coordinate), null, vector.identifier);
            marker.addStringProperty(ICON_PROPERTY, iconId(vector.type, selected));
            marker.addStringProperty(LAYER_ID_PROPERTY, getLayerId());
            markers.add(marker);

            StormVector.Fan fan = vector.fan;
            // A vector without a fan still gets its marker, but no arrow and no cone.
            if (fan == null) {
                continue;
            }
            Integer color = Resources.vectorColors.get(vector.type);
            // Arrow features have no id, so a tap on one cannot be matched in onSelectMarker.
            Feature arrow = Feature.fromGeometry(LineString.fromLngLats(toPoints(fan.arrowPoints)));
            arrow.addStringProperty(COLOR_PROPERTY, ColorUtils.colorToRgbaString(color != null ? color : Color.GRAY));
            arrows.add(arrow);
            // Identifiers are unique keys, so the cone source holds at most one polygon, the
            // selected vector's.
            if (selected) {
                fans.add(Feature.fromGeometry(Polygon.fromLngLats(Collections.singletonList(toPoints(fan.polygonPoints)))));
            }
        }
        // All three sources are replaced on each call, even when only the selection changed.
        setFeatures(style, getLayerId(), markers);
        setFeatures(style, arrowsId(), arrows);
        setFeatures(style, fanId(), fans);
    }

    private static void setFeatures(@NonNull Style style, String sourceId, List<Feature> features) {
        // A source that is not there yet is skipped without error.
        GeoJsonSource source = style.getSourceAs(sourceId);
        if (source != null) {
            source.setGeoJson(FeatureCollection.fromFeatures(features));
        }
    }

    private static Point toPoint(LatLng coordinate) {
        // Mapbox points take longitude first, the reverse of LatLng.
        return Point.fromLngLat(coordinate.longitude, coordinate.latitude);
    }

    private static List<Point> toPoints(List<LatLng> coordinates) {
        List<Point> points = new ArrayList<>(coordinates.size());
        for (LatLng coordinate : coordinates) {
            points.add(toPoint(coordinate));
        }
        return points;
    }

    @Override
    protected boolean onSelectMarker(@NonNull Feature feature) {
        // Ids of other layers' features are not in the map, so the tap is declined with false.
        StormVector vector = vectorsById.get(feature.id());
        if (vector == null) {
            return false;
        }
        // The selection is stored and the sources redrawn so the icon and cone change before the
        // info window appears.
        selectedId = vector.identifier;
        refreshSources();

        if (isUseInfoWindow()) {
            // For identifier 42 this is prefix + "_storm_vector_info_42"; onInfoWindowClick cuts
            // the prefix off to get 42 back.
            String imageId = infoImagePrefix() + vector.identifier;
            getMapboxMap().getStyle(style -> {
                // The view is rendered only the first time a vector is selected; later selections
                // reuse the image.
                if (style.getImage(imageId) == null) {
                    style.addImage(imageId, SymbolGenerator.generate(getInfoContents(getContext(), vector)));
                }
            });
            // The window sits at the marker's geometry with its id; FEATURE_ID_PROPERTY names the
            // image, which onInfoWindowClick reads back.
            Feature infoWindow = Feature.fromGeometry(feature.geometry(), null, feature.id());
            infoWindow.addBooleanProperty(SELECTED_PROPERTY, true);
            infoWindow.addStringProperty(FEATURE_ID_PROPERTY, imageId);
            weatherMap.showInfoWindow(infoWindow);
        }
        return true;
    }

    @Override
    protected void onDeselectMarker(@NonNull Feature feature) {
        // The selection is cleared whatever feature is passed, restoring the plain icon and
        // removing the cone.
        selectedId = null;
        refreshSources();
    }

    @Override
    protected void onInfoWindowClick(Feature marker, PointF pointF, PointF pointF1) {
        // Holds the image id set in onSelectMarker.
        String imageId = marker.getStringProperty(FEATURE_ID_PROPERTY);
        // Windows whose image lacks this layer's prefix belong to other layers and are ignored.
        if (imageId == null || !imageId.startsWith(infoImagePrefix())) {
            return;
        }
        // The lookup uses the current vectors, so a vector missing from a newer answer is not
        // reported.
        StormVector vector = vectorsById.get(imageId.substring(infoImagePrefix().length()));
        if (vector != null && infoWindowClickListener != null) {
            infoWindowClickListener.onStormVectorInfoWindowClick(vector);
        }
    }

    /**
     * The info window shows the vector's title alone; the listener opens its details.
     */
    private View getInfoContents(@NonNull Context context, @NonNull StormVector vector) {
        View window = LayoutInflater.from(context).inflate(R.layout.wm_mapbox_info_window_layout, null);
        TextView title = window.findViewById(R.id.wm_infoWindow_TextView_title);
        title.setText(vector.getTitle());
        window.findViewById(R.id.wm_infoWindow_TextView_subtitle).setVisibility(View.GONE);
        window.findViewById(R.id.wm_infoWindow_ImageView_weatherImage).setVisibility(View.GONE);
        window.findViewById(R.id.wm_infoWindow_ImageView_arrowImage).setVisibility(View.GONE);
        return window;
    }

    @Override
    protected void onDestroy() {
        // Layers are removed before the sources they draw from.
        vectorsById.clear();
        weatherMap.removeLayerWithId(getLayerId());
        weatherMap.removeLayerWithId(arrowsId());
        weatherMap.removeLayerWithId(fanId());
        weatherMap.removeSourceWithId(getLayerId());
        weatherMap.removeSourceWithId(arrowsId());
        weatherMap.removeSourceWithId(fanId());
    }

    /**
     * Told which storm vector's info window was tapped.
     */
    public interface OnStormVectorInfoWindowClickListener {
        void onStormVectorInfoWindowClick(@NonNull StormVector stormVector);
    }
}
