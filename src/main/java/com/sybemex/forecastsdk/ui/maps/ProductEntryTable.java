/*
 * Holds a table of map products keyed by integer id, plus two lists of selectable overlay options,
 * and turns user-facing titles into ids. findOverlay and findSevere match text against the option
 * labels without regard to case, and fall back to a default or -1 when nothing matches. The get,
 * getProductCode and getProductName methods read the sparse array; the code and name lookups
 * return "" for unknown ids. The no-argument constructor builds an empty table, so every lookup on
 * it takes its fallback path.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.util.SparseArray;

public class ProductEntryTable {
    private final int revision;
    private final SparseArray<MapProductEntry> products;
    private final MapLayerSelectionDialog.MapOverlayOption[] overlays;
    private final MapLayerSelectionDialog.MapOverlayOption[] severe;
    private final int defaultProduct;

    public ProductEntryTable(int revision, SparseArray<MapProductEntry> products, MapLayerSelectionDialog.MapOverlayOption[] overlays, MapLayerSelectionDialog.MapOverlayOption[] severe, int defaultProduct) {
        this.revision = revision;
        this.products = products;
        this.overlays = overlays;
        this.severe = severe;
        this.defaultProduct = defaultProduct;
    }

    /**
     * Scans the overlays in order and returns the first match. An unmatched title returns
     * defaultProduct rather than a sentinel, so a miss looks the same as a match on the default
     * id. A null title throws NullPointerException.
     */
    public int findOverlay(String title) {
        for (MapLayerSelectionDialog.MapOverlayOption overlay : overlays) {
            if (title.compareToIgnoreCase(overlay.text) == 0) return overlay.id;
        }
        return defaultProduct;
    }

    public int findSevere(String text) {
        for (MapLayerSelectionDialog.MapOverlayOption severe : severe) {
            if (text.compareToIgnoreCase(severe.text) == 0) return severe.id;
        }
        // "All Alerts" is tried as an alias for the option labelled "NWS Alerts", and only after
        // no direct match. -1 means neither was found.
        if (text.compareToIgnoreCase("All Alerts") == 0) {
            for (MapLayerSelectionDialog.MapOverlayOption severe : severe) {
                if ("NWS Alerts".compareToIgnoreCase(severe.text) == 0) return severe.id;
            }
        }
        return -1;
    }

    public MapProductEntry get(int product) {
        return products.get(product);
    }

    public int getDefaultProduct() {
        return defaultProduct;
    }

    public MapLayerSelectionDialog.MapOverlayOption[] getOverlayOptions() {
        return overlays;
    }

    public String getProductCode(int productId) {
        MapProductEntry entry = products.get(productId);
        // Unknown ids give "" instead of null, so callers can use the result directly.
        if (entry != null) {
            return entry.code;
        } else
            return "";
    }

    public String getProductName(int productId) {
        MapProductEntry entry = products.get(productId);
        if (entry != null) {
            return entry.displayName;
        } else
            return "";
    }

    public MapLayerSelectionDialog.MapOverlayOption[] getSevereOptions() {
        return severe;
    }

    /**
     * Empty table: findOverlay returns 0, findSevere returns -1, get returns null, and the code
     * and name lookups return "".
     */
    public ProductEntryTable() {
        this.revision = 0;
        this.products = new SparseArray<>();
        this.overlays = new MapLayerSelectionDialog.MapOverlayOption[0];
        this.severe = new MapLayerSelectionDialog.MapOverlayOption[0];
        this.defaultProduct = 0;
    }
}
