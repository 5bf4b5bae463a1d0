package com.bradanor.mobilemet.modules.config.models.tiles;

/**
 * A tile of the tiled home page.
 */
public interface HomeTile {
    /**
     * Tile types. The STD_* names are the "type" values of the UI config (upper-cased, '-' as
     * '_'); the others name the view that shows a tile (see TiledHomeFragment.createView), and
     * getType() answers with those.
     */
    enum Type {
        ALERTS,
        DATA_FEED,
        DATA_MEDIA,
        DATA_TWITTER,
        FEED,
        HTML,
        HTML_EXTERNAL,
        IMAGERY,
        MASTER_WEATHER_CONDITION,
        STD_AD,
        STD_ADS,
        STD_ALERTS,
        STD_FEED_TILE,
        STD_FORECAST_TILES,
        STD_MAP,
        STD_MEDIA,
        STD_MICRO_BLOG,
        STD_RSS_ARTICLE,
        STD_TWITTER,
        STD_WWW_FORM,
        STD_WWW_URL
    }

    /**
     * A quarter, half or the full width of a row.
     */
    enum TileSize {
        QUARTER,
        HALF,
        FULL
    }

    /**
     * @return The type of view that shows this tile.
     */
    Type getType();

    TileSize getSize();
}
