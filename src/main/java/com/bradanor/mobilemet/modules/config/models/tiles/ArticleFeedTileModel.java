/*
 * Binds a home tile to one feed with type STD_RSS_ARTICLE. It is not a FeedTileModel, so
 * HomePageModel.linkCategories skips it and gives it no page_index.
 */
package com.bradanor.mobilemet.modules.config.models.tiles;

import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;

/**
 * A tile that opens the articles of a feed (STD_RSS_ARTICLE).
 */
public class ArticleFeedTileModel extends TileModel {
    public final FeedConfigModel feed;
    /**
     * Image shown for articles that have none of their own.
     */
    public final String placeholder_icon;

    public ArticleFeedTileModel(FeedConfigModel feed, String label, String placeholder_icon, TileSize size) {
        super(Type.STD_RSS_ARTICLE, label, size);
        this.feed = feed;
        this.placeholder_icon = placeholder_icon;
    }
}
