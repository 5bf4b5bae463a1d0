/*
 * Draws one forecast model's track on the map: a colored polyline through all its points, a hidden
 * white highlight polyline, a start marker with a point icon and an end marker showing the model
 * name as text. Every marker is titled with the model's code, and select and deselect calls, which
 * reach all model presenters, use that title to decide whether a marker belongs to this model.
 * Selecting shows the highlight, raises the line, switches the start icon and reveals markers for
 * the intermediate points, which are created on the first selection and only hidden afterwards.
 * presentSpaghettiPlotModel must run before any selection call, since those read the model.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpaghettiPlotModelPresenter {

    public interface OnSpaghettiPlotModelPointClickListener {
        void onSpaghettiPlotModelPointClick(@NonNull SpaghettiPlotModelPresenter spaghettiPlotModelPresenter, @NonNull SpaghettiPlotPoint point);
    }


    @Nullable private SpaghettiPlotModel model;

    private float zIndex = 0f;

    private Layer layer;

    private Polyline polyline;
    private Polyline highlightPolyline;
    private Marker startMarker;
    private Marker endMarker;
    /**
     * Markers for the intermediate points only; empty until the first selection and again after
     * removeSpaghettiPlotModel.
     */
    private List<Marker> pointMarkers = new ArrayList<>();

    /**
     * System display density, used to turn dp sizes into pixels for the 15 dp icons and the 2 and
     * 4 dp line widths.
     */
    private float density = Resources.getSystem().getDisplayMetrics().density;
    private BitmapDescriptor normalIcon;
    private BitmapDescriptor selectedIcon;

    @Nullable private SpaghettiPlotModelPresenter.OnSpaghettiPlotModelPointClickListener pointClickListener;

    private Marker addMarker(MarkerOptions opt) {
        return layer.addMarker(opt);
    }

    @Nullable
    public SpaghettiPlotModel getModel() {
        return this.model;
    }

    /**
     * Returns whether the marker belongs to this model.
     */
    public boolean isContainsMarker(Marker marker) {
        // Matches the marker title against the model code, ignoring case; every marker this
        // presenter adds carries that code as its title.
        return marker.getTitle().equalsIgnoreCase(getModel().getCode());
    }

    /**
     * Reverses onSelectMarker for this model: hides the highlight and the intermediate markers
     * without removing them and puts back the normal start icon.
     */
    public void onDeselect(@NonNull Marker marker) {
        if (!marker.getTitle().equalsIgnoreCase(getModel().getCode())) {
            return;
        }
        if (highlightPolyline != null) {
            highlightPolyline.setVisible(false);
        }
        if (polyline != null) {
            polyline.setZIndex(zIndex+Float.MIN_VALUE);
        }
        if (startMarker != null) {
            startMarker.setIcon(normalIcon);
        }
        for (Marker m: pointMarkers) {
            m.setVisible(false);
        }
    }

    public void onSelectMarker(@NonNull Marker marker) {
        if (!marker.getTitle().equalsIgnoreCase(getModel().getCode())) {
            return;
        }
        if (highlightPolyline != null) {
            highlightPolyline.setVisible(true);
        }
        if (polyline != null) {
            // 1000 places the colored line above the highlight polyline whenever the layer's
            // z-index is below 1000, such as the default 998, so the wider white line shows as an
            // outline around it.
            polyline.setZIndex(1000.0f);
        }
        if (startMarker != null) {
            startMarker.setIcon(selectedIcon);
        }
        // Intermediate markers are built once, on the first selection, and later selections only
        // make them visible again.
        if (pointMarkers.isEmpty()) {
            List<SpaghettiPlotPoint> points = model.points;
            // Skips the first and last points, which already have start and end markers: with 5
            // points this adds markers for indices 1, 2 and 3, and with 2 points it adds none.
            for (int i = 1; i < points.size()-1; i++) {
                SpaghettiPlotPoint spPoint = points.get(i);
                Marker pointMarker = addMarker(new MarkerOptions()
                        .position(spPoint.coordinate)
                        .visible(true)
                        .anchor(0.5f, 0.5f)
                        .icon(selectedIcon)
                        .title(model.getCode())
                        .zIndex(zIndex));
                // The tag maps a tapped marker back to its track point, as it does for the start
                // and end markers.
                pointMarker.setTag(spPoint);
                pointMarkers.add(pointMarker);
            }
        } else {
            for (Marker m: pointMarkers) {
                m.setVisible(true);
            }
        }
        // Reports the point tagged on the selected marker, so the listener gets whichever start,
        // end or intermediate point was tapped.
        if (pointClickListener != null) {
            pointClickListener.onSpaghettiPlotModelPointClick(this,((SpaghettiPlotPoint) marker.getTag()));
        }
    }

    public SpaghettiPlotModelPresenter(
            Context context, Layer layer, float zIndex) {
        this.layer = layer;
        this.zIndex = zIndex;
    }

    public void presentSpaghettiPlotModel(@NonNull SpaghettiPlotModel model) {
        Preconditions.checkNotNull(model, "mModel cannot be null");
        this.model = model;

        List<SpaghettiPlotPoint> points = model.points;
        // Tracks of two points or fewer draw nothing and leave every shape field null; the null
        // checks in the other methods cover that case.
        if (points.size() > 2) {
            // With density 2.0, for example, the icons are 30 by 30 pixels.
            int iconSize = (int) (15 * density);
            // The two icons share the model's color and size and differ only in the selected flag.
            normalIcon = SpaghettiResources.getPointIcon(iconSize, iconSize, model.color, false, density);
            selectedIcon = SpaghettiResources.getPointIcon(iconSize, iconSize, model.color, true, density);

            //START POINT
            SpaghettiPlotPoint spStartPoint = points.get(0);
            startMarker = addMarker(new MarkerOptions().position(spStartPoint.coordinate)
                    .visible(true)
                    .anchor(0.5f, 0.5f)
                    .icon(normalIcon)
                    .title(model.getCode())
                    .zIndex(zIndex));
            startMarker.setTag(spStartPoint);

            //END POINT
            SpaghettiPlotPoint spEndPoint = points.get(points.size()-1);

            // The label color lowers each RGB channel by 100, stopping at 0, and drops alpha: a
            // color of (200, 80, 150) gives (100, 0, 50).
            int textColor = model.color;
            int r = Color.red(textColor);
            int g = Color.green(textColor);
            int b = Color.blue(textColor);
            int r_m = r -100 > 0 ? r-100 : 0;
            int g_m = g -100 > 0 ? g-100 : 0;
            int b_m = b -100 > 0 ? b-100 : 0;
            int newTextColor = Color.rgb(r_m, g_m, b_m);
            String modelName = model.name;
            // The key combines icon size, label color and model name, so every model that shares
            // all three reuses one label bitmap.
            String cacheTextDcp = String.format(Locale.US, "Spaghetti_Text_%d_%d_%s",
                                                iconSize, newTextColor, modelName);
            // MediaManager's shared cache is checked first; a new descriptor is rendered and
            // stored only on a miss.
            BitmapDescriptor bitmapDescriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(cacheTextDcp);
            if (bitmapDescriptor == null) {
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(SpaghettiResources.getTextBitmap(
                        iconSize, newTextColor, modelName));
                MediaManager.getInstance().addBitmapDescriptorToCache(cacheTextDcp, bitmapDescriptor);
            }
            endMarker = addMarker(new MarkerOptions().position(spEndPoint.coordinate)
                    .visible(true)
                    .anchor(0.5f, 0.5f)
                    .icon(bitmapDescriptor)
                    .title(model.getCode())
                    .zIndex(zIndex));
            endMarker.setTag(spEndPoint);

            //POLYLINE
            PolylineOptions opt = new PolylineOptions();
            opt.zIndex(zIndex);
            opt.width(2.0f*density);
            // A model color of 0 falls back to a fixed color.
            opt.color(model.color == 0 ? Color.parseColor("#C82D71AD") : model.color);

            // The line passes through every point, start and end included.
            for (SpaghettiPlotPoint point : points) {
                opt.add(point.coordinate);
            }
            polyline = layer.addPolyline(opt);

            //HIGHLIGHT POLYLINE
            opt.zIndex(zIndex + Float.MIN_VALUE);
            opt.width(4.0f*density);
            opt.color(Color.WHITE);
            highlightPolyline = layer.addPolyline(opt);
            // Stays hidden until this model is selected.
            highlightPolyline.setVisible(false);
        }
    }

    /**
     * Polylines are removed directly, while markers go back through the layer that added them.
     */
    public void removeSpaghettiPlotModel() {

        if (polyline != null) {
            polyline.remove();
        }
        if (highlightPolyline != null) {
            highlightPolyline.remove();
        }
        if (startMarker != null) {
            layer.removeMarker(startMarker);
        }
        if (endMarker != null) {
            layer.removeMarker(endMarker);
        }
        for (Marker marker : pointMarkers) {
            if (marker != null) {
                layer.removeMarker(marker);
            }
        }
        // Clearing the list means a later selection would build new intermediate markers.
        pointMarkers.clear();
    }

    public void setPointClickListener(SpaghettiPlotModelPresenter.OnSpaghettiPlotModelPointClickListener pointClickListener) {
        this.pointClickListener = pointClickListener;
    }
}
