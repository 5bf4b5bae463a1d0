/*
 * Keeps the table of map products loaded from configuration and turns a choice of one primary
 * overlay plus any number of secondary products into layers on a WeatherMapbox map. selectProduct
 * is the main path: it removes the tile layers, adds one TileProductLayer for the primary entry
 * with frame timing taken from that entry, then rebuilds every secondary layer through
 * setOtherProduct. setOtherProduct first strips all known secondary layer types and then re-adds
 * the chosen ones by product code. The last selection (overlay index, secondary indices,
 * transparency bias) is kept in fields so updateSelectedProduct can replay it, and
 * buildBundleForMapLayersActivity packages the table and that selection. updateProductConfig
 * reloads the table, at most once every ten seconds.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Mapbox.Layers.Buoys.BuoysLayer;
import com.bradanor.velocityweather.Mapbox.Layers.Buoys.BuoysLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.Earthquakes.EarthquakesLayer;
import com.bradanor.velocityweather.Mapbox.Layers.Earthquakes.EarthquakesLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes.LightningStrikesLayer;
import com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes.LightningStrikesLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.NWSAlertPolygons.AlertPolygonsLayer;
import com.bradanor.velocityweather.Mapbox.Layers.NWSAlertPolygons.AlertPolygonsLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.NWSWatchesWarnings.WatchesWarningsLayer;
import com.bradanor.velocityweather.Mapbox.Layers.NWSWatchesWarnings.WatchesWarningsLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.SpaghettiPlots.SpaghettiPlotLayer;
import com.bradanor.velocityweather.Mapbox.Layers.SpaghettiPlots.SpaghettiPlotLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.StormVectors.Baron.BaronStormVectorsLayer;
import com.bradanor.velocityweather.Mapbox.Layers.StormVectors.Baron.BaronStormVectorsLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.StormVectors.NWS.NWSStormVectorsLayer;
import com.bradanor.velocityweather.Mapbox.Layers.StormVectors.NWS.NWSStormVectorsLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Mapbox.Layers.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.TropicalCyclones.TropicalCycloneLayer;
import com.bradanor.velocityweather.Mapbox.Layers.TropicalCyclones.TropicalCycloneLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.WeatherMapbox;
import com.bradanor.velocityweather.UI.StormVectors.StormVectorInfoLayout;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.sybemex.forecastsdk.R;

import java.util.Date;
import java.util.HashMap;

public class MapboxProductController {
    /**
     * Product codes matched against MapProductEntry.code; in setOtherProduct, any code not listed
     * here is drawn as a plain tile product.
     */
    public static final String ADVANCED_SENSORS = "sensor_advanced";
    public static final String BASIC_SENSORS = "sensor_basic";
    public static final String HURRICANE_HUNTER = "hurricane_hunter";
    public static final String SPAGHETTI_PLOTS = "spaghetti_plots";
    public static final String BUOYS = "buoys";
    public static final String LIGHTNING_STRIKES = "lightning_strikes";
    public static final String BARON_STORM_VECTORS = "baron_storm_vectors";
    public static final String NWS_STORM_VECTORS = "nws_storm_vectors";
    public static final String EARTHQUAKES = "earthquakes";
    public static final String NHC_TRACK = "tropical_cyclones";
    public static final String POLYGON_ALERTS = "alert-poly";
    public static final String WATCHES_AND_WARNINGS = "alert-all";

    /**
     * Index into displayProductsTable of the primary overlay last drawn; it stays -1 until
     * selectProduct succeeds, and while it is -1 updateSelectedProduct does nothing.
     */
    protected int displayedOverlay;
    /**
     * transparencyBias is a percentage turned into opacity as 1 - bias/100, so the default 15
     * gives 0.85.
     */
    public int resolutionBias, transparencyBias;
    /**
     * Table indices of the secondary products last drawn; this becomes null when selectProduct was
     * given null.
     */
    protected int[] displayedSevere;
    protected String selectedProductName;

    private Context context;
    protected ProductEntryTable displayProductsTable;

    /**
     * Time of the last config load, used by updateProductConfig to throttle reloads.
     */
    private Date lastTimeUpdatedProductConfig;

    public MapboxProductController(Context context) {
        this.context = context;
        displayedOverlay = -1;
        displayedSevere = new int[]{};
        resolutionBias = 50;
        transparencyBias = 15;
        MapProductParser parser = new MapProductParser();
        lastTimeUpdatedProductConfig = new Date();
        // The table is loaded eagerly, so every lookup below works as soon as the controller
        // exists.
        displayProductsTable = parser.getProductConfig(context);
    }

    private void addBaronStormVectors(WeatherMapbox map) {
        final BaronStormVectorsLayer layer = addLayer(map, BaronStormVectorsLayer.class, new BaronStormVectorsLayerOptions());
        layer.setUseInfoWindow(true);
        // Tapping a storm vector's info window opens the full-screen detail dialog from
        // showStandardInfo.
        layer.setOnStormVectorInfowWindowClickListener(this::showStandardInfo);
    }

    private <T extends MapboxLayer> T addLayer(WeatherMapbox map, Class<T> type, MapboxLayerOptions options) {
        return map.addLayer(type, options);
    }

    private void addNWSStormVectors(WeatherMapbox map) {
        final NWSStormVectorsLayer layer = addLayer(map, NWSStormVectorsLayer.class, new NWSStormVectorsLayerOptions());
        layer.setUseInfoWindow(true);
        layer.setOnStormVectorInfowWindowClickListener(this::showStandardInfo);
    }

    private <T extends MapboxLayer> void removeLayersByType(WeatherMapbox map, Class<T> type) {
        map.removeLayersByType(type);
    }

    /**
     * Removes every layer of the type that backs one secondary product code; the sensor codes and
     * any unknown code remove nothing.
     */
    private void removeOtherProduct(WeatherMapbox map, @NonNull String product) {
        Preconditions.checkNotNull(product, "product cannot be null");

        switch (product) {
            case SPAGHETTI_PLOTS:
                removeLayersByType(map, SpaghettiPlotLayer.class);
                break;
            case NHC_TRACK:
                removeLayersByType(map, TropicalCycloneLayer.class);
                break;
            case LIGHTNING_STRIKES:
                removeLayersByType(map, LightningStrikesLayer.class);
                break;
            case POLYGON_ALERTS:
                removeLayersByType(map, AlertPolygonsLayer.class);
                break;
            case WATCHES_AND_WARNINGS:
                removeLayersByType(map, WatchesWarningsLayer.class);
                break;
            case BARON_STORM_VECTORS:
                removeLayersByType(map, BaronStormVectorsLayer.class);
                break;
            case NWS_STORM_VECTORS:
                removeLayersByType(map, NWSStormVectorsLayer.class);
                break;
            case EARTHQUAKES:
                removeLayersByType(map, EarthquakesLayer.class);
                break;
            case BUOYS:
                removeLayersByType(map, BuoysLayer.class);
            case BASIC_SENSORS:
            case ADVANCED_SENSORS:
                // ignore
                break;
        }
    }

    /**
     * Clears every secondary layer type this controller can add, so setOtherProduct can rebuild
     * from scratch without stacking duplicates. The WATCHES_AND_WARNINGS choice adds two layers,
     * which the POLYGON_ALERTS and WATCHES_AND_WARNINGS removals here take out together.
     * Tile-based secondary products are not removed here; selectProduct removes all
     * TileProductLayer instances before calling setOtherProduct.
     */
    private void removeOtherProducts(WeatherMapbox map) {
        removeOtherProduct(map, LIGHTNING_STRIKES);
        removeOtherProduct(map, POLYGON_ALERTS);
        removeOtherProduct(map, WATCHES_AND_WARNINGS);
        removeOtherProduct(map, BARON_STORM_VECTORS);
        removeOtherProduct(map, BASIC_SENSORS);
        removeOtherProduct(map, NHC_TRACK);
        removeOtherProduct(map, SPAGHETTI_PLOTS);
        removeOtherProduct(map, NWS_STORM_VECTORS);
        removeOtherProduct(map, EARTHQUAKES);
        removeOtherProduct(map, BUOYS);
    }

    private void setOtherProduct(WeatherMapbox map, MapProductEntry[] selectedOtherProducts, boolean waitForTileData) {

        removeOtherProducts(map);

        // With null, the call only clears the secondary layers.
        if (selectedOtherProducts == null)
            return;

        for (int i = 0; i < selectedOtherProducts.length; i++) {

            MapProductEntry productEntry = selectedOtherProducts[i];

            // Null slots, such as indices the table returned no entry for, are skipped.
            if (productEntry == null) continue;

            switch (productEntry.code) {
                case LIGHTNING_STRIKES: {
                    addLayer(map, LightningStrikesLayer.class, new LightningStrikesLayerOptions());
                    break;
                }
                case WATCHES_AND_WARNINGS: {
                    // One selection draws both the alert polygons layer and the watches and
                    // warnings layer.
                    addLayer(map, AlertPolygonsLayer.class, new AlertPolygonsLayerOptions());
                    addLayer(map, WatchesWarningsLayer.class, new WatchesWarningsLayerOptions());
                    break;
                }
                case BARON_STORM_VECTORS: {
                    addBaronStormVectors(map);
                    break;
                }
                case BASIC_SENSORS:
                case ADVANCED_SENSORS: {
                    break;
                }
                case NHC_TRACK: {
                    final TropicalCycloneLayer layer = addLayer(map, TropicalCycloneLayer.class, new TropicalCycloneLayerOptions());
                    layer.setUseInfoWindow(true);
                    break;
                }
                case SPAGHETTI_PLOTS: {
                    final SpaghettiPlotLayer layer = addLayer(map, SpaghettiPlotLayer.class, new SpaghettiPlotLayerOptions());
                    layer.setUseInfoWindow(true);
                    break;
                }
                case NWS_STORM_VECTORS: {
                    addNWSStormVectors(map);
                    break;
                }
                case EARTHQUAKES: {
                    String earthquakeFilter = context.getString(R.string.EarthquakeFilter);
                    // An empty EarthquakeFilter string resource means a minimum magnitude of 3;
                    // otherwise the resource must parse as a float, or Float.valueOf throws
                    // NumberFormatException.
                    float magnitude = earthquakeFilter.isEmpty() ? 3 : Float.valueOf(earthquakeFilter);
                    final EarthquakesLayer layer = addLayer(map, EarthquakesLayer.class, new EarthquakesLayerOptions());
                    layer.setMaxAge(36);
                    layer.setMinMagnintude(magnitude);
                    layer.setUseInfoWindow(true);
                    break;
                }
                case BUOYS: {
                    addLayer(map, BuoysLayer.class, new BuoysLayerOptions()).setUseInfoWindow(true);
                    break;
                }
                default: {
                    // Any other code is drawn as a tile product from the entry's code and config,
                    // with a one-minute frame interval and animation turned off.
                    addLayer(map, TileProductLayer.class, new TileProductLayerOptions(productEntry.code, productEntry.config, 1).animated(false));
                    break;
                }

            }
        }
    }


    /**
     * Shows the storm vector's details in a full-screen, light-themed dialog without a title bar;
     * the context given to the constructor must be able to host a dialog window.
     */
    private void showStandardInfo(final StormVector stormVector) {
        final StormVectorInfoLayout stormVectorInfoLayout = new StormVectorInfoLayout(context);
        stormVectorInfoLayout.setStormVector(stormVector);
        stormVectorInfoLayout.setTitle(stormVector.getTitle());

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(stormVectorInfoLayout);
        dialog.setOnDismissListener(dialog1 -> dialog1.dismiss());
        dialog.show();

    }


    /**
     * Packages the basic info needed to display the map overlay, severe options,
     * selected overlay and selected severe options.
     *
     * @return Bundle
     * The bundle containing the packaged map overlays.
     */

    public Bundle buildBundleForMapLayersActivity() {
        // Each option array from the table is paired with the current selection, given as indices
        // into those arrays.
        Bundle bundle = new Bundle();
        bundle.putParcelableArray("overlays", displayProductsTable.getOverlayOptions());
        bundle.putInt("selectedOverlay", displayedOverlay);
        bundle.putParcelableArray("severe", displayProductsTable.getSevereOptions());
        bundle.putIntArray("selectedSevereArray", displayedSevere);
        return bundle;
    }

    /**
     * Returns the entry at displayedOverlay; before any selection that index is -1, so the result
     * depends on what the table returns for it.
     */
    MapProductEntry getDisplayedProduct() {
        return displayProductsTable.get(displayedOverlay);
    }

    /**
     * These name-to-index lookups return the same indices that selectProduct takes as overlay and
     * severe.
     */
    public int getPrimaryProductIDForName(String name) {
        return displayProductsTable.findOverlay(name);
    }

    public String getProductCodeForID(int val) {
        return displayProductsTable.getProductCode(val);
    }

    public String getProductNameForID(int val) {
        return displayProductsTable.getProductName(val);
    }

    public int getSecondaryProductIDForName(String name) {
        return displayProductsTable.findSevere(name);
    }

    /**
     * Draws overlay as the primary product and every index in severe as a secondary one, then
     * records the choice. It returns without touching the map when no map is available. When
     * overlay has no entry, it returns after the tile layers have already been removed, and the
     * recorded selection stays unchanged. A bias of -1 means the entry's own transparency is used.
     */
    void selectProduct(MapboxController controller, int overlay, int severe[], int bias, int res, boolean cache, boolean waitForTileData) {
        if (!controller.isMapAvailable()) {
            return;
        }

        WeatherMapbox map = controller.getMap();
        // All tile layers are removed, including tile-based secondary products, because
        // setOtherProduct re-adds those below.
        map.removeLayersByType(TileProductLayer.class);

        int otherLength;
        int severe_selected = 0;

        if (severe != null)
            otherLength = severe.length;
        else
            otherLength = 0;
        MapProductEntry me = displayProductsTable.get(overlay);
        MapProductEntry[] selectedUserLayers = new MapProductEntry[otherLength];

        // Secondary entries are resolved before the primary check, in the same order as severe.
        if (severe != null)
            for (severe_selected = 0; severe_selected < severe.length; severe_selected++)
                selectedUserLayers[severe_selected] = displayProductsTable.get(severe[severe_selected]);
        if (me == null) {
            return;
        }
        // Example: an entry transparency of 30 gives opacity 0.7; the resolved bias, not -1, is
        // what gets stored at the end.
        if (bias == -1) bias = me.transparency;
        float opacity = 1f - (bias / 100f);
        // Frame interval in minutes: deltaSeconds 600 gives 10, and a value of zero or less falls
        // back to 5.
        float minutes = me.deltaSeconds > 0 ? (float) me.deltaSeconds / 60f : 5f;

        // Three timing modes: a forecast product passes futureFrames as maxAge, a past-only
        // product is limited to pastFrames instances, and any other product keeps up to 100
        // instances with maxAge 1.
        if (me.futureFrames > 0) {
            map.addLayer(TileProductLayer.class, new TileProductLayerOptions(me.code, me.config, minutes)
                    .opacity(opacity)
                    .zIndex(0.8f)
                    .maxAge(me.futureFrames));
        } else if (me.pastFrames > 0) {
            // Keep at most pastFrames instances on the map; maxAge is the number of hours
            // those frames span, at least one.
            int hoursInPastFrames = Math.round((float) me.pastFrames * minutes / 60f);
            // Example: 12 past frames at 5 minutes span 60 minutes, so 1 hour; 3 frames at 5
            // minutes give 0.25, which rounds to 0 and is raised to 1.
            if (hoursInPastFrames < 1) hoursInPastFrames = 1;
            map.addLayer(TileProductLayer.class, new TileProductLayerOptions(me.code, me.config, minutes)
                    .opacity(opacity)
                    .zIndex(0.8f)
                    .maxAge(hoursInPastFrames)
                    .instancesLimit(me.pastFrames));
        } else {
            map.addLayer(TileProductLayer.class, new TileProductLayerOptions(me.code, me.config, minutes)
                    .opacity(opacity)
                    .zIndex(0.8f)
                    .maxAge(1)
                    .instancesLimit(100));
        }


        // now for secondary displayed other products
        setOtherProduct(map, selectedUserLayers, waitForTileData);

        // A panLat or panLon of -1000 means the entry has no pan target; cache forces the pan even
        // then.
        if (cache || (me.panLat != -1000 && me.panLon != -1000)) {
            controller.panToLocation(me.panLat, me.panLon, me.zoomLevel);
        }

        selectedProductName = me.displayName;

        HashMap<String, Object> fuelMap = new HashMap<String, Object>();
        fuelMap.put("displayName", me.displayName);

        // The selection is recorded only after a successful draw, so updateSelectedProduct replays
        // exactly this call.
        displayedOverlay = overlay;
        displayedSevere = severe;
        transparencyBias = bias;
    }

    // Reloads the product config if more than 10 seconds have passed since it was last loaded
    boolean updateProductConfig() {
        int seconds;

        Date now = new Date();
        // Elapsed time is truncated to whole seconds, so a reload needs at least 11000 ms since
        // the last one; 10999 ms still gives 10.
        seconds = (int) ((now.getTime() - lastTimeUpdatedProductConfig.getTime()) / 1000.0);
        if (seconds > 10) {
            lastTimeUpdatedProductConfig = new Date();
            MapProductParser parser = new MapProductParser();
            // Only the table is replaced; the stored overlay and severe indices are not remapped
            // and are applied to the new table by the next selectProduct.
            displayProductsTable = parser.getProductConfig(context);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Redraws the recorded selection, for example after the table was reloaded, and passes cache
     * as false so no pan is forced.
     */
    void updateSelectedProduct(MapboxController controller, boolean waitForRealTile) {
        if (displayedOverlay == -1)
            return;

        selectProduct(controller, displayedOverlay, displayedSevere, transparencyBias, resolutionBias, false, waitForRealTile);
    }
}
