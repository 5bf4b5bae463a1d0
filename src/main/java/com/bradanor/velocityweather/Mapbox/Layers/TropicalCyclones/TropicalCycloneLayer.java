/*
 * Draws tropical cyclones on a Mapbox map and shows a callout bitmap when one of their points is
 * tapped. onCreate starts a loader with this layer as its callback; when results arrive
 * (onTropicalCyclonesLoaded or onResponse), the list is stored and addTropicalCyclonesToMap runs
 * once the map style is ready. That method stores the style, then for each cyclone adds history
 * dots and lines, a base point, forecast track points with connecting lines, end-point lines and a
 * cone polygon, and finally builds two shared symbol sources from the features it collected.
 * onSelectMarker reads the name, type and hash properties written onto those features to find the
 * matching point again. onDestroy removes every layer and source whose id contains one of the id
 * prefixes.
 */
package com.bradanor.velocityweather.Mapbox.Layers.TropicalCyclones;

import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillOutlineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAnchor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconIgnorePlacement;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import common.text.builder.util.TextBuilders;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCycloneArray;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclonePoint;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.Layers.TropicalCyclones.TropicalCycloneResources;
import com.bradanor.velocityweather.Map.Layers.TropicalCyclones.TropicalCyclonesContract;
import com.bradanor.velocityweather.Map.Layers.TropicalCyclones.TropicalCyclonesLoader;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.utils.ColorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TropicalCycloneLayer extends MapboxLayer implements TropicalCyclonesContract.LoadTropicalCyclonesCallback, APICallback<TropicalCycloneArray> {
    /**
     * Feature property keys: the icon key is read by the symbol layers' iconImage token, and the
     * name, hash and type keys are read back in onSelectMarker to find the tapped point.
     */
    protected final String TROPICAL_CYCLONE_POINT_ICON_PROPERTY = "tropical_cyclone_icon_property";
    protected final String TROPICAL_CYCLONE_POINT_COLOR_PROPERTY = "tropical_cyclone_color_property";
    protected final String TROPICAL_CYCLONE_POINT_NAME_PROPERTY = "tropical_cyclone_name_property";
    protected final String TROPICAL_CYCLONE_POINT_HASH_PROPERTY = "tropical_cyclone_hash_property";
    protected final String TROPICAL_CYCLONE_POINT_TYPE_PROPERTY = "tropical_cyclone_type_property";

    /**
     * Every per-cyclone layer and source id starts with one of these prefixes, because onDestroy
     * removes them by substring match; a new id that lacks its prefix would stay on the map.
     */
    protected final String TROPICAL_CYCLONE_HISTORY_LINE_PREFIX = "tropical_cyclone_history_line";
    protected final String TROPICAL_CYCLONE_TRACK_LINE_PREFIX = "tropical_cyclone_track_line";
    protected final String TROPICAL_CYCLONE_CONE_POLYGON_PREFIX = "tropical_cyclone_cone_polygon";
    protected final String TROPICAL_CYCLONE_END_POINTS_PREFIX = "tropical_cyclone_end_points";

    /**
     * Ids of the two shared symbol layers and their sources; the same id is used for the layer and
     * for its source.
     */
    protected final String TROPICAL_CYCLONES_POINTS = "tropical_cyclones_points";
    protected final String TROPICAL_CYCLONES_HISTORY_POINTS = "tropical_cyclones_history_points";

    protected final String TROPICAL_CYCLONES_CALLOUT_IMAGE_PREFIX = "tropical_cyclones_callout_image";


    /**
     * Set in onCreate and cleared in onDestroy.
     */
    protected TropicalCyclonesContract.Loader loader;

    /**
     * Set by whichever load callback ran last; onSelectMarker searches it by cyclone name.
     */
    protected List<TropicalCyclone> tropicalCyclones;

    /**
     * Base and forecast points go in trackPoints, and history dots go in historyPoints; each list
     * becomes one GeoJSON source at the end of addTropicalCyclonesToMap.
     */
    protected final List<Feature> trackPoints = new ArrayList<>();
    protected final List<Feature> historyPoints = new ArrayList<>();

    /**
     * Set at the start of addTropicalCyclonesToMap and used by every add* helper and by
     * onSelectMarker for image lookup, so none of them may run before it is set.
     */
    protected Style style;


    @Override
    protected void onCreate(MapboxLayerOptions options) {
        // Only TropicalCycloneLayerOptions are accepted; the loader is built from the options' max
        // age, and passing this as the callback routes results into onTropicalCyclonesLoaded or
        // onDataNotAvailable.
        Preconditions.checkInstanceOf(options, TropicalCycloneLayerOptions.class);
        Log.e("!!! onCreate Tropicalyclones layer");
        loader = new TropicalCyclonesLoader(options.getMaxAge());
        loader.getTropicalCyclones(this);
    }

    @Override
    protected void onDestroy() {
        loader = null;
        // Each layer is removed before its source. Substring matching removes every indexed id,
        // for example tropical_cyclone_track_line_1_X and tropical_cyclone_track_line_2_X, in one
        // call.
        weatherMap.removeLayerWithSubstringId(TROPICAL_CYCLONE_HISTORY_LINE_PREFIX);
        weatherMap.removeSourceWithSubstringId(TROPICAL_CYCLONE_HISTORY_LINE_PREFIX);

        weatherMap.removeLayerWithSubstringId(TROPICAL_CYCLONE_TRACK_LINE_PREFIX);
        weatherMap.removeSourceWithSubstringId(TROPICAL_CYCLONE_TRACK_LINE_PREFIX);

        weatherMap.removeLayerWithSubstringId(TROPICAL_CYCLONE_CONE_POLYGON_PREFIX);
        weatherMap.removeSourceWithSubstringId(TROPICAL_CYCLONE_CONE_POLYGON_PREFIX);

        weatherMap.removeLayerWithSubstringId(TROPICAL_CYCLONE_END_POINTS_PREFIX);
        weatherMap.removeSourceWithSubstringId(TROPICAL_CYCLONE_END_POINTS_PREFIX);

        weatherMap.removeLayerWithSubstringId(TROPICAL_CYCLONES_POINTS);
        weatherMap.removeSourceWithSubstringId(TROPICAL_CYCLONES_POINTS);

        weatherMap.removeLayerWithSubstringId(TROPICAL_CYCLONES_HISTORY_POINTS);
        weatherMap.removeSourceWithSubstringId(TROPICAL_CYCLONES_HISTORY_POINTS);
    }


    @Override
    protected void onDeselectMarker(@NonNull Feature feature) {

    }

    @Override
    protected boolean onSelectMarker(@NonNull Feature feature) {
        // When info windows are off, the tap is still reported as handled. A feature that lacks
        // any of the three lookup properties is also consumed without opening a window.
        if (isUseInfoWindow()) {
            if (!feature.hasProperty(TROPICAL_CYCLONE_POINT_NAME_PROPERTY) ||
                    !feature.hasProperty(TROPICAL_CYCLONE_POINT_TYPE_PROPERTY) ||
                    !feature.hasProperty(TROPICAL_CYCLONE_POINT_HASH_PROPERTY)) {
                return true;
            }

            String name = feature.getStringProperty(TROPICAL_CYCLONE_POINT_NAME_PROPERTY);
            int hash = feature.getNumberProperty(TROPICAL_CYCLONE_POINT_HASH_PROPERTY).intValue();
            int type = feature.getNumberProperty(TROPICAL_CYCLONE_POINT_TYPE_PROPERTY).intValue();

            Pair<TropicalCyclone, TropicalCyclonePoint> data = null;

            TropicalCyclone tropicalCyclone = null;
            // There is no break, so if two cyclones share a name the last one in the list is used.
            for (TropicalCyclone cyclone : tropicalCyclones) {
                if (name.equals(cyclone.name)) {
                    tropicalCyclone = cyclone;
                }
            }

            if (tropicalCyclone != null) {
                List<TropicalCyclonePoint> points = null;
                // Type codes match those written by the add methods: 2 is the base point, which is
                // conePoints[0]; 1 is a history dot; 3 is a forecast track point. For type 2 the
                // search list holds only the first cone point.
                if (type == 2) {
                    points = new ArrayList<>();
                    points.add(tropicalCyclone.conePoints.get(0));
                } else if (type == 1) {
                    points = tropicalCyclone.historyPoints;
                } else if (type == 3) {
                    points = tropicalCyclone.conePoints;
                }

                if (points != null) {
                    TropicalCyclonePoint point = null;
                    // The stored hash was written as point.hashCode(), so this finds the same
                    // point again only if its hash has not changed since the features were built.
                    for (TropicalCyclonePoint mPoint : points) {
                        if (mPoint.hashCode() == hash) {
                            point = mPoint;
                            break;
                        }
                    }

                    if (point != null) {
                        data = new Pair<>(tropicalCyclone, point);
                    }
                }
            }

            // Returning false means no callout was shown, because either the name or the hash did
            // not match the current cyclone list.
            if (data == null) {
                return false;
            }

            TropicalCyclone selectedCyclone = data.first;
            TropicalCyclonePoint selectedPoint = data.second;

            // The callout image is cached in the style under the prefix, cyclone name and point
            // hash, so a second tap on the same point reuses the bitmap and does not inflate the
            // layout again.
            String imageId = String.format("%s_%s_%d", TROPICAL_CYCLONES_CALLOUT_IMAGE_PREFIX, name, hash);
            // If not found, add image to the map
            if (style.getImage(imageId) == null) {
                // Initiate surface popup layout
                View windowLayout = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wm_mapbox_info_window_layout, null);

                TextView titleTextView = windowLayout.findViewById(R.id.wm_infoWindow_TextView_title);
                TextView subtitleTextView = windowLayout.findViewById(R.id.wm_infoWindow_TextView_subtitle);
                ImageView weatherImageView = windowLayout.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
                ImageView arrowImageView = windowLayout.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);
                // The weather and arrow images in the shared info window layout are hidden; this
                // callout shows text only.
                weatherImageView.setVisibility(View.GONE);
                arrowImageView.setVisibility(View.GONE);

                titleTextView.setText(selectedCyclone.name);

                String text = "Category: " + selectedPoint.classificationText;
                LatLng coordinate = selectedPoint.coordinate;
                // Coordinates are rounded to whole degrees with hemisphere letters. For example,
                // latitude 25.4 and longitude -80.6 give "Location: 25N 81W". A value of exactly 0
                // is labelled S or W because the tests are strictly greater than zero.
                text += String.format(Locale.US, "\nLocation: %.0f%s %.0f%s", Math.abs(coordinate.latitude),
                        coordinate.latitude > 0 ? "N" : "S", Math.abs(coordinate.longitude), coordinate.longitude > 0 ? "E" : "W");

                if (selectedPoint.windMaxSustained != null) {
                    text += "\nWind Speed: ";
                    // Each append builds a new StringBuilder from the current text and assigns the
                    // result back to text. The stored value is given in MeterPerSecond and shown
                    // in MilePerHour.
                    text = TextBuilders.appendConverted(selectedPoint.windMaxSustained, Units.MeterPerSecond, Units.MilePerHour, new StringBuilder(text));
                }

                if (selectedPoint.windGust != null) {
                    text += "\nGust: ";
                    text = TextBuilders.appendConverted(selectedPoint.windGust, Units.MeterPerSecond, Units.MilePerHour, new StringBuilder(text));
                }

                // This checks the point's own type field, not the feature type property. Pressure
                // and movement come from the cyclone rather than the point, and both lines are
                // added only when pressure and speed are both present.
                if (selectedPoint.type == 1 && selectedCyclone.pressure != null && selectedCyclone.speed != null) {
                    text += "\nPressure: ";
                    text = TextBuilders.appendPressure(selectedCyclone.pressure, new StringBuilder(text));

                    text += "\nMovement: " + selectedCyclone.getWindDirectionDescription() + "-";
                    text = TextBuilders.appendConverted(selectedCyclone.speed, Units.MeterPerSecond, Units.MilePerHour, new StringBuilder(text));
                }

                // The format gives short weekday, 12-hour time and AM/PM, for example "Tue 3:05
                // PM", in Locale.US regardless of the device locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE h:mm aa", Locale.US);
                text += "\nTime: " + dateFormat.format(selectedPoint.time);

                subtitleTextView.setText(text);

                // The inflated layout is turned into a bitmap and registered under imageId, so the
                // info window can show it as a map image.
                Bitmap bitmap = SymbolGenerator.generate(windowLayout);
                style.addImage(imageId, bitmap);
            }

            // The info window receives a copy that has the tapped geometry and id but none of the
            // original properties, only "selected" and the image id to display.
            Feature newFeature = Feature.fromGeometry(feature.geometry(), null, feature.id());
            newFeature.addBooleanProperty("selected", true);
            newFeature.addStringProperty("id", imageId);

            weatherMap.showInfoWindow(newFeature);
        }

        return true;
    }

    @Override
    protected void removeMarkerFromLayer(@NonNull Feature feature) {
    }

    @Override
    public String getLayerId() {
        // The base and forecast symbol layer doubles as this layer's id.
        return TROPICAL_CYCLONES_POINTS;
    }

    @Override
    protected List<Feature> getFeaturesForPoint(PointF screenPoint) {
        // Only the two symbol layers are queried, so taps on track lines, end-point lines or cone
        // polygons return no features and never reach onSelectMarker.
        return getMapboxMap().queryRenderedFeatures(screenPoint, TROPICAL_CYCLONES_POINTS, TROPICAL_CYCLONES_HISTORY_POINTS);
    }

    /**
     * Apply received data to the Tropical Cyclones layer
     * This function run on map updated with a valid style loaded
     *
     * @param tropicalCyclones list of tropical cyclones
     * @param style            map style
     */
    private void addTropicalCyclonesToMap(List<TropicalCyclone> tropicalCyclones, Style style) {
        Log.d("!!! addTropicalCyclonesToMap " + tropicalCyclones);
        // The style must be stored before the loop, because every add* helper calls
        // style.getImage, style.addImage or style.addSource.
        this.style = style;

        for (TropicalCyclone tropicalCyclone : tropicalCyclones) {
            // History is drawn before the forecast; each history line is its own layer, while the
            // dots are collected into historyPoints.
            if (!tropicalCyclone.historyPoints.isEmpty()) {
                // We have history points, so add it to the map
                addHistoryPoints(tropicalCyclone.historyPoints, tropicalCyclone.name);
            }

            if (!tropicalCyclone.conePoints.isEmpty()) {
                // We have cone points, so add it to the map
                List<TropicalCyclonePoint> tropicalPoints = tropicalCyclone.conePoints;
                String cycloneName = tropicalCyclone.name;

                // Make sure tropicalPoints is not null or empty
                Preconditions.checkNotNullOrEmpty(tropicalPoints, "tropicalPoints cannot be null or empty");
                // The first cone point becomes the base marker with a type 2 icon. Later cone
                // points get type 3 fan icons.
                addBasePoint(tropicalPoints.get(0), cycloneName);

                // If we have only one point then it is a base point and we don't need any line connecting points
                if (tropicalPoints.size() >= 2) {
                    TropicalCyclonePoint tropicalPoint;
                    // Each point i from 1 on gets a line back to point i-1, coloured by point i.
                    // With three cone points this adds lines tropical_cyclone_track_line_1_Name (0
                    // to 1) and _2_Name (1 to 2); with one point there are no lines.
                    for (int i = 1; i < tropicalPoints.size(); i++) {
                        tropicalPoint = tropicalPoints.get(i);

                        addTrackPoint(tropicalPoint, cycloneName);
                        addTrackLine(tropicalPoint, tropicalPoints.get(i - 1), i, cycloneName);

                        // A single end point cannot form a line, so at least two are required;
                        // that is the precondition addEndPointsLine checks.
                        if (tropicalPoint.endPoints != null && tropicalPoint.endPoints.size() >= 2) {
                            addEndPointsLine(tropicalPoint.endPoints, i, cycloneName);
                        }
                    }
                }
            }

            if (tropicalCyclone.polygonPoints != null && !tropicalCyclone.polygonPoints.isEmpty()) {
                addConePolygon(tropicalCyclone.polygonPoints, tropicalCyclone.name);
            }
        }

        // The shared sources are built only after every cyclone has been processed, so each holds
        // the features from all cyclones. The base and forecast layer sits at zIndex + 0.1, the
        // history layer at zIndex, and the lines and polygons at zIndex + 0.2.
        GeoJsonSource geoJsonSource = new GeoJsonSource(TROPICAL_CYCLONES_POINTS);
        geoJsonSource.setGeoJson(FeatureCollection.fromFeatures(trackPoints));
        SymbolLayer layer = new SymbolLayer(TROPICAL_CYCLONES_POINTS, geoJsonSource.getId());
        // The token expression "{tropical_cyclone_icon_property}" makes each feature pick its own
        // registered image. Ignoring placement and allowing overlap keeps icons from hiding one
        // another at any zoom.
        layer.setProperties(iconImage("{" + TROPICAL_CYCLONE_POINT_ICON_PROPERTY + "}"),
                iconAnchor(Property.ICON_ANCHOR_CENTER),
                iconIgnorePlacement(true),
                iconAllowOverlap(true));
        weatherMap.addLayer(layer, MapboxLayerType.PointData, zIndex + 0.1f);
        style.addSource(geoJsonSource);

        geoJsonSource = new GeoJsonSource(TROPICAL_CYCLONES_HISTORY_POINTS);
        geoJsonSource.setGeoJson(FeatureCollection.fromFeatures(historyPoints));
        layer = new SymbolLayer(TROPICAL_CYCLONES_HISTORY_POINTS, geoJsonSource.getId());
        layer.setProperties(iconImage("{" + TROPICAL_CYCLONE_POINT_ICON_PROPERTY + "}"),
                iconAnchor(Property.ICON_ANCHOR_CENTER),
                iconIgnorePlacement(true),
                iconAllowOverlap(true));
        weatherMap.addLayer(layer, MapboxLayerType.PointData, zIndex);
        style.addSource(geoJsonSource);
    }

    /**
     * The local list shadows the field and is merged into it only at the end.
     */
    private void addHistoryPoints(@NonNull List<TropicalCyclonePoint> points, String cycloneName) {
        List<Feature> historyPoints = new ArrayList<>();

        TropicalCyclonePoint point, nextPoint;

        for (int i = 0; i < points.size(); i++) {
            point = points.get(i);

            // The colour is looked up by classification value, and a result of 0 falls back to the
            // fixed default colour also used for other outlines.
            int color = Resources.hurricaneColors.get(point.classificationValue);
            if (color == 0) {
                color = Color.parseColor("#C82D71AD");
            }

            // Dot images are keyed by colour, so all history points of the same colour share one
            // registered bitmap.
            String pointImageId = String.format("tropical_cyclone_history_point_image_%d", color);
            if (style.getImage(pointImageId) == null) {
                int pointSize = (int) (30.0f * getScale());
                Bitmap bitmap = TropicalCycloneResources.getHistoryPointBitmap((int) (30.0f * getScale()), pointSize, color);

                style.addImage(pointImageId, bitmap);
            }

            LatLng coordinate = point.coordinate;
            Point mLngLat = Point.fromLngLat(coordinate.longitude, coordinate.latitude);
            Feature markerFeature = Feature.fromGeometry(mLngLat);
            markerFeature.addStringProperty(TROPICAL_CYCLONE_POINT_ICON_PROPERTY, pointImageId);
            markerFeature.addStringProperty(TROPICAL_CYCLONE_POINT_COLOR_PROPERTY, ColorUtils.colorToRgbaString(color));
            markerFeature.addStringProperty(TROPICAL_CYCLONE_POINT_NAME_PROPERTY, cycloneName);
            markerFeature.addNumberProperty(TROPICAL_CYCLONE_POINT_HASH_PROPERTY, point.hashCode());
            markerFeature.addNumberProperty(TROPICAL_CYCLONE_POINT_TYPE_PROPERTY, 0x1);
            historyPoints.add(markerFeature);

            // Every point except the last also draws a line to the next point, so n history points
            // give n-1 line layers named with index i and the cyclone name. A line takes the
            // colour of its starting point.
            if (i < points.size() - 1) {
                nextPoint = points.get(i + 1);

                coordinate = point.coordinate;
                Point previousLngLat = Point.fromLngLat(coordinate.longitude, coordinate.latitude);

                coordinate = nextPoint.coordinate;
                Point currentLngLat = Point.fromLngLat(coordinate.longitude, coordinate.latitude);

                String historyLineName = String.format("%s_%d_%s", TROPICAL_CYCLONE_HISTORY_LINE_PREFIX, i, cycloneName);
                List<Point> trackPoints = new ArrayList<>();
                trackPoints.add(previousLngLat);
                trackPoints.add(currentLngLat);

                LineString lineString = LineString.fromLngLats(trackPoints);

                // Each segment gets its own source and layer so that it can carry its own colour.
                GeoJsonSource trackGeoJsonSource = new GeoJsonSource(historyLineName, FeatureCollection.fromFeatures(new Feature[]{Feature.fromGeometry(lineString)}));

                LineLayer lineLayer = new LineLayer(historyLineName, trackGeoJsonSource.getId());
                lineLayer.setProperties(lineColor(color), lineWidth(1.0f * getScale()));
                weatherMap.addLayer(lineLayer, layerType, zIndex + 0.2f);

                style.addSource(trackGeoJsonSource);
            }
        }

        this.historyPoints.addAll(historyPoints);
    }

    /**
     * The base icon id is keyed by classification value, so base points of the same class share
     * one style image; the bitmap is built on every call but registered only the first time.
     */
    private void addBasePoint(@NonNull TropicalCyclonePoint point, String cycloneName) {
        Preconditions.checkNotNull(point, "point cannot be null");

        int pointSize = (int) (30.0f * getScale());
        Bitmap bitmap = TropicalCycloneResources.getBasePointBitmap(getContext(), point.classificationValue, pointSize);

        String bp0Id = String.format("tropical_base_point_%s", point.classificationValue);
        // If not found, add image to the map
        if (style.getImage(bp0Id) == null) {
            style.addImage(bp0Id, bitmap);
        }

        LatLng coordinate = point.coordinate;
        Point mLngLat = Point.fromLngLat(coordinate.longitude, coordinate.latitude);
        Feature markerFeature = Feature.fromGeometry(mLngLat);
        markerFeature.addStringProperty(TROPICAL_CYCLONE_POINT_ICON_PROPERTY, bp0Id);
        markerFeature.addStringProperty(TROPICAL_CYCLONE_POINT_NAME_PROPERTY, cycloneName);
        // Type 2 marks this feature as the base point for onSelectMarker.
        markerFeature.addNumberProperty(TROPICAL_CYCLONE_POINT_TYPE_PROPERTY, 0x2);
        markerFeature.addNumberProperty(TROPICAL_CYCLONE_POINT_HASH_PROPERTY, point.hashCode());
        trackPoints.add(markerFeature);
    }

    private void addTrackPoint(@NonNull TropicalCyclonePoint point, String cycloneName) {
        Preconditions.checkNotNull(point, "point cannot be null");

        int pointSize = (int) (30.0f * getScale());
        Bitmap bitmap = TropicalCycloneResources.getFanPointBitmap(getContext(), point.classificationValue, pointSize);

        // Fan icons are keyed by classification value in the same way as base icons.
        String trackPointId = String.format("tropical_cyclone_track_point_%s", point.classificationValue);
        // If not found, add image to the map
        if (style.getImage(trackPointId) == null) {
            style.addImage(trackPointId, bitmap);
        }

        LatLng coordinate = point.coordinate;
        Point mLngLat = Point.fromLngLat(coordinate.longitude, coordinate.latitude);
        Feature markerFeature = Feature.fromGeometry(mLngLat);
        markerFeature.addStringProperty(TROPICAL_CYCLONE_POINT_ICON_PROPERTY, trackPointId);
        markerFeature.addStringProperty(TROPICAL_CYCLONE_POINT_NAME_PROPERTY, cycloneName);
        markerFeature.addNumberProperty(TROPICAL_CYCLONE_POINT_HASH_PROPERTY, point.hashCode());
        // Type 3 marks a forecast track point, which onSelectMarker searches for in conePoints.
        markerFeature.addNumberProperty(TROPICAL_CYCLONE_POINT_TYPE_PROPERTY, 3);
        trackPoints.add(markerFeature);
    }

    /**
     * Callers pass the newer point as startPoint, so the segment takes the colour of the point it
     * reaches. The index keeps ids unique per cyclone, but two calls with the same index and name
     * would produce the same id.
     */
    private void addTrackLine(@NonNull TropicalCyclonePoint startPoint, @NonNull TropicalCyclonePoint endPoint, int index, String cycloneName) {
        Preconditions.checkNotNull(startPoint, "startPoint cannot be null");
        Preconditions.checkNotNull(endPoint, "endPoint cannot be null");

        int color = Resources.hurricaneColors.get(startPoint.classificationValue);
        if (color == 0) {
            color = Color.parseColor("#C82D71AD");
        }

        LatLng coordinate = startPoint.coordinate;
        Point startLngLat = Point.fromLngLat(coordinate.longitude, coordinate.latitude);

        coordinate = endPoint.coordinate;
        Point endLngLat = Point.fromLngLat(coordinate.longitude, coordinate.latitude);

        // For example, index 2 and name "Ana" give the id tropical_cyclone_track_line_2_Ana; the
        // same id is used for the source and its layer.
        String trackLineName = String.format("%s_%d_%s", TROPICAL_CYCLONE_TRACK_LINE_PREFIX, index, cycloneName);
        List<Point> trackPoints = new ArrayList<>();
        trackPoints.add(startLngLat);
        trackPoints.add(endLngLat);

        LineString lineString = LineString.fromLngLats(trackPoints);

        GeoJsonSource trackGeoJsonSource = new GeoJsonSource(trackLineName, FeatureCollection.fromFeatures(new Feature[]{Feature.fromGeometry(lineString)}));

        LineLayer lineLayer = new LineLayer(trackLineName, trackGeoJsonSource.getId());
        lineLayer.setProperties(lineColor(color), lineWidth(1.0f * getScale()));
        weatherMap.addLayer(lineLayer, layerType, zIndex + 0.2f);

        style.addSource(trackGeoJsonSource);
    }

    /**
     * All end points are joined in list order into one polyline, drawn at half the track line
     * width.
     */
    private void addEndPointsLine(@NonNull @Size(min = 0x2) List<LatLng> polygonPoints, int index, String cycloneName) {
        Preconditions.checkNotNullOrSize(polygonPoints, 2, "polygonPoints cannot be null or has size < 2");

        List<Point> trackPoints = new ArrayList<>();
        for (LatLng point : polygonPoints) {
            trackPoints.add(Point.fromLngLat(point.longitude, point.latitude));
        }

        int color = Color.parseColor("#C82D71AD");

        // The index is the forecast point's position in conePoints, so each forecast point has at
        // most one end-point line.
        String endPointsId = String.format("%s_%d_%s", TROPICAL_CYCLONE_END_POINTS_PREFIX, index, cycloneName);

        GeoJsonSource geoJsonSource = new GeoJsonSource(endPointsId, FeatureCollection.fromFeatures(new Feature[]{Feature.fromGeometry(LineString.fromLngLats(trackPoints))}));

        LineLayer layer = new LineLayer(endPointsId, geoJsonSource.getId());
        layer.setProperties(lineColor(color), lineWidth(0.5f * getScale()));
        weatherMap.addLayer(layer, layerType, zIndex + 0.2f);
        style.addSource(geoJsonSource);
    }

    /**
     * The points form one outer ring, with no holes. The id contains only the cyclone name, so
     * each cyclone name has a single cone polygon.
     */
    private void addConePolygon(@NonNull @Size(min = 0x1) List<LatLng> polygonPoints, String cycloneName) {
        Preconditions.checkNotNullOrEmpty(polygonPoints, "polygonPoints cannot be null or empty");

        // Coordinates change from LatLng (latitude, longitude) to GeoJSON order (longitude,
        // latitude), as in the other helpers.
        List<Point> trackPoints = new ArrayList<>(polygonPoints.size());
        for (LatLng point : polygonPoints) {
            trackPoints.add(Point.fromLngLat(point.longitude, point.latitude));
        }

        List<List<Point>> polygonList = new ArrayList<>();
        polygonList.add(trackPoints);

        String polygonName = String.format("%s_%s", TROPICAL_CYCLONE_CONE_POLYGON_PREFIX, cycloneName);

        GeoJsonSource geoJsonSource = new GeoJsonSource(polygonName);
        geoJsonSource.setGeoJson(Polygon.fromLngLats(polygonList));

        FillLayer fillLayer = new FillLayer(polygonName, geoJsonSource.getId());
        // Fixed colours are used for the fill and the outline, whatever the storm's
        // classification.
        fillLayer.setProperties(
                fillColor(Color.parseColor("#8C6A6A6A")),
                fillOutlineColor(Color.parseColor("#C82D71AD")),
                lineWidth(0.5f * getScale())
        );
        weatherMap.addLayer(fillLayer, layerType, zIndex + 0.2f);

        style.addSource(geoJsonSource);
    }

    @Override
    public void onResponse(@NonNull TropicalCycloneArray tropicalClonesResponse) {
        // TropicalCycloneArray is stored directly as the List of cyclones.
        tropicalCyclones = tropicalClonesResponse;
        // The local copy is captured by the lambda, so a later load that replaces the field does
        // not change which list this pending style callback draws.
        List<TropicalCyclone> tropicalCyclones = this.tropicalCyclones;
        getMapboxMap().getStyle(style -> addTropicalCyclonesToMap(tropicalCyclones, style));
    }

    @Override
    public void onError(@NonNull Error error) {

    }

    @Override
    public void onTropicalCyclonesLoaded(@NonNull List<TropicalCyclone> tropicalClonesResponse) {
        Log.e("!!! onTropicalCyclonesLoaded");
        // This is the same path as onResponse: store the list, then draw it once getStyle delivers
        // a loaded style.
        this.tropicalCyclones = tropicalClonesResponse;
        List<TropicalCyclone> tropicalCyclones = this.tropicalCyclones;
        getMapboxMap().getStyle(style -> addTropicalCyclonesToMap(tropicalCyclones, style));
    }

    @Override
    public void onDataNotAvailable() {
    }
}
