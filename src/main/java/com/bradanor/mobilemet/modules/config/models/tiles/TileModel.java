package com.bradanor.mobilemet.modules.config.models.tiles;

/**
 * A home page tile with the type it has in the UI config. Tiles of types the parser has no
 * model for are plain TileModels.
 */
public class TileModel implements HomeTile {
    protected final Type type;
    protected final TileSize size;
    protected final String label;

    public TileModel(Type type, TileSize size) {
        this(type, null, size);
    }

    public TileModel(Type type, String label, TileSize size) {
        this.type = type;
        this.label = label;
        this.size = size;
    }

    /**
     * Maps the config's tile type to the view type; a type that already names a view (or has
     * none, e.g. STD_MICRO_BLOG, shown by the default UGC view) is kept.
     */
    @Override
    public Type getType() {
        switch (type) {
            case STD_ALERTS: return Type.ALERTS;
            case STD_FEED_TILE: return Type.DATA_FEED;
            case STD_TWITTER: return Type.DATA_TWITTER;
            case STD_MAP: return Type.IMAGERY;
            case STD_WWW_FORM: return Type.HTML;
            case STD_WWW_URL: return Type.HTML_EXTERNAL;
            case STD_MEDIA: return Type.DATA_MEDIA;
            case STD_RSS_ARTICLE: return Type.FEED;
            case STD_AD: return Type.STD_ADS;
            case STD_FORECAST_TILES: return Type.MASTER_WEATHER_CONDITION;
            default: return type;
        }
    }

    @Override
    public TileSize getSize() {
        return size;
    }

    public String getLabel() {
        return label;
    }
}
