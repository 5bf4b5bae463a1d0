/*
 * Shows the NWS alert polygons in force as filled areas with outlines, in each alert's colours
 * (AlertPolygon.fillColor and strokeColor, from Resources.alertColors by alert code). onCreate
 * requests the polygons; each answer replaces the drawn areas. The fill's alpha is scaled by the
 * layer's and the map's opacity.
 */
package com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons;

import android.graphics.Color;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygon;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each drawn polygon with its alert, so an opacity change can recompute every fill from the
 * alert's own colour.
 */
public final class AlertPolygonsLayer extends Layer {

    private final Map<Polygon, AlertPolygon> polygons = new HashMap<>();
    /**
     * Kept so that onDestroy can cancel it.
     */
    private TextProductRequest<AlertPolygonArray> request;

    @Override
    protected void onCreate(LayerOptions options) {
        Preconditions.checkInstanceOf(options, AlertPolygonsLayerOptions.class);
        request = VelocityWeatherAPI.nwsAlerts().getPolyAlerts();
        request.executeAsync(new UIThreadAPICallback<AlertPolygonArray>() {
            @Override
            public void onResponse(@NonNull AlertPolygonArray alerts) {
                // An answer that arrives when the layer has no context is dropped.
                if (getContext() != null) {
                    showAlertPolygons(alerts);
                }
            }

            @Override
            public void onError(@NonNull Error error) {
            }
        });
    }

    private void showAlertPolygons(AlertPolygonArray alerts) {
        // Clearing first makes each answer replace the shown polygons rather than add to them.
        clearPolygons();
        for (AlertPolygon alert : alerts) {
            Polygon polygon = addPolygon(new PolygonOptions()
                    .addAll(alert.points)
                    .fillColor(fillColor(alert))
                    .strokeColor(alert.strokeColor)
                    .strokeWidth(getScale())
                    .zIndex(getZIndex()));
            polygons.put(polygon, alert);
        }
    }

    private int fillColor(AlertPolygon alert) {
        // The alert's own alpha is scaled by both opacities. For example, alpha 128 × 0.5 × 1.0
        // rounds to 64.
        int alpha = Math.round(Color.alpha(alert.fillColor) * getOpacity() * getMapLayersOpacity());
        // Keeps the RGB bits and swaps only the top byte. For example, 0x80FF0000 with alpha 64
        // becomes 0x40FF0000.
        return (alert.fillColor & 0x00FFFFFF) | (alpha << 24);
    }

    @Override
    protected void onUpdateOpacity() {
        // Only the fill is recomputed; outlines keep their full stroke colour.
        for (Map.Entry<Polygon, AlertPolygon> entry : polygons.entrySet()) {
            entry.getKey().setFillColor(fillColor(entry.getValue()));
        }
    }

    private void clearPolygons() {
        // The map is emptied after the loop, not during it, so the iteration over its keys is
        // never disturbed.
        for (Polygon polygon : polygons.keySet()) {
            polygon.remove();
        }
        polygons.clear();
    }

    @Override
    protected void onDestroy() {
        // The pending request is cancelled before the polygons are cleared.
        request.cancel();
        clearPolygons();
    }
}
