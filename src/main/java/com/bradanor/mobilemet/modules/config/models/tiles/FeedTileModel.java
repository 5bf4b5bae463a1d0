package com.bradanor.mobilemet.modules.config.models.tiles;

import android.graphics.Bitmap;

import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;

/**
 * A tile that shows a feed's newest item image. page_index is the categories page that lists the
 * feed (set by HomePageModel.linkCategories), or -1 to open the feed's articles.
 */
public class FeedTileModel extends TileModel {
    public final FeedConfigModel feed;
    public final String placeholder_icon;
    public Bitmap bitmap;
    public int page_index = -1;

    public FeedTileModel(FeedConfigModel feed, String label, String placeholder_icon, TileSize size) {
        super(Type.STD_FEED_TILE, label, size);
        this.feed = feed;
        this.placeholder_icon = placeholder_icon;
    }
}
