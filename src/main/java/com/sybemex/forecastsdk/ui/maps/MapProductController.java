/*
 * Turns the user's choice of map products into layers on a WeatherMap. The constructor loads a
 * product table through MapProductParser. selectProduct then resolves one primary overlay index
 * and any secondary ("severe") indices against that table, and draws the overlay as an animated
 * tile layer. setOtherProduct adds the secondary entries, either as dedicated layer types keyed by
 * the code constants at the bottom or as static tile layers. The chosen indices and transparency
 * are kept in fields. This lets updateProductConfig reload the table at most once every ten
 * seconds, and lets updateSelectedProduct redraw the same selection afterwards.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.Earthquakes.EarthquakesLayer;
import com.bradanor.velocityweather.Map.Layers.Earthquakes.EarthquakesLayerOptions;
import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesLayer;
import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesLayerOptions;
import com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons.AlertPolygonsLayer;
import com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons.AlertPolygonsLayerOptions;
import com.bradanor.velocityweather.Map.Layers.NWSWatchesWarnings.WatchesWarningsLayer;
import com.bradanor.velocityweather.Map.Layers.NWSWatchesWarnings.WatchesWarningsLayerOptions;
import com.bradanor.velocityweather.Map.Layers.Sensors.Basic.BasicSensorsLayer;
import com.bradanor.velocityweather.Map.Layers.Sensors.Basic.BasicSensorsLayerOptions;
import com.bradanor.velocityweather.Map.Layers.SpaghettiPlots.SpaghettiPlotLayer;
import com.bradanor.velocityweather.Map.Layers.SpaghettiPlots.SpaghettiPlotLayerOptions;
import com.bradanor.velocityweather.Map.Layers.StormVectors.Baron.BaronStormVectorsLayer;
import com.bradanor.velocityweather.Map.Layers.StormVectors.Baron.BaronStormVectorsLayerOptions;
import com.bradanor.velocityweather.Map.Layers.StormVectors.NWS.NWSStormVectorsLayer;
import com.bradanor.velocityweather.Map.Layers.StormVectors.NWS.NWSStormVectorsLayerOptions;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.Map.Layers.TropicalCyclones.TropicalCycloneLayer;
import com.bradanor.velocityweather.Map.Layers.TropicalCyclones.TropicalCycloneLayerOptions;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.UI.StormVectors.StormVectorInfoLayout;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.sybemex.forecastsdk.R;

import java.util.Date;
import java.util.HashMap;

/**
 * Holds the current selection as indices into displayProductsTable rather than as entries, so a
 * reloaded table is read through the same indices.
 */
public class MapProductController {
    
    /**
     * Used to parse the product config, read the earthquake filter string and build storm-vector
     * dialogs.
     */
    private final Context context;
    /**
     * Time of the last table load, which throttles updateProductConfig.
     */
    private Date lastTimeUpdatedProductConfig;
    
    // the current overlays to be displayed on the map
    protected ProductEntryTable displayProductsTable;
    /**
     * Index of the primary overlay in the table; -1 means nothing has been selected yet, and
     * updateSelectedProduct skips redrawing while it stays -1.
     */
    protected int displayedOverlay = -1;
    /**
     * Indices of the secondary products drawn on top of the overlay; selectProduct may set this to
     * null.
     */
    protected int[] displayedSevere = new int [0];
    
    // keep tab on the controller product name
    protected String selectedProductName;
    
    // resolution and transparency settings reused when reselecting the product
    public int resolutionBias = 50;
    /**
     * selectProduct overwrites this with the transparency it actually applied, so a -1 request is
     * stored as the product's default value.
     */
    public int transparencyBias = 50;
    
    public MapProductController (Context context) {
        this.context = context;
    
        // reset the selected overlays
        displayedOverlay = -1;
        displayedSevere = new int [0];
    
        // The table is loaded once here and the timestamp recorded, so the first
        // updateProductConfig call within ten seconds does not reload it.
        MapProductParser mapParse = new MapProductParser();
        lastTimeUpdatedProductConfig = new Date();
        displayProductsTable = mapParse.getProductConfig(context);
    }
    
    /**
     * Packs both option lists and the current selection for the layer picker, using the keys
     * "overlays", "selectedOverlay", "severe" and "selectedSevereArray".
     */
    public Bundle buildBundleForMapLayersActivity () {
        Bundle bundle = new Bundle();
        bundle.putParcelableArray("overlays", displayProductsTable.getOverlayOptions());
        bundle.putInt("selectedOverlay", displayedOverlay);
        bundle.putParcelableArray("severe", displayProductsTable.getSevereOptions());
        bundle.putIntArray("selectedSevereArray", displayedSevere);
        return bundle;
    }
    
    // gets the current selected product
    MapProductEntry getDisplayedProduct () {
        return displayProductsTable.get(displayedOverlay);
    }
    
    public int getPrimaryProductIDForName(String productName) {
        return displayProductsTable.findOverlay(productName);
    }
    
    public String getProductCodeForID(int productID) {
        return displayProductsTable.getProductCode(productID);
    }
    
    public String getProductNameForID(int productID) {
        return displayProductsTable.getProductName(productID);
    }
    
    public int getSecondaryProductIDForName(String productName) {
        return displayProductsTable.findSevere(productName);
    }
    
    /**
     * Redraws the map for the given overlay index and secondary indices. A transparency of -1
     * takes the product's default. panToLocation forces a pan even when the overlay is unchanged.
     * Nothing is done if the map is not available.
     */
    void selectProduct(MapController mapController, int overlay, int[] severe, int transparency, int resolutionBias, boolean panToLocation, boolean forceSparseProducts) {
    
        if(!mapController.isMapAvailable()) return;
    
        WeatherMap map = mapController.getMap();
    
        // Clears every tile layer, including the static secondary tile layers added by
        // setOtherProduct, before the new overlay is added; setOtherProduct does not remove tile
        // layers itself, so this is the step that keeps them from stacking.
        map.removeLayersByType(TileProductLayer.class);
    
    
        MapProductEntry displayedProduct = displayProductsTable.get(overlay);
        // A null severe array becomes an empty array, so setOtherProduct still runs and clears the
        // old secondary layers.
        MapProductEntry[] displayedSevereProducts = severe != null ? new MapProductEntry[severe.length] : new MapProductEntry[0];
        if(severe != null) {
            for (int i = 0; i < severe.length; i++) {
                displayedSevereProducts[i] = displayProductsTable.get(severe[i]);
            }
        }
        // This return comes after the tile layers were removed, so an unknown overlay index leaves
        // the map without an overlay and keeps the previous selection fields.
        if (displayedProduct == null) return;
    
    
        if (transparency == -1) transparency = displayedProduct.transparency;
        // Transparency is a 0–100 percentage where higher is more transparent; 30 becomes an
        // opacity of 0.7.
        float transpDecimal = 1.0f - (transparency / 100.0f);
    
        // Frame spacing in minutes: deltaSeconds 300 gives 5.0, and a non-positive delta falls
        // back to 5.
        float res = (displayedProduct.deltaSeconds > 0) ? (displayedProduct.deltaSeconds / 60.0f) : 5f;
    
        // check to see if the product has available future frames
        if (displayedProduct.futureFrames > 0) {
            
            // Forecast products limit the layer's age by the future frame count.
            map.addLayer(TileProductLayer.class, new TileProductLayerOptions(displayedProduct.code,
                    displayedProduct.config,
                    res)
                    .opacity(transpDecimal)
                    .zIndex(0.8f)
                    .maxAge(displayedProduct.futureFrames)
            );
            
        }
        else if (displayedProduct.pastFrames > 0) {
            // Converts the past frames into an age in hours. For example, 12 frames at 5 minutes
            // is 60 minutes, so 1 hour, and 24 frames is 2 hours. 4 frames gives 20/60, which
            // rounds to 0, and the next line raises it to 1.
            int mapAgeHours = Math.round((displayedProduct.pastFrames * res) / 60.0f);
            if (mapAgeHours < 1) mapAgeHours = 1;
        
            map.addLayer(TileProductLayer.class, new TileProductLayerOptions(displayedProduct.code,
                    displayedProduct.config,
                    res)
                    .opacity(transpDecimal)
                    .zIndex(0.8f)
                    .maxAge(mapAgeHours)
                    .instancesLimit(displayedProduct.pastFrames)
            );
            
        }
        else {
        
        
            // Products with no past or future frames get a one-hour age and a limit of 100
            // instances.
            map.addLayer(TileProductLayer.class, new TileProductLayerOptions(displayedProduct.code,
                    displayedProduct.config,
                    res)
                    .opacity(transpDecimal)
                    .zIndex(0.8f)
                    .maxAge(1)
                    .instancesLimit(100)
            );
            
        }
    
        // Runs after the overlay is added; it removes only the dedicated secondary layer types, so
        // the new overlay tile layer survives.
        setOtherProduct(map, displayedSevereProducts, forceSparseProducts);
        // Pans only when asked to or when the overlay index changes, and only if the entry's pan
        // coordinates are not the -1000 sentinel.
        if ((panToLocation || overlay != displayedOverlay) && (displayedProduct.panLat != -1000 && displayedProduct.panLon != -1000)) {
            mapController.panToLocation(displayedProduct.panLat, displayedProduct.panLon, displayedProduct.zoomLevel);
        }
    
        selectedProductName = displayedProduct.displayName;
        HashMap<String, Object> productNameInfo = new HashMap<>();
        productNameInfo.put("displayName", displayedProduct.displayName);
       
        // update the selected overlay
        this.displayedOverlay = overlay;
        // The fields are updated last, so the comparison with displayedOverlay above still sees
        // the previous selection.
        this.displayedSevere = severe;
        this.transparencyBias = transparency;
    }
    
    /**
     * Reloads the product table and returns true only if more than ten whole seconds have passed.
     * The elapsed time is truncated to an int, so 10.9 seconds counts as 10 and does not reload.
     * Stored indices are kept and then read from the new table.
     */
    boolean updateProductConfig() {
        Date now = new Date();
        double secondsSinceLastCheck = ((now.getTime() - lastTimeUpdatedProductConfig.getTime()) / 1000d);
        int secondsSinceLastUpdate = (int)secondsSinceLastCheck;
        if (secondsSinceLastUpdate > 10) {
            lastTimeUpdatedProductConfig = new Date();
            MapProductParser mapParse = new MapProductParser();
            displayProductsTable = mapParse.getProductConfig(context);
            
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Re-applies the stored selection and transparency without forcing a pan; since the overlay
     * index is unchanged, no pan happens.
     */
    void updateSelectedProduct(MapController mapController, boolean reloadSevere) {
        if(displayedOverlay != -1) {
            selectProduct(mapController, displayedOverlay, displayedSevere, transparencyBias, resolutionBias, false, reloadSevere);
        }
    
    }
    
    
    private <T extends Layer> T addLayer(WeatherMap map, Class<T> layer, LayerOptions options) {
        return map.addLayer(layer, options);
    
    }
    
    
    private <T extends Layer> void removeLayersByType(WeatherMap map, Class<T> layer) {
        map.removeLayersByType(layer);
    }
    
    /**
     * Removes all nine dedicated layer types whether or not they are present, which includes the
     * alert polygon layer that WATCHES_AND_WARNINGS adds.
     */
    private void removeOtherProducts(WeatherMap map) {
        removeOtherProduct(map, LIGHTNING_STRIKES);
        removeOtherProduct(map, POLYGON_ALERTS);
        removeOtherProduct(map, WATCHES_AND_WARNINGS);
        removeOtherProduct(map, BARON_STORM_VECTORS);
        removeOtherProduct(map, BASIC_SENSORS);
        removeOtherProduct(map, NHC_TRACK);
        removeOtherProduct(map, SPAGHETTI_PLOTS);
        removeOtherProduct(map, NWS_STORM_VECTORS);
        removeOtherProduct(map, EARTHQUAKES);
    }
    
    /**
     * Maps a code constant to its layer class. Codes with no dedicated layer fall to the default
     * branch and remove nothing.
     */
    private void removeOtherProduct(WeatherMap map, @NonNull String product){
        // The null check runs before the switch, because switching on a null String throws a
        // NullPointerException.
        Preconditions.checkNotNull(product, "product cannot be null");
        switch(product){
            case BASIC_SENSORS:
                removeLayersByType(map, BasicSensorsLayer.class);
                break;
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
            default:
                break;
            
        }
    }
    
    /**
     * Rebuilds the secondary layers from scratch, so repeated calls do not add duplicates. Null
     * entries are skipped.
     */
    private void setOtherProduct(WeatherMap map, MapProductEntry[] overlayArray, boolean forceSparse) {
        removeOtherProducts(map);
    
        if (overlayArray == null) return;
    
        for(MapProductEntry entry : overlayArray) {
            if(entry == null) continue;
        
            switch (entry.code){
                case BASIC_SENSORS:
                    BasicSensorsLayer basicSensorsLayer = addLayer(map, BasicSensorsLayer.class, new BasicSensorsLayerOptions());
                    basicSensorsLayer.setUseInfoWindow(true);
                    break;
                // Advanced sensors add no layer.
                case ADVANCED_SENSORS:
                    break;
                case SPAGHETTI_PLOTS:
                    SpaghettiPlotLayer spaghettiPlotsLayer = addLayer(map, SpaghettiPlotLayer.class, new SpaghettiPlotLayerOptions());
                    break;
                case NHC_TRACK:
                    TropicalCycloneLayer tropicalCycloneLayer = addLayer(map, TropicalCycloneLayer.class,new TropicalCycloneLayerOptions());
                    tropicalCycloneLayer.setUseInfoWindow(true);
                    break;
                case LIGHTNING_STRIKES:
                    LightningStrikesLayer lightningStrikesLayer = addLayer(map, LightningStrikesLayer.class, new LightningStrikesLayerOptions());
                    break;
                case WATCHES_AND_WARNINGS:
                    // This one code adds two layers, alert polygons and watches/warnings.
                    // POLYGON_ALERTS has no case here, so an entry with that code falls to the
                    // default tile branch.
                    AlertPolygonsLayer polygonsLayer = addLayer(map, AlertPolygonsLayer.class, new AlertPolygonsLayerOptions());
                    WatchesWarningsLayer watchesWarningsLayer = addLayer(map, WatchesWarningsLayer.class, new WatchesWarningsLayerOptions());
                    break;
                case BARON_STORM_VECTORS:
                    addBaronStormVectors(map);
                    break;
                case NWS_STORM_VECTORS:
                    addNWSStormVectors(map);
                    break;
                case EARTHQUAKES:
                    // An empty filter string keeps a minimum magnitude of 3.0. Any other value
                    // must parse as a float, or Float.parseFloat throws NumberFormatException.
                    String earthquakeFilterSetting = context.getString(R.string.EarthquakeFilter);
                    float value = 3.f;
                    if(!earthquakeFilterSetting.isEmpty()){
                        value = Float.parseFloat(earthquakeFilterSetting);
                    }
                    EarthquakesLayer earthquakesLayer = addLayer(map, EarthquakesLayer.class, new EarthquakesLayerOptions());
                    earthquakesLayer.setMaxAge(36);
                    earthquakesLayer.setMinMagnintude(value);
                    earthquakesLayer.setUseInfoWindow(true);
                    break;
                // Codes with no case here, including BUOYS, HURRICANE_HUNTER and POLYGON_ALERTS,
                // become non-animated tile layers. They sit at z-index 0.1, beneath the overlay at
                // 0.8, and are cleared by selectProduct rather than by removeOtherProducts.
                default:
                    // any other code is added as a static tile product
                    TileProductLayer tileProductLayer = addLayer(map, TileProductLayer.class, new TileProductLayerOptions(
                            entry.code,
                            entry.config,
                            1)
                            .animated(false)
                            .zIndex(.1f)
                    );
                    break;
            
            }
        }
    
    
    }
    
    /**
     * Enables info windows and opens the detail dialog when a storm vector's info window is
     * clicked; addNWSStormVectors below does the same for the NWS layer.
     */
    private void addBaronStormVectors(WeatherMap map) {
        BaronStormVectorsLayer baronStormVectorsLayer = addLayer(map,
                BaronStormVectorsLayer.class,
                new BaronStormVectorsLayerOptions()
        );
        baronStormVectorsLayer.setUseInfoWindow(true);
        baronStormVectorsLayer.setOnStormVectorInfowWindowClickListener(stormVector -> showStandardInfo(stormVector));
    }
    
    private void addNWSStormVectors(WeatherMap map) {
        NWSStormVectorsLayer nwsStormVectorsLayer = addLayer(map,
                NWSStormVectorsLayer.class,
                new NWSStormVectorsLayerOptions()
        );
        nwsStormVectorsLayer.setUseInfoWindow(true);
        nwsStormVectorsLayer.setOnStormVectorInfowWindowClickListener(stormVector -> showStandardInfo(stormVector));
    }
    
    /**
     * These strings are compared against MapProductEntry.code in the two switches above.
     */
    public static final String BUOYS = "buoys";
    
    public static final String BARON_STORM_VECTORS = "baron_storm_vectors";
    
    public static final String NWS_STORM_VECTORS = "nws_storm_vectors";
    
    public static final String NHC_TRACK = "tropical_cyclones";
    
    public static final String SPAGHETTI_PLOTS = "spaghetti_plots";
    
    public static final String LIGHTNING_STRIKES = "lightning_strikes";
    
    public static final String POLYGON_ALERTS = "alert-poly";
    
    public static final String WATCHES_AND_WARNINGS = "alert-all";
    
    public static final String BASIC_SENSORS = "sensor_basic";
    
    public static final String ADVANCED_SENSORS = "sensor_advanced";
    
    public static final String EARTHQUAKES = "earthquakes";
    
    public static final String HURRICANE_HUNTER = "hurricane_hunter";
    
    /**
     * Shows the storm vector in a full-screen light-themed dialog without a title bar. The context
     * must be able to host a window, such as an Activity.
     */
    private void showStandardInfo(StormVector stormVector) {
        StormVectorInfoLayout st = new StormVectorInfoLayout(context);
        st.setStormVector(stormVector);
        st.setTitle(stormVector.getTitle());
        
        Dialog dialog = new Dialog(context, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(st);
        
        dialog.setOnDismissListener(dialogInterface -> dialogInterface.dismiss());
        dialog.show();
    }
}
