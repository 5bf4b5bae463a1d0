/*
 * Shows a tiled weather product on the map and can animate it. onCreate reads the options, builds
 * three loaders for the product code and config, creates a TileManager fed by productLoader, and
 * requests the newest instance. Camera changes update tiles only after productLoader has a
 * timestamp. While animating, a WMSAnimation uses this layer as its delegate: prepareAnimation
 * adds a hidden ground overlay, startAnimation swaps the tiles for it, updateFrame sets each
 * frame, and stopAnimation removes the overlay. Point queries go either to an NWS alert query or
 * to a product query.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.WMSAnimation;
import com.bradanor.velocityweather.Map.Animation.WMSAnimationDelegate;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager.TileManager;
import com.bradanor.velocityweather.Map.PointQuery.NWSAlertsPointQuery;
import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.bradanor.velocityweather.Map.PointQuery.TileProductPointQuery;
import com.bradanor.velocityweather.Utilities.BitmapHelper;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Arrays;

public class TileProductLayer extends AnimationLayer implements WMSAnimationDelegate {
    private TileProductInstancesLoader instancesLoader;
    /**
     * Package-private data source for tileManager. Its timestamp gates tile updates and is copied
     * into point queries.
     */
    TileProductLoader productLoader;
    private TileProductWMSLoader wmsLoader;

    /**
     * Present only between prepareAnimation and stopAnimation; every use checks it for null.
     */
    @Nullable private GroundOverlay groundOverlay;

    TileManager tileManager;
    /**
     * Copies of the option values. The setters update them and forward to instancesLoader once it
     * exists.
     */
    private int instancesLimit;
    private int maxAge;
    protected String productConfig;
    protected String productName;
    protected String productCode;

    @Override public Animation getAnimation() {
        // Returns null when the layer is not animated, so callers must handle a missing animation.
        if (!animated) return null;

        // Builds a new WMSAnimation on each call, aligned to the current WMS map rect, with this
        // layer as its delegate.
        return new WMSAnimation(timestep, getAlignedWMSMapRect(), this, wmsLoader, instancesLoader);
    }

    @Override
    public void getPointQuery(@NonNull LatLng coordinate, @NonNull PointQueryContract.Callback callback) {
        Preconditions.checkNotNull(coordinate,"coordiante cannot be null");
        Preconditions.checkNotNull(callback,"callback cannot be null");

        PointQueryContract.Loader loader;
        // Only these four alert codes use the NWS alerts query; every other code, including null,
        // goes to the product point query.
        boolean isNws = Arrays.asList(
                "alert-all",
                "alert-all-poly",
                "alert-poly",
                "alert-marine"
        ).contains(productCode);
        if (isNws) {
            String nwsProductCode;
            // Maps each alert code to its short form by dropping the alert- prefix. For example,
            // alert-poly becomes poly and alert-all-poly becomes all-poly.
            switch (productCode) {
                case "alert-poly":
                    nwsProductCode = "poly";
                    break;
                case "alert-all-poly":
                    nwsProductCode = "all-poly";
                    break;
                case "alert-marine":
                    nwsProductCode = "marine";
                    break;
                default:
                    // Only alert-all reaches this default, which gives all.
                    nwsProductCode = "all";
                    break;
            }
            loader = new NWSAlertsPointQuery(nwsProductCode);
        } else {
            TileProductPointQuery pointQuery = new TileProductPointQuery(productCode, productConfig);
            // Copies the issued time and timestamp that productLoader currently holds into the
            // query.
            pointQuery.forecastIssuedTime = productLoader.getForecastIssuedTime();
            pointQuery.timestamp = productLoader.getTimestamp();
            loader = pointQuery;
        }

        loader.getPointQuery(coordinate, callback);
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
    protected void onCameraChange(CameraPosition position, Projection projection) {
        super.onCameraChange(position, projection);

        Log.v("position " + position.toString());

        // A missing timestamp means no instance has been set on productLoader yet, so tile updates
        // are skipped. super.onCameraChange has already run.
        if(productLoader.getTimestamp() == null) return;
        tileManager.updateTiles(getCameraPosition(), getProjection());
    }

    @Override protected void onCreate(LayerOptions layerOptions) {
        TileProductLayerOptions options = Preconditions.checkInstanceOf(layerOptions, TileProductLayerOptions.class);

        String message = String.format("%s, %s, timestep - %f, limit - %d, maxAge - %d",
                options.productCode, options.productConfig, options.productTimestep, options.instancesLimit, options
                        .getMaxAge());

        Log.v(message);

        this.animated = options.animated;
        this.productName = options.productName;
        this.productCode = options.productCode;
        this.productConfig = options.productConfig;
        this.timestep = options.productTimestep;
        this.maxAge = options.getMaxAge();
        this.instancesLimit = options.instancesLimit;

        // All three loaders share the product code and config; only instancesLoader takes the
        // limit and max age.
        instancesLoader = new TileProductInstancesLoader(productCode, productConfig, instancesLimit, maxAge);
        productLoader = new TileProductLoader(productCode, productConfig);
        wmsLoader = new TileProductWMSLoader(productCode, productConfig);

        // Create tile manager
        tileManager = new TileManager(getContext(), this, productLoader);
        // Effective opacity is the map-wide value times the layer value; for example, 0.8 * 0.5
        // gives 0.4.
        tileManager.setProduct(productCode, getMapLayersOpacity() * getOpacity(), getZIndex());
        // Issues the first request for the newest instance, handled by a LayerInstanceCallback
        // that holds this layer.
        updateProductInstances();
    }

    @Override protected void onDestroy() {
        Log.v("onDestroy");

        // Tracked instance requests are cancelled before the loader reference is dropped.
        instancesLoader.cancel();
        instancesLoader = null;

        productLoader = null;

        tileManager.close();
        // These fields are null after destroy, and methods such as onCameraChange and onRefresh
        // use them without checks. Those methods must not run after onDestroy.
        tileManager = null;


    }

    @Override protected void onRefresh() {
        updateProductInstances();
    }

    @Override protected void onUpdateOpacity() {

        Log.v("opacity - " + getOpacity() + "mapOpacity - " + getMapLayersOpacity());

        // Tiles take the combined opacity directly, while the overlay is given transparency, the
        // complement.
        tileManager.setOpacity(getMapLayersOpacity() * getOpacity());

        if (groundOverlay == null) {
            return;
        }

        // Transparency is 1 minus opacity; for example, a combined opacity of 0.4 gives 0.6.
        groundOverlay.setTransparency(1f - (getMapLayersOpacity() * getOpacity()));
    }


    @Override public void prepareAnimation(MapHelper.WMSMapRect wmsMapRect) {

        Log.v("wmsMapRect " + wmsMapRect.frame.toString());

        // The overlay covers the aligned visible region. It starts hidden, with a blank bitmap the
        // size of the WMS image, until frames arrive.
        LatLngBounds bounds = getAlignedVisibleRegion();
        Bitmap blankImage = BitmapHelper.createBitmap(wmsMapRect.imageWidth,wmsMapRect.imageHeight, 0);
        groundOverlay = addGroundOverlay(new GroundOverlayOptions()
                .positionFromBounds(bounds)
                .image(BitmapDescriptorFactory.fromBitmap(blankImage))
                .zIndex(getZIndex())
                .visible(false)
                .transparency(1f - (getMapLayersOpacity() * getOpacity())));
    }

    private void updateProductInstances() {

        Log.v("updateProductInstances");
        // Always asks for just the newest instance; onCreate and onRefresh both come through here.
        instancesLoader.requestNewestProductInstance(new LayerInstanceCallback(this));
    }

    public void setInstancesLimit(int instancesLimit) {
        this.instancesLimit = instancesLimit;

        // Before onCreate or after onDestroy there is no loader, so only the field is stored.
        // onCreate later overwrites it from the options.
        if (instancesLoader == null) {
            return;
        }

        instancesLoader.setInstancesLimit(instancesLimit);
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;

        if (instancesLoader == null) {
            return;
        }

        instancesLoader.setMaxAge(maxAge);
    }

    @Override public void startAnimation() {
        // Tiles are hidden even when no overlay has been prepared.
        tileManager.setVisible(false);
        if (groundOverlay == null) {
            return;
        }

        groundOverlay.setVisible(true);
    }

    @Override public void stopAnimation() {
        tileManager.setVisible(true);
        if (groundOverlay == null) {
            return;
        }

        groundOverlay.setVisible(false);
        // The overlay is removed and the reference cleared, so a later animation needs
        // prepareAnimation again.
        groundOverlay.remove();
        groundOverlay = null;
    }

    @Override public void updateFrame(Animation animation, Bitmap bitmap) {
        if (groundOverlay == null) {
            return;
        }

        // A null frame hides the overlay, so the previous image is not left showing.
        if (bitmap != null) {
            groundOverlay.setVisible(true);
            groundOverlay.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));
        } else {
            groundOverlay.setVisible(false);
        }
    }
}
