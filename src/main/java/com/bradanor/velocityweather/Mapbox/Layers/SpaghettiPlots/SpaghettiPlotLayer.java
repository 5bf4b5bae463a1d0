/*
 * Draws tropical spaghetti plots on a Mapbox map and highlights one track when the user taps it.
 * onCreate starts a loader, and the loader calls back into onSpaghettiPlotsLoaded. That callback
 * waits for the map style and then calls addPlotTitles, which draws each model's track, a dot at
 * its first point, and a title icon at its last point. Every title feature goes into featureModels
 * and into one shared GeoJSON source that a single symbol layer displays. Selecting a title draws
 * a raised, outlined copy of that track and an info-window bitmap showing the time of its last
 * point. Every layer, source and image id is built from "spaghetti_plot" plus a part name and the
 * model name, and the removal code rebuilds the same strings to find them.
 */
package com.bradanor.velocityweather.Mapbox.Layers.SpaghettiPlots;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.Layers.SpaghettiPlots.SpaghettiPlotsContract;
import com.bradanor.velocityweather.Map.Layers.SpaghettiPlots.SpaghettiPlotsLoader;
import com.bradanor.velocityweather.Map.Layers.SpaghettiPlots.SpaghettiResources;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpaghettiPlotLayer extends MapboxLayer implements SpaghettiPlotsContract.LoadSpaghettiPlotsCallback {
    //region Static

    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("E h:mm aa", Locale.US);

    //endregion

    //region Member variables

    private final Map<Feature, SpaghettiPlotModel> featureModels = new ConcurrentHashMap<>();
    /**
     * Captured in addPlotTitles from the style callback and null until then. onSelectMarker and
     * the unselected branch of removePlotLayers both use it, so they expect plots to have loaded
     * first.
     */
    private Style style;

    /**
     * Created in onCreate with the options' max age and cleared in onDestroy.
     */
    private SpaghettiPlotsContract.Loader loader;
    /**
     * Model name of the track that is currently highlighted, or null when none is.
     * removePlotLayers returns early on null, so deselecting with nothing selected does nothing.
     */
    private String selectedPlotName;

    /**
     * The plots that have been retrieved (if any).
     */
    private List<SpaghettiPlot> plots = new ArrayList<>();

    //endregion

    //region MapboxLayer

    @Override
    protected void onCreate(@NonNull MapboxLayerOptions options) {
        // Requires SpaghettiPlotLayerOptions; the loader's age limit comes from getMaxAge on the
        // options.
        Preconditions.checkInstanceOf(options, SpaghettiPlotLayerOptions.class);

        loader = new SpaghettiPlotsLoader(options.getMaxAge());
        // Starts the load with this layer as the callback, so results arrive later in
        // onSpaghettiPlotsLoaded or onDataNotAvailable.
        loader.getSpaghettiPlots(this);
    }

    /**
     * Remove the plot layers and sources from the map.
     */
    @Override
    protected void onDestroy() {
        loader = null;

        // Remove line/position layers and sources
        for (SpaghettiPlot plot : plots) {
            // Unselected ids were built in addPlotTitles with the plot name as suffix. The
            // substring match still finds them: for model X in plot P, "spaghetti_plot_line_X_P"
            // contains "spaghetti_plot_line_X".
            for (SpaghettiPlotModel model : plot.models) {
                removePlotLayers(model.name, false);
                // Also clears any highlight copy of this model, whose ids end in "_selected".
                removePlotLayers(model.name, true);
            }
        }

        // Remove title layer/source
        weatherMap.removeLayerWithId("spaghetti_plot_titles_layer");
        // The title layer is removed before its source, because Mapbox will not drop a source that
        // a layer still uses.
        weatherMap.removeSourceWithId("spaghetti_plot_titles_source");

        // Clearing the title features means a later addPlotTitles rebuilds the title source from
        // empty.
        featureModels.clear();
    }

    @Override
    protected void removeMarkerFromLayer(@NonNull Feature feature) {
        // Forgets the model for this title feature, so later rebuilds of the title source in
        // addPlotTitles and later lookups in onSelectMarker no longer include it.
        if (featureModels.containsKey(feature)) {
            featureModels.remove(feature);
        }
    }

    /**
     * No-data results draw nothing and leave anything already on the map in place.
     */
    @Override
    public void onDataNotAvailable() {
        // Nothing
    }

    @Override
    protected void onDeselectMarker(@NonNull Feature feature) {
        // Removes whichever track is highlighted, whatever feature is passed in.
        removePlotLayers(selectedPlotName, true);
        selectedPlotName = null;
    }

    @Override
    protected boolean onSelectMarker(@NonNull Feature feature) {
        // With info windows turned off, a tap changes nothing but is still reported as handled.
        if (isUseInfoWindow()) {
            // Clears the previous highlight first, so at most one track is highlighted at a time.
            removePlotLayers(selectedPlotName, true);

            SpaghettiPlotModel model = null;
            // Title features use the model name as their id, so this linear scan matches the
            // tapped feature to its model and draws its highlighted copy.
            for (SpaghettiPlotModel m : featureModels.values())
                if (feature.id().equals(m.name)) {
                    selectedPlotName = m.name;
                    addPlotLayers(m, selectedPlotName, true);
                    model = m;
                    break;
                }

            // For a feature with id X this gives "spaghetti_callout_image_X". The unselected
            // branch of removePlotLayers rebuilds the same string to drop the image.
            final String imageId = String.format("%s_%s", "spaghetti_callout_image", feature.id());
            // The callout bitmap is rendered only when the style does not already hold it. After
            // that the cached image is reused, so it keeps the time from its first rendering.
            if (style.getImage(imageId) == null) {
                Context context = getContext();

                // The callout labels the last point, the same point where the title icon sits.
                SpaghettiPlotPoint lastPoint = model.points.get(model.points.size() - 1);

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.wm_mapbox_info_window_layout, null);
                TextView title = view.findViewById(R.id.wm_infoWindow_TextView_title);
                TextView subTitle = view.findViewById(R.id.wm_infoWindow_TextView_subtitle);
                ImageView image = view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
                ImageView arrowImage = view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

                // Hides the image, the arrow and the subtitle, so the bitmap shows only the time
                // text.
                image.setVisibility(View.GONE);
                arrowImage.setVisibility(View.GONE);
                subTitle.setVisibility(View.GONE);

                title.setText(timeFormat.format(lastPoint.time));

                // Turns the inflated view into a bitmap registered under imageId.
                Bitmap bitmap = SymbolGenerator.generate(view);

                style.addImage(imageId, bitmap);
            }

            // Builds a fresh feature with the same geometry and id but without the title's
            // properties. It then flags the feature as selected and points it at the callout image
            // for showInfoWindow.
            Feature f = Feature.fromGeometry(feature.geometry(), null, feature.id());
            f.addBooleanProperty("selected", true);
            f.addStringProperty("id", imageId);

            // Show the info window
            weatherMap.showInfoWindow(f);
        }

        // Always reports the tap as handled, even when no info window was shown.
        return true;
    }

    //endregion

    //region Spaghetti Plots

    /**
     * Add the spaghetti plot lines and the title text layer.
     *
     * @param plots The spaghetti plots to add.
     * @param style The map's style.
     */
    private void addPlotTitles(List<SpaghettiPlot> plots, Style style) {
        // Stores the style for later selection and removal calls.
        this.style = style;
        for (SpaghettiPlot plot : plots) {
            for (SpaghettiPlotModel model : plot.models) {
                // Skips models with fewer than two points; CollectionUtils.isEmpty also treats a
                // null list as empty.
                if (!CollectionUtils.isEmpty(model.points) && model.points.size() > 1) {
                    // Passes the plot name as the id suffix, giving ids such as
                    // "spaghetti_plot_line_X_P".
                    addPlotLayers(model, plot.name, false);

                    // Add the icon image
                    List<SpaghettiPlotPoint> modelPoints = model.points;
                    LatLng c = modelPoints.get(modelPoints.size() - 1).coordinate;
                    // The font size follows the display scale; for example, a scale of 2.0 gives
                    // 30.
                    int fontSize = (int) (getScale() * 15);
                    String iconId = String.format("title_icon_%s", model.name);
                    int color = model.color;

                    // Darkens each channel by 100 and floors it at 0. For example, the track color
                    // (200, 80, 150) becomes a title color of (100, 0, 50).
                    int red = Color.red(color);
                    red = (red - 100 > 0) ? red - 100 : 0;

                    int green = Color.green(color);
                    green = (green - 100 > 0) ? green - 100 : 0;

                    int blue = Color.blue(color);
                    blue = (blue - 100 > 0) ? blue - 100 : 0;

                    Bitmap bitmap = SpaghettiResources.getTextBitmap(fontSize, Color.rgb(red, green, blue), model.name);
                    Point p = Point.fromLngLat(c.longitude, c.latitude);
                    // The id is the model name, which onSelectMarker matches against and uses for
                    // the callout image id.
                    Feature f = Feature.fromGeometry(p, null, model.name);
                    f.addStringProperty("spaghetti_plot_name", model.name);
                    f.addStringProperty("spaghetti_plot_icon_property", iconId);
                    // The feature and its model are stored together, so the source rebuild below
                    // and selection lookups can find the model.
                    featureModels.put(f, model);

                    // Registers the bitmap under the id that the symbol layer reads from this
                    // feature's "spaghetti_plot_icon_property".
                    this.style.addImage(iconId, bitmap);
                }
            }

            // Runs once per plot. Each pass resets the source to every title gathered so far, so
            // after the last plot it holds all of them.
            GeoJsonSource geoJsonSource = (GeoJsonSource) this.style.getSource("spaghetti_plot_titles_source");
            if (geoJsonSource == null) {
                geoJsonSource = new GeoJsonSource("spaghetti_plot_titles_source");
                this.style.addSource(geoJsonSource);
            }

            // Copies the key set into a list, since FeatureCollection takes a list of features.
            geoJsonSource.setGeoJson(FeatureCollection.fromFeatures(new ArrayList<>(featureModels.keySet())));

            // The symbol layer is created only on the first pass; later passes just update its
            // source.
            SymbolLayer symbolLayer = (SymbolLayer) this.style.getLayer("spaghetti_plot_titles_layer");
            if (symbolLayer == null) {
                Layer layer;

                layer = new SymbolLayer("spaghetti_plot_titles_layer", geoJsonSource.getId());
                // The "{spaghetti_plot_icon_property}" token makes each feature show its own
                // bitmap. Ignoring placement and allowing overlap keep every title visible even
                // when titles overlap.
                layer.setProperties(
                        PropertyFactory.iconImage("{spaghetti_plot_icon_property}"),
                        PropertyFactory.iconAnchor(Property.ICON_ANCHOR_CENTER),
                        PropertyFactory.iconIgnorePlacement(true), // Fixed size
                        PropertyFactory.iconAllowOverlap(true));
                weatherMap.addLayer(layer, layerType, zIndex);
            }
        }
    }

    /**
     * Add the sources/layers for the points and lines that represent a spaghetti plot line.
     *
     * @param model The model from which to derive the data to show.
     * @param type  The name used in the ids of the unselected sources/layers.
     */
    private void addPlotLayers(SpaghettiPlotModel model, String type, boolean selected) {
        // Converts each LatLng to a GeoJSON Point, which takes longitude first.
        List<Point> points = new ArrayList<>(model.points.size());
        for (SpaghettiPlotPoint p : model.points) {
            LatLng coord = p.coordinate;
            points.add(Point.fromLngLat(coord.longitude, coord.latitude));
        }

        if (selected) {
            // Create source for the line/points
            String layerId = String.format("%s_points_%s_selected", "spaghetti_plot", model.name);
            GeoJsonSource geoJsonSource = new GeoJsonSource(layerId,
                    FeatureCollection.fromFeatures(new Feature[]{Feature.fromGeometry(LineString.fromLngLats(points))}));

            // Add background line layer
            layerId = String.format("%s_back_line_%s_selected", "spaghetti_plot", model.name);
            // The white casing is wider than the colored line (6 against 3), leaving a white rim
            // of 1.5 on each side.
            LineLayer lineLayer = new LineLayer(layerId, geoJsonSource.getId())
                    .withProperties(
                            PropertyFactory.lineColor(Color.WHITE),
                            PropertyFactory.lineWidth(6f),
                            PropertyFactory.lineCap(Property.LINE_CAP_ROUND));

            // Add background points layer
            layerId = String.format("%s_back_points_%s_selected", "spaghetti_plot", model.name);
            // The white circles have radius 7 against 5 for the colored ones, leaving a white ring
            // of 2.
            CircleLayer circleLayer = new CircleLayer(layerId, geoJsonSource.getId())
                    .withProperties(
                            PropertyFactory.circleColor(Color.WHITE),
                            PropertyFactory.circleRadius(7f));

            // Add point layer
            layerId = String.format("%s_points_%s_selected", "spaghetti_plot", model.name);
            CircleLayer circleLayer2 = new CircleLayer(layerId, geoJsonSource.getId())
                    .withProperties(
                            PropertyFactory.circleColor(model.color),
                            PropertyFactory.circleRadius(5f));

            // Add line layer
            layerId = String.format("%s_line_%s_selected", "spaghetti_plot", model.name);
            LineLayer lineLayer2 = new LineLayer(layerId, geoJsonSource.getId())
                    .withProperties(
                            PropertyFactory.lineColor(model.color),
                            PropertyFactory.lineWidth(3f),
                            PropertyFactory.lineCap(Property.LINE_CAP_ROUND));

            // Add the icon to allow for selection
            List<SpaghettiPlotPoint> modelPoints = model.points;
            LatLng c = modelPoints.get(modelPoints.size() - 1).coordinate;
            String iconId = String.format("title_icon_%s", model.name);
            Point p = Point.fromLngLat(c.longitude, c.latitude);
            Feature f = Feature.fromGeometry(p, null, model.name);
            f.addStringProperty("spaghetti_plot_icon_property", iconId);

            // The title source and title layer share one id string, and removePlotLayers rebuilds
            // it for both.
            String sourceId = String.format("%s_title_%s_selected", "spaghetti_plot", model.name);
            GeoJsonSource sourceSel = new GeoJsonSource(sourceId, f);
            String selId = String.format("%s_title_%s_selected", "spaghetti_plot", model.name);
            Layer layer = new SymbolLayer(selId, sourceSel.getId());
            layer.setProperties(
                    PropertyFactory.iconImage("{spaghetti_plot_icon_property}"),
                    PropertyFactory.iconAnchor(Property.ICON_ANCHOR_CENTER),
                    PropertyFactory.iconIgnorePlacement(true), // Fixed size
                    PropertyFactory.iconAllowOverlap(true));

            // Add the layers, sources
            weatherMap.addLayer(circleLayer, layerType, zIndex + 0.2f);
            weatherMap.addLayer(lineLayer, layerType, zIndex + 0.2f);
            weatherMap.addLayer(circleLayer2, layerType, zIndex + 0.2f);
            weatherMap.addLayer(lineLayer2, layerType, zIndex + 0.2f);
            weatherMap.addLayer(layer, layerType, zIndex + 0.2f);

            this.style.addSource(sourceSel);
            this.style.addSource(geoJsonSource);
        } else {
            // Create the source for the line(s)
            String layerId = String.format("%s_points_%s_%s", "spaghetti_plot", model.name, type);
            GeoJsonSource geoJsonSource = new GeoJsonSource(layerId,
                    FeatureCollection.fromFeatures(new Feature[]{Feature.fromGeometry(LineString.fromLngLats(points))}));

            // Create the line layer
            layerId = String.format("%s_line_%s_%s", "spaghetti_plot", model.name, type);
            LineLayer lineLayer = new LineLayer(layerId, geoJsonSource.getId())
                    .withProperties(
                            PropertyFactory.lineColor(model.color),
                            PropertyFactory.lineWidth(3f),
                            PropertyFactory.lineCap(Property.LINE_CAP_ROUND));

            // Create the source for the first point
            layerId = String.format("%s_first_point_%s_%s", "spaghetti_plot", model.name, type);
            // A single-point source that marks where the track starts.
            GeoJsonSource pointSource = new GeoJsonSource(layerId,
                    Feature.fromGeometry(Point.fromLngLat(model.points.get(0).coordinate.longitude, model.points.get(0).coordinate.latitude)));

            // Create the point layer
            layerId = String.format("%s_first_point_%s_%s", "spaghetti_plot", model.name, type);
            CircleLayer circleLayer = new CircleLayer(layerId, pointSource.getId())
                    .withProperties(
                            PropertyFactory.circleColor(model.color),
                            PropertyFactory.circleRadius(5f));

            // Unselected tracks use the layer's base zIndex.
            weatherMap.addLayer(circleLayer, layerType, zIndex);
            weatherMap.addLayer(lineLayer, layerType, zIndex);

            this.style.addSource(pointSource);
            this.style.addSource(geoJsonSource);
        }
    }

    /**
     * Remove the sources/layers for the point lines for the specified plot.
     *
     * @param type     The plot model name whose sources/layers are removed.
     * @param selected Whether a selection layer should be removed.
     */
    private void removePlotLayers(String type, boolean selected) {
        // A null name means nothing is selected, for example on the first deselect.
        if (type == null)
            return;

        if (selected) {
            String layerId;

            // These ids mirror those built in the selected branch of addPlotLayers. Layers are
            // removed before the sources they read.
            layerId = String.format("%s_back_line_%s_selected", "spaghetti_plot", type);
            weatherMap.removeLayerWithId(layerId);

            layerId = String.format("%s_back_points_%s_selected", "spaghetti_plot", type);
            weatherMap.removeLayerWithId(layerId);

            layerId = String.format("%s_points_%s_selected", "spaghetti_plot", type);
            weatherMap.removeLayerWithId(layerId);

            layerId = String.format("%s_line_%s_selected", "spaghetti_plot", type);
            weatherMap.removeLayerWithId(layerId);

            String selId = String.format("%s_title_%s_selected", "spaghetti_plot", type);
            weatherMap.removeLayerWithId(selId);

            layerId = String.format("%s_points_%s_selected", "spaghetti_plot", type);
            weatherMap.removeSourceWithId(layerId);

            selId = String.format("%s_title_%s_selected", "spaghetti_plot", type);
            weatherMap.removeSourceWithId(selId);
        } else {
            String substring;

            // Matching by substring catches ids with any suffix. For example,
            // "spaghetti_plot_line_X" matches both "spaghetti_plot_line_X_P" and
            // "spaghetti_plot_line_X_selected".
            substring = String.format("%s_line_%s", "spaghetti_plot", type);
            weatherMap.removeLayerWithSubstringId(substring);

            // The first-point layer and its source share one id string, so the same substring is
            // used for both.
            substring = String.format("%s_first_point_%s", "spaghetti_plot", type);
            weatherMap.removeLayerWithSubstringId(substring);

            substring = String.format("%s_first_point_%s", "spaghetti_plot", type);
            weatherMap.removeSourceWithSubstringId(substring);

            // This also matches the selected source "spaghetti_plot_points_X_selected".
            substring = String.format("%s_points_%s", "spaghetti_plot", type);
            weatherMap.removeSourceWithSubstringId(substring);

            // Drops the callout bitmap cached by onSelectMarker, whose id uses the feature id,
            // which is the same as the model name.
            substring = String.format("%s_%s", "spaghetti_callout_image", type);
            style.removeImage(substring);
        }
    }

    /**
     * Add layers after all plots have been loaded.
     */
    @Override
    public void onSpaghettiPlotsLoaded(@NonNull List<SpaghettiPlot> plots) {
        // Keeps its own copy of the list for onDestroy to walk.
        this.plots = new ArrayList<>(plots);

        final SpaghettiPlotLayer layer = this;
        // Drawing waits until the map style is available, because addPlotTitles needs the Style to
        // add sources and images.
        getMapboxMap().getStyle(style -> layer.addPlotTitles(plots, style));
    }

    //endregion

    //region Get/set methods

    @Override
    public String getLayerId() {
        // The same id as the title symbol layer.
        return "spaghetti_plot_titles_layer";
    }

    public void setOnSpaghettiPlotClickListener(OnSpaghettiPlotClickListener onSpaghettiPlotClickListener) {
    }

    //endregion

    //region Can be Implemented

    public interface OnSpaghettiPlotClickListener {
        /**
         * Called when a plot line is clicked.
         *
         * @param plot     The line clicked.
         * @param selected Whether the line is selected.
         */
        void onClick(SpaghettiPlotModel plot, boolean selected);
    }

    //endregion
}
