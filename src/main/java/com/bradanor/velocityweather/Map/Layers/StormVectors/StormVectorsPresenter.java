/*
 * Keeps the map objects for storm vectors on a Layer. addVector places a marker for each vector
 * and, when the vector has a fan, an arrow polyline, recording each in a map keyed by the map
 * object so the vector can be looked up later and the objects removed. onSelectMarker swaps to the
 * selected icon and draws one fan cone and shaded polygon; deselectMarker removes the fan and any
 * city markers and restores the normal icon. addCityMarkers adds white dots from a shared cached
 * icon, and clear removes the objects it still tracks.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StormVectorsPresenter {

    /**
     * Applied to every vector marker, arrow polyline and city marker; the selection fan uses a
     * fixed 1000 so that it draws above them.
     */
    private float zIndex = 0;
    private Layer layer;

    /**
     * Reverse lookups from map objects to their vectors; their keys are also what clear removes
     * from the map.
     */
    private Map<Marker, StormVector> markerVectors = new HashMap<>();
    private Map<Polyline, StormVector> polylineVectors = new HashMap<>();
    private List<Marker> cityMarkers = new ArrayList<>();
    /**
     * Only one fan is held at a time; onSelectMarker sets it, and deselectMarker or clear removes
     * it.
     */
    private @Nullable Polygon fanPolygon;
    private @Nullable Polyline fanLine;

    StormVectorsPresenter(Layer layer, float zIndex) {
        this.layer = layer;
        this.zIndex = zIndex;
    }

    private void clearCityMarkers() {
        for (Marker cityMarker : cityMarkers) {
            layer.removeMarker(cityMarker);
        }
        cityMarkers.clear();
    }

    void addVector(StormVector vector) {
        BitmapDescriptor icon = createIcon(vector, false);

        LatLng coordinate = vector.coordinate;
        MarkerOptions markerOptions = new MarkerOptions()
                .position(coordinate)
                .visible(true)
                .anchor(0.5f, 0.5f)
                .icon(icon)
                .zIndex(zIndex);

        Marker marker = layer.addMarker(markerOptions);

        // The arrow polyline is drawn only for vectors with a fan, 2 dp wide, which is 6 px at
        // density 3.
        StormVector.Fan fan = vector.fan;
        if (fan != null) {
            // A null type gives color 0, which is fully transparent.
            int color = vector.type != null ? Resources.vectorColors.get(vector.type) : 0;
            Preconditions.checkNotNull(fan, "fan cannot be null");
            PolylineOptions polylineOptions = new PolylineOptions()
                    .color(color)
                    .width(2 * DensityUtils.getDensity())
                    .zIndex(zIndex)
                    .addAll(fan.arrowPoints);
            Polyline polyline = layer.addPolyline(polylineOptions);
            polylineVectors.put(polyline, vector);
        }

        markerVectors.put(marker, vector);
    }

    StormVector getVector(Marker marker) {
        return markerVectors.get(marker);
    }

    /**
     * The marker must have been added through addVector, because its vector is looked up here and
     * then dereferenced. The fan is drawn as a line from the left cone point through the start
     * point to the right cone point, plus a shaded polygon.
     */
    public void onSelectMarker(Marker marker) {
        StormVector vector = markerVectors.get(marker);
        BitmapDescriptor icon = createIcon(vector, true);
        marker.setIcon(icon);

        StormVector.Fan fan = vector.fan;
        if (fan != null) {
            String type = vector.type;
            Preconditions.checkNotNull(type, "type cannot be null");
            Preconditions.checkNotNull(fan, "fan cannot be null");
            PolylineOptions polylineOptions = new PolylineOptions()
                    .color(Resources.vectorColors.get(type))
                    .width(2 * DensityUtils.getDensity())
                    .zIndex(1000)
                    .add(fan.leftConePoint)
                    .add(fan.fromPoint)
                    .add(fan.rightConePoint);
            // Replaces any fan reference already held, so deselectMarker must run before another
            // marker is selected for the earlier fan to stay removable.
            fanLine = layer.addPolyline(polylineOptions);

            fan = vector.fan;
            Preconditions.checkNotNull(fan, "fan cannot be null");
            PolygonOptions polygonOptions = new PolygonOptions()
                    .zIndex(1000)
                    .fillColor(Color.argb(50, 0, 0, 0))
                    .strokeColor(Color.argb(50, 0, 0, 0))
                    .strokeWidth(2 * DensityUtils.getDensity())
                    .addAll(fan.polygonPoints);
            fanPolygon = layer.addPolygon(polygonOptions);
        }
    }

    /**
     * Reads the same system density as DensityUtils.getDensity.
     */
    private float getDensity() {
        return android.content.res.Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Removes vector markers, arrow polylines, any fan and the city markers, then empties the
     * lookups so later calls find nothing stale.
     */
    void clear() {
        for (Marker marker : markerVectors.keySet()) {
            layer.removeMarker(marker);
        }
        markerVectors.clear();
        for (Polyline polyline : polylineVectors.keySet()) {
            polyline.remove();
        }
        polylineVectors.clear();
        if (fanLine != null) {
            fanLine.remove();
            fanLine = null;
        }
        if (fanPolygon != null) {
            fanPolygon.remove();
            fanPolygon = null;
        }
        clearCityMarkers();
    }

    void deselectMarker(Marker marker) {
        clearCityMarkers();
        if (fanLine != null) {
            fanLine.remove();
            fanLine = null;
        }
        if (fanPolygon != null) {
            fanPolygon.remove();
            fanPolygon = null;
        }
        // Restores the unselected icon, which needs the marker to still be in markerVectors.
        marker.setIcon(createIcon(markerVectors.get(marker), false));
    }

    void addCityMarkers(List<Placemark> cities) {
        for (Placemark placemark : cities) {
            // Only placemarks with a rank above 5 get a dot; all others are skipped.
            if (placemark.rank > 5) {
                int radius = (int) (3 * getDensity());
                MarkerOptions markerOptions = new MarkerOptions();
                // The key holds the radius and the color, so every dot of the same size shares one
                // cached descriptor. At density 2 the radius is 6 and the key ends in _6_-1,
                // because Color.WHITE is -1 as an int.
                String cacheKey = String.format(Locale.US, "ManualStormVectorCity_%d_%d", radius, Color.WHITE);
                BitmapDescriptor icon = MediaManager.getInstance().getBitmapDescriptorFromCache(cacheKey);
                if (icon == null) {
                    int width = 2 * radius;
                    int height = 2 * radius;
                    // A 2r by 2r bitmap holding a filled circle of radius r centred at (r, r),
                    // which is 12 by 12 px at radius 6.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.WHITE);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(radius, radius, radius, paint);
                    icon = BitmapDescriptorFactory.fromBitmap(bitmap);
                    MediaManager.getInstance().addBitmapDescriptorToCache(cacheKey, icon);
                }
                markerOptions = markerOptions
                        .icon(icon)
                        .anchor(0.5F, 0.5F)
                        .position(placemark.coordinate)
                        .zIndex(zIndex);
                Marker marker = addMarker(markerOptions);
                cityMarkers.add(marker);
            }
        }
    }

    private Marker addMarker(MarkerOptions options) {
        return layer.addMarker(options);
    }

    private BitmapDescriptor createIcon(StormVector vector, boolean selected) {
        // The icon is 12 dp square, which is 36 px at density 3, and its color comes from the
        // vector's type.
        int size = (int) (12 * getDensity());
        return StormVectorResources.getBitmapDescriptor(size, size, getDensity(),
                Resources.vectorColors.get(vector.type), selected);
    }
}
