/*
 * Shows recent earthquakes as icons on a Mapbox map. onCreate asks the loader for the last maxAge
 * hours and asks the style to run setupStyle, which finds or adds the GeoJSON source and adds a
 * symbol layer. When the loader answers, onEarthquakesLoaded keeps the list, and
 * refreshEarthquakes turns each quake that passes the magnitude and age filters into a Feature
 * with an icon key and a text description. earthquakesByFeature holds those features and is the
 * only content pushed to the source, so a filter change clears it and rebuilds from the stored
 * list. Selecting a feature renders its description into a bitmap shown as an info window.
 */
package com.bradanor.velocityweather.Mapbox.Layers.Earthquakes;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.util.text.builder.LogMessageBuilder;

import com.bradanor.velocityweather.Core.Models.Observation.Earthquake;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.Layers.Earthquakes.EarthquakesLayerContract;
import com.bradanor.velocityweather.Map.Layers.Earthquakes.EarthquakesLoader;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A class that represents a set of earthquake data.
 *
 * @see EarthquakesLayerOptions This is the class that wraps the options for a {@link EarthquakesLayer}.
 */
public final class EarthquakesLayer extends MapboxLayer implements EarthquakesLayerContract.LoadEarthquakesCallback {

    public static final String EARTHQUAKES_SOURCE_ID = "EARTHQUAKES_SOURCE_ID";
    public static final String DESCRIPTION_PROPERTY = "DESCRIPTION_PROPERTY";

    /**
     * Quakes whose magnitude source value is below this are skipped by addEarthquakeFeatures.
     */
    private float minMagnitude = 4;
    /**
     * Age limit in hours, used both for the loader request in onCreate and for the issue-time
     * cutoff in refreshEarthquakes.
     */
    private int maxAge = 72;

    /**
     * Last list from the loader; stays null until the first load, and while it is null the filter
     * setters only clear the map.
     */
    @Nullable
    private List<Earthquake> earthquakes;

    private EarthquakesLayerContract.Loader loader;

    /**
     * Features now on the source, each mapped to the quake it was built from; the key set is
     * exactly what refreshSource and addEarthquakeFeatures push as GeoJSON.
     */
    @SuppressWarnings("CanBeFinal")
    private Map<Feature, Earthquake> earthquakesByFeature = new ConcurrentHashMap<>();

    private Style style;
    private GeoJsonSource source;
    /**
     * Formats issue times for descriptions, so a Monday at 15:05 becomes "Mon, 3:05 PM".
     */
    private SimpleDateFormat issueTimeFormat = new SimpleDateFormat("EEE, h:mm aa", Locale.US);

    @Override
    public String getLayerId() {
        return "EARTHQUAKES_LAYER_ID";
    }

    @SuppressWarnings("unused")
    public void setOnEarthquakeClickListener(OnEarthquakeClickListener listener) {
    }

    /**
     * Runs once the style is ready. It reuses a source already registered under
     * EARTHQUAKES_SOURCE_ID and otherwise creates and adds one, so the style never gets two
     * sources with that id.
     */
    private void setupStyle(@NonNull Style style) {
        this.style = style;
        source = style.getSourceAs(EARTHQUAKES_SOURCE_ID);
        if (source == null) {
            source = new GeoJsonSource(EARTHQUAKES_SOURCE_ID);
            style.addSource(source);
        }

        // Add the earthquake layer
        Layer layer = new SymbolLayer("EARTHQUAKES_LAYER_ID", EARTHQUAKES_SOURCE_ID);
        // The braces make Mapbox read the icon name from each feature's
        // EARTHQUAKE_MAGNITUDE_ICON_ID_PROPERTY, which addEarthquakeFeatures sets to the key of an
        // image it has added to the style; ignoring placement and allowing overlap keep every
        // quake drawn even when icons collide.
        layer.setProperties(PropertyFactory.iconImage("{EARTHQUAKE_MAGNITUDE_ICON_ID_PROPERTY}"),
                PropertyFactory.iconAnchor("center"),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.iconAllowOverlap(true));
        // Inserted through weatherMap with the layer type and z-index from the options, which
        // decide its order among the other layers.
        this.weatherMap.addLayer(layer, layerType, zIndex);
    }

    /* Private */

    private void refreshSource() {
        // Does nothing until setupStyle has assigned the source.
        if (source != null && earthquakesByFeature != null) {
            source.setGeoJson(FeatureCollection.fromFeatures(new ArrayList<>(earthquakesByFeature.keySet())));
        }
    }

    /* Lifecycle */

    @Override
    protected void onCreate(@NonNull MapboxLayerOptions options) {
        Preconditions.checkInstanceOf(options, EarthquakesLayerOptions.class);

        loader = new EarthquakesLoader();
        // The load starts before the style is ready; results are drawn inside a style callback, so
        // they wait for the style either way.
        loader.getEarthquakes(maxAge, this);

        getMapboxMap().getStyle(this::setupStyle);
    }

    @Override
    protected void onDestroy() {
        // The pending load is cancelled before the map objects are removed.
        loader.cancel();
        loader = null;

        // The layer is removed before the source it reads from; clearing the features means any
        // later setup starts from an empty set.
        this.weatherMap.removeLayerWithId("EARTHQUAKES_LAYER_ID");
        this.weatherMap.removeSourceWithId(EARTHQUAKES_SOURCE_ID);
        this.source = null;
        this.earthquakesByFeature.clear();
    }

    @Override
    protected void onDeselectMarker(@NonNull Feature feature) {
        // Pushing the unchanged features again redraws the layer; the selected flag exists only on
        // the copy built in onSelectMarker.
        refreshSource();
    }

    @Override
    protected boolean onSelectMarker(@NonNull Feature feature) {
        // Without info windows a tap is still reported as handled, because true is returned either
        // way.
        if (this.isUseInfoWindow()) {

            // Image name is the prefix followed by the feature id, so each quake gets its own
            // bitmap; it is generated only the first time and reused from the style afterwards.
            String imageId = LogMessageBuilder.newBuilder("EARTHQUAKE_BMP_").append(feature.id()).toString();
            String description = feature.getStringProperty(DESCRIPTION_PROPERTY);

            if (style.getImage(imageId) == null) {
                Bitmap bitmap = SymbolGenerator.generate(getInfoContents(getContext(), description));
                style.addImage(imageId, bitmap);
            }

            // The info window receives a fresh copy with the same geometry and id, carrying only
            // the selected flag and the image id; the feature on the source stays unselected.
            Feature selectedFeature = Feature.fromGeometry(feature.geometry(), null, feature.id());
            selectedFeature.addBooleanProperty("selected", true);
            selectedFeature.addStringProperty("id", imageId);

            this.weatherMap.showInfoWindow(selectedFeature);
        }

        return true;
    }

    @Override
    protected void removeMarkerFromLayer(@NonNull Feature feature) {
        // The source is refreshed only when the feature is actually held, so removing an unknown
        // feature causes no redraw.
        if (earthquakesByFeature.containsKey(feature)) {
            earthquakesByFeature.remove(feature);
            refreshSource();
        }
    }

    /**
     * Inflates the info-window layout with a fixed title and the description as subtitle and hides
     * both image views; onSelectMarker renders the result to a bitmap.
     */
    protected View getInfoContents(@NonNull Context context, @Nullable String description) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View window = inflater.inflate(R.layout.wm_mapbox_info_window_layout, null);

        TextView title = window.findViewById(R.id.wm_infoWindow_TextView_title);
        TextView type = window.findViewById(R.id.wm_infoWindow_TextView_subtitle);
        ImageView icon = window.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
        ImageView image = window.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

        title.setText("Earthquake");
        type.setText(description);
        icon.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        return window;
    }

    @Override
    public void onDataNotAvailable() { /* Not used */ }

    @Override
    public void onEarthquakesLoaded(@NonNull List<Earthquake> earthquakes) {
        // Stored before drawing so later filter changes can rebuild from the same list.
        this.earthquakes = earthquakes;
        refreshEarthquakes(earthquakes);
    }

    /* Public */

    /**
     * This gets a list of the current earthquakes.
     * @return an unmodifiable list of stored earthquakes.
     */
    public List<Earthquake> getEarthquakes() {
        // Read-only view of the stored list, or an empty list before the first load.
        return this.earthquakes != null ? Collections.unmodifiableList(earthquakes) : Collections.emptyList();
    }

    /**
     * Gets the maximum age filter for earthquakes.
     * @return maximum age value in hours (default is 72 hours).
     */
    public int getMaxAge() {
        return this.maxAge;
    }

    /**
     * Sets the maximum age filter for earthquakes.
     * @param maxAge in hours.
     */
    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
        // Features are cleared and pushed empty first because addEarthquakeFeatures only adds, so
        // quakes older than the new limit would otherwise stay; the new limit applies only to the
        // stored list and no new load is started.
        this.earthquakesByFeature.clear();
        this.refreshSource();

        if (this.earthquakes == null) {
            return;
        }

        refreshEarthquakes(this.earthquakes);
    }

    /**
     * Gets the minimum magnitude filter for earthquakes.
     * @return minimum magnitude value (default is 4.0).
     */
    public float getMinMagnintude() {
        return this.minMagnitude;
    }

    /**
     * Sets the minimum magnitude filter for earthquakes.
     * @param minMagnitude the minimum magnitude.
     */
    public void setMinMagnintude(float minMagnitude) {
        this.minMagnitude = minMagnitude;
        // Same clear-then-rebuild as setMaxAge: raising the limit from 4 to 5 drops a magnitude
        // 4.5 quake on rebuild.
        this.earthquakesByFeature.clear();
        this.refreshSource();

        if (this.earthquakes == null) {
            return;
        }

        refreshEarthquakes(this.earthquakes);
    }

    /* ========================================= Private Methods ========================================= */

    private void refreshEarthquakes(List<Earthquake> earthquakes) {
        // Cutoff is now minus maxAge hours; for 72 that is 72 × 60 × 60 × 1000 = 259,200,000 ms,
        // so a quake issued 73 hours ago fails the filter.
        final Date maxAge = new Date(new Date().getTime() - this.maxAge * 60 * 60 * 1000L);

        // The cutoff is fixed here, so every quake in this pass is compared with the same instant
        // even though drawing waits for the style.
        this.getMapboxMap().getStyle((o) -> this.addEarthquakeFeatures(earthquakes, maxAge, o));
    }

    @SuppressWarnings("NewApi")
    private void addEarthquakeFeatures(List<Earthquake> earthquakes, Date maxAge, Style o) {
        // Keeps the style the images were added to, which onSelectMarker uses for its info-window
        // bitmaps.
        this.style = o;

        Context context = getContext();
        for (Earthquake earthquake : earthquakes) {
            double mag = earthquake.magnitude.getSourceValue();

            // Both filters must hold; an issue time exactly at the cutoff is excluded because
            // after is strict.
            if (!(mag >= this.minMagnitude && earthquake.issueTime.after(maxAge))) {
                continue;
            }

            // Icons are shared by whole magnitude: 4.0 and 4.9 both use the magnitude 4 key and
            // image, and anything below 1 uses 1.
            String key = EarthquakesResources.getBitmapKeyString(mag);
            o.addImage(key, EarthquakesResources.getBitmap(context, mag));

            LatLng coord = earthquake.coordinate;
            // Point takes longitude first; the quake identifier becomes the feature id that
            // onSelectMarker uses for its image name.
            Feature feature = Feature.fromGeometry(Point.fromLngLat(coord.longitude, coord.latitude), null, earthquake.identifier);
            feature.addStringProperty("EARTHQUAKE_MAGNITUDE_ICON_ID_PROPERTY", key);
            feature.addStringProperty("LAYER_ID_PROPERTY", "EARTHQUAKES_LAYER_ID");
            // Starts false; only the copy made in onSelectMarker is marked true.
            feature.addBooleanProperty("selected", false);

            // Description lines are the id, the coordinate as [latitude, longitude] to two
            // decimals such as [35.12, -97.50], an optional depth, the magnitude with its units,
            // and the issue time.
            String desc = LogMessageBuilder.concatLabel("ID: " + earthquake.identifier, "\nCoordinate ")
                    .append(String.format(Locale.US, "[%.2f, %.2f]", earthquake.coordinate.latitude, earthquake.coordinate.longitude))
                    .toString();

            // The depth line is added only when a depth is present, formatted by formatDepth with
            // the Meter and Foot units.
            if (earthquake.depth != null) {
                StringBuilder builder = LogMessageBuilder.concatLabel(desc, "\nDepth ");
                desc = LogMessageBuilder.formatDepth(earthquake.depth, Units.Meter, Units.Foot, builder);
            }

            desc = LogMessageBuilder.concatLabel(LogMessageBuilder.concatLabel(desc, "\nMagnitude ")
                    .append(earthquake.magnitude.getSourceValue())
                    .append(" ")
                    .append(earthquake.magnitude.getUnits())
                    .toString(), "\nIssue time ")
                    .append(issueTimeFormat.format(earthquake.issueTime))
                    .toString();
            feature.addStringProperty(DESCRIPTION_PROPERTY, desc);

            // Keyed by the feature so that removeMarkerFromLayer can find and drop it.
            earthquakesByFeature.put(feature, earthquake);
        }

        // The whole current set, including features from earlier passes, replaces the source data
        // in one call; this needs setupStyle to have assigned the source.
        this.source.setGeoJson(FeatureCollection.fromFeatures(new ArrayList<>(earthquakesByFeature.keySet())));
    }

    /* Public types */

    /**
     * An interface for being notified when an earthquake is clicked on the map.
     */
    public interface OnEarthquakeClickListener {
         void onClick(Earthquake earthquake, boolean infoWindowOpen);
    }
}
