/*
 * Shows one tile product as a raster layer on a Mapbox style and, when animated, plays frames over
 * it. onCreate copies the options, builds per-product ids and loaders, and asks for the newest
 * product instance. TileProductLayerCallback then stores that instance's times and calls
 * updateTileSource, which signs a TMS tile URL and swaps in a new raster source and layer. For
 * playback, getAnimation hands a WMSAnimation this layer as its delegate. The delegate methods
 * prepareAnimation, updateFrame and stopAnimation build, fill and remove an image layer drawn
 * above the tiles. Style changes run in getStyle callbacks, while removals go through weatherMap
 * directly.
 */
package com.bradanor.velocityweather.Mapbox.Layers.TileProductLayer;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.WMSAnimation;
import com.bradanor.velocityweather.Map.Animation.WMSAnimationDelegate;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductInstancesLoader;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLoader;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductWMSLoader;
import com.bradanor.velocityweather.Map.PointQuery.NWSAlertsPointQuery;
import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.bradanor.velocityweather.Map.PointQuery.TileProductPointQuery;
import com.bradanor.velocityweather.Mapbox.MapboxAnimationLayer;
import com.bradanor.velocityweather.Mapbox.MapboxHelper;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;
import com.bradanor.velocityweather.Mapbox.MbUtil;
import com.bradanor.velocityweather.Utilities.BitmapHelper;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngQuad;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.sources.ImageSource;
import com.mapbox.mapboxsdk.style.sources.RasterSource;
import com.mapbox.mapboxsdk.style.sources.TileSet;

import java.util.Locale;

/**
 * A layer that shows a tile product.
 * It supports a real-time mode and an animated playback mode.
 */
public class TileProductLayer extends MapboxAnimationLayer implements WMSAnimationDelegate {

    /**
     * Prefixes joined to productCode in onCreate. With productCode "abc" the ids become
     * "tile_source_abc" and "tile_layer_abc", so layers of different products get distinct ids.
     */
    private static final String sourceIdPrefix = "tile_source";
    private static final String layerIdPrefix = "tile_layer";
    /**
     * The animation source and layer ids are fixed strings, not built from productCode, so every
     * instance of this class names the same animation source and layer.
     */
    private static final String animationImageSourceID = "ID_ANIMATION_IMAGE_SRC";
    private static final String animationLayerID = "ID_ANIMATION_LAYER_ID";

    // some information about a tile product
    protected String productCode;
    protected String productName;
    protected String productConfig;

    /**
     * Limits handed to the instances loader. onCreate sets them from the options, and the setters
     * below forward later changes to a live loader.
     */
    private int maxAge;
    private int instancesLimit;

    /**
     * Geographic corners and blank bitmap for the animation image. prepareAnimation sets them
     * before addAnimationLayer builds the image source from them.
     */
    private LatLngQuad animationQuad;
    private Bitmap animationBitmap;

    /**
     * Package-private so TileProductLayerCallback can store the loaded instance's times on it;
     * getPointQuery later reads those times back.
     */
    TileProductLoader productLoader;
    private TileProductInstancesLoader instancesLoader;
    private TileProductWMSLoader wmsLoader;

    private String sourceId;
    private String layerId;

    /**
     * Replaces any earlier animation image source with one for the current quad and bitmap. The
     * raster layer is added only if absent, hidden, and at zIndex + 0.1, one step above the tile
     * layer's zIndex. It stays hidden until showAnimationFrame receives a frame.
     */
    private void addAnimationLayer(@NonNull Style style) {
        if (style.getSource(animationImageSourceID) != null) {
            style.removeSource(animationImageSourceID);
        }

        ImageSource animationImageSource = new ImageSource(animationImageSourceID, animationQuad, animationBitmap);
        style.addSource(animationImageSource);

        if (style.getLayer(animationLayerID) == null) {
            Layer animationLayer = new RasterLayer(animationLayerID, animationImageSourceID);
            animationLayer.setProperties(
                    PropertyFactory.visibility(Property.NONE),
                    PropertyFactory.rasterOpacity(getOpacity() * getMapLayersOpacity())
            );
            weatherMap.addLayer(animationLayer, MapboxLayerType.FilledData, zIndex + 0.1f);
        }
    }

    @Nullable @Override public Animation getAnimation() {
        // Static layers have no playback. Otherwise each call builds a new WMSAnimation over the
        // rect from getAlignedWMSMapRect, with this layer as the delegate that receives frames.
        if (!animated) return null;
        MapHelper.WMSMapRect rect = this.getAlignedWMSMapRect();
        return new WMSAnimation(timestep, rect, this, wmsLoader, instancesLoader);
    }

    @Override
    public String getLayerId() {
        return layerId;
    }

    @Override
    public void getPointQuery(@NonNull LatLng coordiante, @NonNull final PointQueryContract.Callback callback) {
        Preconditions.checkNotNull(coordiante, "coordiante cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        // Alert products are queried through NWSAlertsPointQuery using the code without its
        // "alert-" prefix; for example, "alert-all-poly" becomes "all-poly". Every other code
        // queries the tile product at the times stored on productLoader. onDestroy sets
        // productLoader to null, so that default case needs the layer to be between onCreate and
        // onDestroy.
        PointQueryContract.Loader loader;
        switch (productCode) {
            case "alert-all":
            case "alert-all-poly":
            case "alert-poly":
            case "alert-marine": {
                // Starts as the code itself. The inner switch always replaces it, because the
                // outer case admits only these four codes.
                String alertType = productCode;
                switch (productCode) {
                    case "alert-all":
                        alertType = "all";
                        break;
                    case "alert-all-poly":
                        alertType = "all-poly";
                        break;
                    case "alert-poly":
                        alertType = "poly";
                        break;
                    case "alert-marine":
                        alertType = "marine";
                        break;
                }
                loader = new NWSAlertsPointQuery(alertType);
            }
            break;
            default: {
                TileProductPointQuery pointQuery = new TileProductPointQuery(productCode, productConfig);
                // Makes the query use the instance the tiles show, since the callback stores these
                // times when it updates the tile source.
                pointQuery.forecastIssuedTime = productLoader.getForecastIssuedTime();
                pointQuery.timestamp = productLoader.getTimestamp();
                loader = pointQuery;
                break;
            }
        }
        loader.getPointQuery(MbUtil.toGm(coordiante), callback);
    }


    public String getProductCode() {
        return productCode;
    }

    public String getProductConfig() {
        return productConfig;
    }

    public String getProductName() {
        return productName;
    }

    @Override
    protected void onCreate(MapboxLayerOptions options) {
        // Returns the same options typed as TileProductLayerOptions, so the product fields below
        // can be read.
        TileProductLayerOptions layerOptions = Preconditions.checkInstanceOf(options, TileProductLayerOptions.class);
        Log.v(String.format("%s, %s, timestep - %f, limit - %d, maxAge - %d",
                layerOptions.productCode,
                layerOptions.productConfig,
                layerOptions.productTimestep,
                layerOptions.instancesLimit,
                layerOptions.getMaxAge()));

        // These copies drive the ids, the loaders and getAnimation for the rest of the layer's
        // life; afterwards, only maxAge and instancesLimit have setters.
        this.animated = layerOptions.animated;
        this.productName = layerOptions.productName;
        this.productCode = layerOptions.productCode;
        this.productConfig = layerOptions.productConfig;
        this.timestep = layerOptions.productTimestep;
        this.maxAge = layerOptions.getMaxAge();
        this.instancesLimit = layerOptions.instancesLimit;

        layerId = String.format("%s_%s", layerIdPrefix, productCode);
        sourceId = String.format("%s_%s", sourceIdPrefix, productCode);

        // All three loaders share productCode and productConfig. The instances loader also takes
        // instancesLimit and maxAge, productLoader keeps the current instance's times, and
        // wmsLoader is handed to each WMSAnimation.
        instancesLoader = new TileProductInstancesLoader(productCode, productConfig, instancesLimit, maxAge);
        productLoader = new TileProductLoader(productCode, productConfig);
        wmsLoader = new TileProductWMSLoader(productCode, productConfig);

        Log.v("updateProductInstances");
        // The request is asynchronous, so tiles appear only after the callback runs
        // updateTileSource. If no data is available, no tile layer is added.
        instancesLoader.requestNewestProductInstance(new TileProductLayerCallback(this));
    }

    @Override
    protected void onDestroy() {
        Log.v("onDestroy");
        // Cancels any pending instance request before the loaders are dropped and the tile layer
        // and source are removed.
        instancesLoader.cancel();

        instancesLoader = null;
        productLoader = null;

        weatherMap.removeLayerWithId(layerId);
        weatherMap.removeSourceWithId(sourceId);
    }

    @Override
    protected void onRefresh() {
        Log.v("updateProductInstances");
        // Refresh reruns the same newest-instance request; the tile source is replaced only when
        // an instance arrives.
        instancesLoader.requestNewestProductInstance(new TileProductLayerCallback(this));
    }

    @Override
    protected void onUpdateOpacity() {
        Log.v(new StringBuilder("opacity - ").append(getOpacity()).append("mapOpacity - ").append(getMapLayersOpacity()).toString());
        // Opacity is applied in a style callback to whichever of the tile and animation layers
        // exist.
        getMapboxMap().getStyle(this::updateOpacity);
    }

    @Override public void prepareAnimation(MapHelper.WMSMapRect wmsMapRect) {
        Log.v(new StringBuilder("wmsMapRect ").append(wmsMapRect.frame.toString()).toString());
        // The quad places the image over the rect's geographic frame. The bitmap starts
        // transparent at the rect's pixel size, so nothing shows until a frame arrives.
        animationQuad = MapboxHelper.getQuad(wmsMapRect);
        animationBitmap = BitmapHelper.createBitmap(wmsMapRect.imageWidth, wmsMapRect.imageHeight, Color.TRANSPARENT);

        getMapboxMap().getStyle(this::addAnimationLayer);
    }

    /**
     * The limit is stored even with no loader, which is the case before onCreate or after
     * onDestroy; onCreate overwrites it from the options.
     */
    public void setInstancesLimit(int instancesLimit) {
        this.instancesLimit = instancesLimit;
        if(instancesLoader == null) return;
        instancesLoader.setInstancesLimit(instancesLimit);
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
        if(instancesLoader == null) return;
        instancesLoader.setMaxAge(maxAge);
    }

    /**
     * Nothing to start here: the animation layer becomes visible only when updateFrame delivers a
     * frame.
     */
    @Override public void startAnimation() {
        // Do nothing
    }

    @Override public void stopAnimation() {
        // Shows the tile layer again and removes the animation layer. The image source stays, and
        // addAnimationLayer replaces it on the next prepareAnimation.
        getMapboxMap().getStyle((s) -> {
            setLayerVisibility(layerId, Property.VISIBLE, s);
        });
        weatherMap.removeLayerWithId(animationLayerID);
    }

    @Override
    public void updateFrame(Animation animation, @Nullable Bitmap image) {
        // A null frame is passed on, and showAnimationFrame ignores it.
        getMapboxMap().getStyle((style) -> showAnimationFrame(image, style));
    }

    void updateTileSource(String lastAvailableTI, String forecastIssuedTime) {

        // The path names the product, its config, and the forecast issue time if there is one,
        // otherwise the instance time. For example, code "abc", config "cfg", instance time T and
        // no issue time give "tms/1.0.0/abc+cfg+T/{z}/{x}/{y}.png". With a non-empty issue time F,
        // the path ends in +F and T goes in a valid_time parameter.
        String path = String.format(Locale.US, "tms/1.0.0/%s+%s+%s/{z}/{x}/{y}.png", productCode, productConfig, (forecastIssuedTime != null && !forecastIssuedTime.isEmpty()) ? forecastIssuedTime : lastAvailableTI);
        APIParameters parameters = (forecastIssuedTime != null && !forecastIssuedTime.isEmpty()) ? new APIParameters("valid_time", lastAvailableTI) : new APIParameters();

        // The SDK's API client signs the URL for the current API host.
        String url = SDKConfiguration.getAPIClient().signURL(SDKConfiguration.getAPIHostController().get(), path, parameters);

        TileSet tileSet = new TileSet("tileset", url);
        // TMS counts tile rows from the bottom, unlike the XYZ default, so the scheme must match
        // the tms path.
        tileSet.setScheme("tms");

        // The old layer and source are removed first so the new source can reuse sourceId; the add
        // runs later in the style callback.
        weatherMap.removeLayerWithId(layerId);
        weatherMap.removeSourceWithId(sourceId);

        getMapboxMap().getStyle((style) -> addRasterSource(tileSet, style));
    }

    private void addRasterSource(TileSet tileSet, @NonNull Style style) {

        // 256 is the tile size in pixels given to the raster source.
        RasterSource rasterSource = new RasterSource(sourceId, tileSet, 256);

        style.addSource(rasterSource);

        @NonNull Layer rasterLayer = new RasterLayer(layerId, sourceId);
        // Uses the same product of layer opacity and map-wide opacity as the other layers; for
        // example, 0.8 × 0.5 gives 0.4.
        rasterLayer.setProperties(PropertyFactory.rasterOpacity(getOpacity() * getMapLayersOpacity()));
        weatherMap.addLayer(rasterLayer, MapboxLayerType.FilledData, zIndex);
    }

    private void updateOpacity(@NonNull Style style) {
        // nwsAlertLayer holds the animation layer found by animationLayerID. Either layer may be
        // absent, as before the first tiles or outside playback, and is then skipped.
        @Nullable RasterLayer nwsAlertLayer = style.getLayerAs(animationLayerID);
        if (nwsAlertLayer != null) {
            nwsAlertLayer.setProperties(PropertyFactory.rasterOpacity(getOpacity() * getMapLayersOpacity()));
        }
        @Nullable RasterLayer rasterLayer = style.getLayerAs(layerId);
        if (rasterLayer != null) {
            rasterLayer.setProperties(PropertyFactory.rasterOpacity(getOpacity() * getMapLayersOpacity()));
        }
    }

    /**
     * Does nothing when the style has no layer with that id.
     */
    private static void setLayerVisibility(String layerId, String visibility, @NonNull Style s) {
        @Nullable Layer layer = s.getLayer(layerId);
        if (layer != null) {
            layer.setProperties(PropertyFactory.visibility(visibility));
        }
    }

    private void showAnimationFrame(@Nullable Bitmap imageSource, @NonNull Style style) {
        Layer animationLayer = style.getLayer(animationLayerID);
        // With no prepared animation layer or a null frame, nothing changes. The image source is
        // cast without a null check because addAnimationLayer always adds the source before the
        // layer.
        if (animationLayer != null && imageSource != null) {
            ImageSource animationImageSource = (ImageSource) style.getSource(animationImageSourceID);
            animationImageSource.setImage(imageSource);

            animationLayer.setProperties(PropertyFactory.visibility(Property.VISIBLE));

            // Hides the tiles under the frame so only the animation shows; stopAnimation makes
            // them visible again.
            Layer rasterLayer = style.getLayer(layerId);
            if (rasterLayer != null) {
                rasterLayer.setProperties(PropertyFactory.visibility(Property.NONE));
            }
        }
    }
}
