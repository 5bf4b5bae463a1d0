/*
 * Holds the fragment-argument keys that turn off map interaction and turn on menu items.
 */
package com.bradanor.velocityweather.Mapbox;

public class MapConstants {

    public static final String FRAG_ARG_MAPBOXMAP_DISABLE_MAP_INTERACTION =
            "FRAG_ARG_MAPBOXMAP_DISABLE_MAP_INTERACTION";
    public static final String FRAG_ARG_MAPBOXMAP_SHOW_MENU_ITEMS =
            "FRAG_ARG_MAPBOXMAP_SHOW_MENU_ITEMS";
}
