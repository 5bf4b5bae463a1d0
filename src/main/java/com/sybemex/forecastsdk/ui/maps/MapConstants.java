/*
 * Holds two fragment argument key strings, each equal to its own constant name.
 */
package com.sybemex.forecastsdk.ui.maps;

public class MapConstants {

    public static final String FRAG_ARG_MAPBOXMAP_SHOW_MENU_ITEMS = "FRAG_ARG_MAPBOXMAP_SHOW_MENU_ITEMS";
    public static final String FRAG_ARG_MAPBOXMAP_DISABLE_MAP_INTERACTION = "FRAG_ARG_MAPBOXMAP_DISABLE_MAP_INTERACTION";
}
