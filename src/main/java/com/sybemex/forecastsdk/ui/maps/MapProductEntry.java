package com.sybemex.forecastsdk.ui.maps;

import android.util.SparseArray;

import androidx.annotation.NonNull;

public class MapProductEntry {
    //a unique numerical ID for the product
    public final int id;
    //the name to display
    public final String displayName;
    //an identifier for the type of overlay (can be same across different versions of the overlay)
    public final String code;
    //a string describing the parameter config
    public final String config;
    //the legend (if applicable)
    public final String legend;
    //the default transparency, 0 - 100, higher means more transparent
    public final int transparency;
    //the delta in seconds between images if the product is animated
    public final int deltaSeconds;
    //number of past frames for the product (if applicable)
    public final int pastFrames;
    //number of future frames for the product (if applicable)
    public final int futureFrames;
    //the location to pan to when switching to the overlay
    public final double panLat, panLon;
    //the zoom level to pan to when switching to the overlay
    public final int zoomLevel;
    //if this overlay should be the default
    public final boolean defaultProduct;
    //if the product can be lapse synced
    public final boolean lapseSync;
    //if the product can display alert polygons
    public final boolean showPolygons;
    //the type of product
    public final ProductType productType;
    public final SparseArray<MapOverlayVariant> variants;
    
    
    public enum ProductType {OVERLAY, SEVERE}
    
    public MapProductEntry(int id,
                           String displayName,
                           String code,
                           String config,
                           String legend,
                           int transparency,
                           int deltaSeconds,
                           int pastFrames,
                           int futureFrames,
                           double panLat,
                           double panLon,
                           int zoomLevel,
                           boolean defaultProduct,
                           ProductType productType,
                           boolean lapseSync,
                           boolean showPolygons,
                           SparseArray<MapOverlayVariant> variants
    ) {
        
        this.id = id;
        this.displayName = displayName;
        this.code = code;
        this.config = config;
        this.legend = legend;
        this.transparency = transparency;
        this.deltaSeconds = deltaSeconds;
        this.pastFrames = pastFrames;
        this.futureFrames = futureFrames;
        this.panLat = panLat;
        this.panLon = panLon;
        this.zoomLevel = zoomLevel;
        this.defaultProduct = defaultProduct;
        this.lapseSync = lapseSync;
        this.showPolygons = showPolygons;
        this.productType = productType;
        this.variants = variants;
    }
    
    
    @Override
    @NonNull
    public String toString() {
        return displayName;
    }
}
