/*
 * Shows the current tropical cyclones: past positions as small dots joined by lines, the current
 * position and the forecast positions joined by the track line, each forecast position's end-point
 * line, and the forecast cone, coloured by classification from Resources.hurricaneColors (the
 * track blue when a classification has no colour). Selecting a position, with info windows on,
 * shows the storm's name, category, location, winds, and for the current position its pressure
 * and movement, and the time.
 */
package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclonePoint;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TropicalCycloneLayer extends Layer implements TropicalCyclonesContract.LoadTropicalCyclonesCallback {

    /**
     * Shared by the track line, the end-point lines and the cone outline, and used by colorOf
     * whenever a classification has no usable colour.
     */
    private static final int TRACK_COLOR = Color.parseColor("#C82D71AD");

    private TropicalCyclonesContract.Loader loader;
    /**
     * Maps each marker this layer added to its storm, so getInfoContents can find the storm for a
     * selected marker; the marker's tag holds the point itself.
     */
    private final Map<Marker, TropicalCyclone> cyclones = new HashMap<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();

    @Override
    protected void onCreate(LayerOptions options) {
        Preconditions.checkInstanceOf(options, TropicalCycloneLayerOptions.class);
        // The loader is made here and kept in a field; onDestroy sets it to null, and that null is
        // how onTropicalCyclonesLoaded detects that the layer is gone.
        loader = new TropicalCyclonesLoader(options.getMaxAge());
        loader.getTropicalCyclones(this);
    }

    @Override
    protected void onDestroy() {
        loader = null;
        clear();
    }

    @Override
    public void onTropicalCyclonesLoaded(@NonNull List<TropicalCyclone> tropicalCyclones) {
        // The answer can arrive after onDestroy has run; dropping it then keeps markers and shapes
        // from being added to a destroyed layer.
        if (loader == null) {
            return;
        }
        // Everything from an earlier load is removed first, so a second answer replaces the
        // drawing instead of doubling it.
        clear();
        // Icon side in pixels, for example 60 when getScale() is 2.
        int size = (int) (30 * getScale());
        for (TropicalCyclone cyclone : tropicalCyclones) {
            List<TropicalCyclonePoint> history = cyclone.historyPoints;
            // History points are joined in list order; n points give n - 1 segments, each coloured
            // by the earlier point of the pair.
            for (int i = 0; i < history.size(); i++) {
                TropicalCyclonePoint point = history.get(i);
                int color = colorOf(point);
                addPoint(cyclone, point, TropicalCycloneResources.getHistoryPointBitmap(size, size, color), getZIndex());
                // The last history point has no successor, so no line starts from it.
                if (i < history.size() - 1) {
                    addLine(point.coordinate, history.get(i + 1).coordinate, color, getScale());
                }
            }

            List<TropicalCyclonePoint> cone = cyclone.conePoints;
            for (int i = 0; i < cone.size(); i++) {
                TropicalCyclonePoint point = cone.get(i);
                // The first cone point is drawn with the base icon and every later one with the
                // fan icon.
                Bitmap icon = i == 0
                        ? TropicalCycloneResources.getBasePointBitmap(getContext(), point.classificationValue, size)
                        : TropicalCycloneResources.getFanPointBitmap(getContext(), point.classificationValue, size);
                // The extra 0.1 puts cone markers above the history markers, lines and cone, which
                // all use the plain z-index.
                addPoint(cyclone, point, icon, getZIndex() + 0.1f);
                // Each forecast segment runs back to the previous cone point and takes the colour
                // of the later point, so the first cone point only starts a segment.
                if (i > 0) {
                    addLine(point.coordinate, cone.get(i - 1).coordinate, colorOf(point), getScale());
                    // A polyline needs at least two coordinates, so end-point lists that are null
                    // or shorter are skipped.
                    if (point.endPoints != null && point.endPoints.size() >= 2) {
                        polylines.add(addPolyline(new PolylineOptions().addAll(point.endPoints)
                                .color(TRACK_COLOR).width(0.5f * getScale()).zIndex(getZIndex())));
                    }
                }
            }

            // A missing or empty polygon leaves the storm without a cone, while its markers and
            // lines are still drawn.
            if (cyclone.polygonPoints != null && !cyclone.polygonPoints.isEmpty()) {
                polygons.add(addPolygon(new PolygonOptions().addAll(cyclone.polygonPoints)
                        .fillColor(Color.parseColor("#8C6A6A6A")).strokeColor(TRACK_COLOR)
                        .strokeWidth(0.5f * getScale()).zIndex(getZIndex())));
            }
        }
    }

    @Override
    public void onDataNotAvailable() {
    }

    /**
     * A classification with no entry in the table, or with a colour of 0, falls back to the track
     * colour.
     */
    private static int colorOf(TropicalCyclonePoint point) {
        Integer color = Resources.hurricaneColors.get(point.classificationValue);
        return color != null && color != 0 ? color : TRACK_COLOR;
    }

    private void addPoint(TropicalCyclone cyclone, TropicalCyclonePoint point, Bitmap icon, float zIndex) {
        Marker marker = addMarker(new MarkerOptions()
                .position(point.coordinate)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(icon))
                .zIndex(zIndex));
        // The tag carries the point so the info window can read its own category, winds, type and
        // time, while the map entry gives the storm-wide name, pressure and speed.
        marker.setTag(point);
        cyclones.put(marker, cyclone);
    }

    private void addLine(LatLng from, LatLng to, int color, float width) {
        polylines.add(addPolyline(new PolylineOptions().add(from, to).color(color).width(width).zIndex(getZIndex())));
    }

    private void clear() {
        // The loop runs over a copy of the keys, so it does not depend on what removeMarker does
        // to the cyclones map; the map is cleared explicitly afterwards.
        for (Marker marker : new ArrayList<>(cyclones.keySet())) {
            removeMarker(marker);
        }
        cyclones.clear();
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
        for (Polygon polygon : polygons) {
            polygon.remove();
        }
        polygons.clear();
    }

    @Override
    protected boolean onSelectMarker(@NonNull Marker marker) {
        if (isUseInfoWindow()) {
            marker.showInfoWindow();
        }
        // The click is reported as handled whether or not an info window is shown.
        return true;
    }

    @Override
    protected View getInfoContents(Context context, Marker marker) {
        TropicalCyclone cyclone = cyclones.get(marker);
        // Null is returned for a marker this layer did not record.
        if (cyclone == null) {
            return null;
        }
        TropicalCyclonePoint point = (TropicalCyclonePoint) marker.getTag();
        LatLng coordinate = point.coordinate;
        // Coordinates are rounded to whole degrees with a hemisphere letter: (-15.4, -60.7) gives
        // "Location: 15S 61W".
        String text = "Category: " + point.classificationText
                + String.format(Locale.US, "\nLocation: %.0f%s %.0f%s", Math.abs(coordinate.latitude),
                coordinate.latitude > 0 ? "N" : "S", Math.abs(coordinate.longitude), coordinate.longitude > 0 ? "E" : "W");
        if (point.windMaxSustained != null) {
            text += "\nWind Speed: " + point.windMaxSustained.getDescription(Units.MeterPerSecond, Units.MilePerHour);
        }
        if (point.windGust != null) {
            text += "\nGust: " + point.windGust.getDescription(Units.MeterPerSecond, Units.MilePerHour);
        }
        // Pressure and movement appear only for points of type 1, and only when the storm has both
        // a pressure and a speed.
        if (point.type == 1 && cyclone.pressure != null && cyclone.speed != null) {
            text += "\nPressure: " + cyclone.pressure.getDescription(Units.Hectopascal, Units.InchMercury)
                    + "\nMovement: " + cyclone.getWindDirectionDescription() + "-"
                    + cyclone.speed.getDescription(Units.MeterPerSecond, Units.MilePerHour);
        }
        // With Locale.US the time reads like "Tue 3:05 PM"; SimpleDateFormat uses the device's
        // default time zone.
        text += "\nTime: " + new SimpleDateFormat("EEE h:mm aa", Locale.US).format(point.time);

        View window = LayoutInflater.from(context).inflate(R.layout.wm_info_window_layout, null);
        ((TextView) window.findViewById(R.id.wm_infoWindow_TextView_title)).setText(cyclone.name);
        ((TextView) window.findViewById(R.id.wm_infoWindow_TextView_subtitle)).setText(text);
        // The shared info-window layout has image slots, which this text-only window hides.
        window.findViewById(R.id.wm_infoWindow_ImageView_weatherImage).setVisibility(View.GONE);
        window.findViewById(R.id.wm_infoWindow_ImageView_arrowImage).setVisibility(View.GONE);
        return window;
    }
}
