package com.bradanor.mobilemet.modules.config.models.pages;

import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;

/**
 * One feed of a categories page: the feed, its label (category), its tab icon and the image shown
 * for items without one.
 */
public class CategoriesFeedModel {
    public final FeedConfigModel feed;
    public final String category;
    public final String icon;
    public final String placeholder_icon;

    public CategoriesFeedModel(FeedConfigModel feed, String category, String icon, String placeholder_icon) {
        this.feed = feed;
        this.category = category;
        this.icon = icon;
        this.placeholder_icon = placeholder_icon;
    }
}
