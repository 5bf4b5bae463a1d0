/*
 * Shows the NWS alert polygons in force as filled areas with outlines, in each alert's colours
 * (AlertPolygon.fillColor and strokeColor, from Resources.alertColors by alert code). onCreate
 * adds the source and the fill and outline layers and requests the polygons; each answer replaces
 * the features. Selecting an area, with info windows on, shows the alert type and its end time at
 * the middle of the area.
 */
package com.bradanor.velocityweather.Mapbox.Layers.NWSAlertPolygons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygon;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.utils.ColorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Turns the alert polygons from the NWS request into GeoJSON polygons in one source, drawn by a
 * fill layer and, just above it, an outline layer, each feature carrying its own colours. The
 * alerts are kept in a list whose positions are the feature ids, so onSelectMarker can parse an id
 * back to its alert. onCreate sets up the style and starts the request, and each response replaces
 * both the list and the features. onUpdateOpacity changes only the fill, and onDestroy cancels the
 * request and removes both layers before the source.
 */
public final class AlertPolygonsLayer extends MapboxLayer {

    /**
     * Public ids; the fill layer's id is the one written into features and reported as this
     * layer's id.
     */
    public static final String ALERT_POLYGONS_LAYER_ID = "ALERT_POLYGONS_LAYER_ID";
    public static final String ALERT_POLYGONS_OUTLINE_LAYER_ID = "ALERT_POLYGONS_OUTLINE_LAYER_ID";
    public static final String ALERT_POLYGONS_SOURCE_ID = "ALERT_POLYGONS_SOURCE_ID";
    /**
     * Feature property names read by the layers' get expressions, so one layer can paint each
     * polygon in its own colour.
     */
    private static final String FILL_COLOR_PROPERTY = "alert_fill_color";
    private static final String STROKE_COLOR_PROPERTY = "alert_stroke_color";
    private static final String INFO_IMAGE_PREFIX = "ALERT_POLYGON_INFO_";

    /**
     * Locale.US keeps day names and AM/PM in English whatever the device language, giving text
     * such as "Tue, 3:45 PM".
     */
    private final SimpleDateFormat endFormat = new SimpleDateFormat("EEE, h:mm aa", Locale.US);
    /**
     * Positions match the feature ids: feature "3" is polygons.get(3). The list is refilled on
     * each answer.
     */
    private final List<AlertPolygon> polygons = new ArrayList<>();
    /**
     * Kept so onDestroy can cancel a pending answer.
     */
    private TextProductRequest<AlertPolygonArray> request;

    @Override
    public String getLayerId() {
        return ALERT_POLYGONS_LAYER_ID;
    }

    @Override
    protected void onCreate(MapboxLayerOptions options) {
        // Only the type of the options is checked; zIndex and layerType are base-class fields.
        Preconditions.checkInstanceOf(options, AlertPolygonsLayerOptions.class);
        getMapboxMap().getStyle(this::setupStyle);

        request = VelocityWeatherAPI.nwsAlerts().getPolyAlerts();
        // Answers come on the UI thread; errors are ignored and the current polygons stay.
        request.executeAsync(new UIThreadAPICallback<AlertPolygonArray>() {
            @Override
            public void onResponse(@NonNull AlertPolygonArray alerts) {
                onAlertPolygonsLoaded(alerts);
            }

            @Override
            public void onError(@NonNull Error error) {
            }
        });
    }

    private void setupStyle(@NonNull Style style) {
        // An existing source with this id is reused instead of added again.
        if (style.getSource(ALERT_POLYGONS_SOURCE_ID) == null) {
            style.addSource(new GeoJsonSource(ALERT_POLYGONS_SOURCE_ID));
        }
        FillLayer fill = new FillLayer(ALERT_POLYGONS_LAYER_ID, ALERT_POLYGONS_SOURCE_ID);
        // Fill opacity is this layer's opacity times the map-wide layer opacity, e.g. 0.5 × 0.8
        // gives 0.4.
        fill.setProperties(
                PropertyFactory.fillColor(Expression.get(FILL_COLOR_PROPERTY)),
                PropertyFactory.fillOpacity(getOpacity() * getMapLayersOpacity()));
        weatherMap.addLayer(fill, layerType, zIndex);

        LineLayer outline = new LineLayer(ALERT_POLYGONS_OUTLINE_LAYER_ID, ALERT_POLYGONS_SOURCE_ID);
        outline.setProperties(
                PropertyFactory.lineColor(Expression.get(STROKE_COLOR_PROPERTY)),
                PropertyFactory.lineWidth(getScale()));
        // zIndex + 0.01 orders the outline just above the fill within the same band, so the fill
        // does not cover the edges.
        weatherMap.addLayer(outline, layerType, zIndex + 0.01f);
    }

    void onAlertPolygonsLoaded(@NonNull List<AlertPolygon> alerts) {
        // Answers that arrive after the map is gone are dropped.
        if (getMapboxMap() == null) {
            return;
        }
        // The list is replaced in full so its indices line up with the feature ids built below.
        polygons.clear();
        polygons.addAll(alerts);
        List<Feature> features = new ArrayList<>();
        for (int i = 0; i < alerts.size(); i++) {
            AlertPolygon alert = alerts.get(i);
            List<Point> ring = new ArrayList<>();
            for (LatLng point : alert.points) {
                ring.add(Point.fromLngLat(point.longitude, point.latitude));
            }
            // A GeoJSON ring must end on its first point, so an open ring gets its first point
            // appended: A, B, C becomes A, B, C, A. The point list must hold at least one point
            // here.
            if (!ring.get(0).equals(ring.get(ring.size() - 1))) {
                ring.add(ring.get(0));
            }
            // One outer ring, no holes; the id is the alert's index as a string.
            Feature feature = Feature.fromGeometry(Polygon.fromLngLats(Collections.singletonList(ring)), null, String.valueOf(i));
            // Colours are written as rgba strings, the form the get expressions in setupStyle feed
            // to fillColor and lineColor.
            feature.addStringProperty(FILL_COLOR_PROPERTY, ColorUtils.colorToRgbaString(alert.fillColor));
            feature.addStringProperty(STROKE_COLOR_PROPERTY, ColorUtils.colorToRgbaString(alert.strokeColor));
            // Marks the feature as belonging to this layer, under the fill layer's id.
            feature.addStringProperty(LAYER_ID_PROPERTY, ALERT_POLYGONS_LAYER_ID);
            features.add(feature);
        }
        // Features are built before getStyle; the callback only swaps them into the source when it
        // exists.
        getMapboxMap().getStyle(style -> {
            GeoJsonSource source = style.getSourceAs(ALERT_POLYGONS_SOURCE_ID);
            if (source != null) {
                source.setGeoJson(FeatureCollection.fromFeatures(features));
            }
        });
    }

    @Override
    protected void onUpdateOpacity() {
        // Recomputes the same product as setupStyle; the outline's colour and width are left as
        // they are.
        getMapboxMap().getStyle(style -> {
            FillLayer fill = style.getLayerAs(ALERT_POLYGONS_LAYER_ID);
            if (fill != null) {
                fill.setProperties(PropertyFactory.fillOpacity(getOpacity() * getMapLayersOpacity()));
            }
        });
    }

    @Override
    protected boolean onSelectMarker(@NonNull Feature feature) {
        int index;
        // Ids that are missing or not numbers mean the feature is not one of these polygons.
        try {
            index = Integer.parseInt(feature.id());
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
        // A number outside the current list is rejected rather than read.
        if (index < 0 || index >= polygons.size()) {
            return false;
        }
        AlertPolygon alert = polygons.get(index);
        if (isUseInfoWindow()) {
            // The image id joins index, code, type and end time, so a different alert at the same
            // index in a later answer gets its own image instead of reusing the old one.
            String imageId = INFO_IMAGE_PREFIX + index + "_" + alert.code + "_" + alert.type + "_" + alert.validEnd;
            getMapboxMap().getStyle(style -> {
                if (style.getImage(imageId) == null) {
                    style.addImage(imageId, SymbolGenerator.generate(getInfoContents(getContext(), alert)));
                }
            });
            // The window is placed at the centre of the alert's bounding box; for a concave area
            // that point can lie outside it.
            LatLng center = alert.bounds.getCenter();
            // The window's id is the prefix plus the index; SELECTED_PROPERTY and
            // FEATURE_ID_PROPERTY tell the weather map it is selected and which image to draw.
            Feature infoWindow = Feature.fromGeometry(Point.fromLngLat(center.longitude, center.latitude), null, INFO_IMAGE_PREFIX + index);
            infoWindow.addBooleanProperty(SELECTED_PROPERTY, true);
            infoWindow.addStringProperty(FEATURE_ID_PROPERTY, imageId);
            weatherMap.showInfoWindow(infoWindow);
        }
        // True whenever the index named a polygon, even with info windows off.
        return true;
    }

    private View getInfoContents(@NonNull Context context, @NonNull AlertPolygon alert) {
        View window = LayoutInflater.from(context).inflate(R.layout.wm_mapbox_info_window_layout, null);
        TextView title = window.findViewById(R.id.wm_infoWindow_TextView_title);
        TextView subtitle = window.findViewById(R.id.wm_infoWindow_TextView_subtitle);
        window.findViewById(R.id.wm_infoWindow_ImageView_weatherImage).setVisibility(View.GONE);
        window.findViewById(R.id.wm_infoWindow_ImageView_arrowImage).setVisibility(View.GONE);
        // The title is the alert type and the subtitle its end, e.g. "Until Tue, 3:45 PM".
        title.setText(alert.type);
        subtitle.setText("Until " + endFormat.format(alert.validEnd));
        return window;
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            request.cancel();
        }
        // Emptied so that a late selection cannot resolve an index.
        polygons.clear();
        // Both layers go before the source they draw from.
        weatherMap.removeLayerWithId(ALERT_POLYGONS_OUTLINE_LAYER_ID);
        weatherMap.removeLayerWithId(ALERT_POLYGONS_LAYER_ID);
        weatherMap.removeSourceWithId(ALERT_POLYGONS_SOURCE_ID);
    }
}
