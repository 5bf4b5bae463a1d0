/*
 * Renders lightning strikes on a Mapbox map. Once the map style is ready, the constructor
 * registers two strike icons and a GeoJSON source. It also adds a symbol layer whose icon is
 * chosen from each feature's intensity value. presentLightningStrikes rebuilds the features from a
 * strike list and replaces the source data. removeLightningStrikes replaces it with an empty
 * collection. afterCancelAnimation hands control back to the layer to reload its current state.
 */
package com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesContract;
import com.bradanor.velocityweather.Mapbox.WeatherMapbox;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LightningStrikesPresenter implements LightningStrikesContract.Presenter {

    private WeatherMapbox mapbox;
    private LightningStrikesLayer layer;
    /**
     * Links each drawn feature to the strike it came from. Its keys are the features written to
     * the source.
     */
    private Map<Feature, LightningStrike> strikeFeatures;

    public LightningStrikesPresenter(Context context, WeatherMapbox mapbox, LightningStrikesLayer layer) {
        strikeFeatures = new ConcurrentHashMap<>();

        this.mapbox = mapbox;
        this.layer = layer;

        // The style may load later, so setup runs in the style callback. Until it has run, the
        // source lookups below return null and nothing is drawn.
        mapbox.getMap().getStyle(style -> setUpStyle(context, mapbox, layer, style));
    }

    @Override
    public void afterCancelAnimation() {
        layer.loadCurrentState();
    }

    private static void setUpStyle(Context context, WeatherMapbox mapbox, LightningStrikesLayer layer, Style style) {
        // These image IDs must match the literals in the iconImage step expression below, or the
        // symbols will have no icon.
        style.addImage(
                "POSITIVE_LIGHTNING_ICON_ID",
                BitmapFactory.decodeResource(context.getResources(), Resources.getPositiveLightningStrikeImageId()));

        style.addImage(
                "NEGATIVE_LIGHTNING_ICON_ID",
                BitmapFactory.decodeResource(context.getResources(), Resources.getNegativeLightningStrikeImageId()));

        GeoJsonSource lightningsSource = (GeoJsonSource) mapbox.getMap().getStyle().getSourceAs("LIGHTNINGS_SOURCE_ID");
        // The source is added only when it is absent, so repeated setup does not register the same
        // source ID twice.
        if (lightningsSource == null) {
            style.addSource(new GeoJsonSource("LIGHTNINGS_SOURCE_ID"));
        }
        Layer lightningsLayer = new SymbolLayer("LIGHTNINGS_LAYER_ID", "LIGHTNINGS_SOURCE_ID");
        // Negative intensity gets the negative icon, zero and above the positive one
        lightningsLayer.setProperties(
                PropertyFactory.iconImage(Expression.step(Expression.get("LIGHTNING_STRIKE_INTENSITY_PROPERTY"),
                        Expression.literal("NEGATIVE_LIGHTNING_ICON_ID"), Expression.stop(0, "POSITIVE_LIGHTNING_ICON_ID"))),
                PropertyFactory.iconIgnorePlacement(true), PropertyFactory.iconAllowOverlap(true)
        );
        mapbox.addLayer(lightningsLayer, layer.getLayerType(), layer.getZIndex());
    }

    @Override
    public void presentLightningStrikes(List<LightningStrike> strikes) {
        // Features from the previous frame are dropped, so the source shows only the strikes
        // passed in this call.
        strikeFeatures.clear();

        for (LightningStrike strike : strikes) {
            LatLng coordinate = strike.coordinate;
            Feature feature = Feature
                    .fromGeometry(
                            Point.fromLngLat(coordinate.longitude, coordinate.latitude)
                    );
            feature
                    .addNumberProperty("LIGHTNING_STRIKE_INTENSITY_PROPERTY", strike.intensity);
            strikeFeatures.put(feature, strike);
        }

        GeoJsonSource lightningSource = (GeoJsonSource) mapbox.getMap().getStyle().getSourceAs("LIGHTNINGS_SOURCE_ID");
        // If the style has not yet added the source, the features stay in the map but are not
        // drawn until the next call.
        if (lightningSource != null) {
            lightningSource.setGeoJson(FeatureCollection.fromFeatures(new ArrayList<>(strikeFeatures.keySet())));
        }
    }

    @Override
    public void removeLightningStrikes() {
        GeoJsonSource lightningSource = (GeoJsonSource) mapbox.getMap().getStyle().getSourceAs("LIGHTNINGS_SOURCE_ID");
        if (lightningSource != null) {
            // An empty feature collection clears every strike icon while keeping the source and
            // layer in place.
            lightningSource.setGeoJson(FeatureCollection.fromFeatures(new ArrayList<>()));
        }

        strikeFeatures.clear();
    }
}
