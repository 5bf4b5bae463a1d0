package com.bradanor.mobilemet.modules.config.models;

/**
 * One RSS feed from the "rss" data of the UI config. _id is the feed's row in FeedProvider's feeds
 * table (0 until SybeMexConfig.initDatabase stores it).
 */
public class FeedConfigModel {
    public long _id = 0;
    public final String url;
    /** "description" shows an item's formatted text, "link" loads the item's URL. */
    public final String item_display;

    public FeedConfigModel(String url, String item_display) {
        this.url = url;
        this.item_display = item_display;
    }
}
