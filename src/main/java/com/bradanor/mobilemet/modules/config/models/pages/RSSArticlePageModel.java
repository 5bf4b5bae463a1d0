/*
 * Ties one configured feed to a page whose type is fixed to STD_RSS_ARTICLE, so a TabController
 * request for that type selects the first such page.
 */
package com.bradanor.mobilemet.modules.config.models.pages;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;
import com.sybemex.forecastsdk.models.BSAdInfo;

import java.util.List;

/**
 * The page that shows the newest article of one feed (STD_RSS_ARTICLE).
 */
public class RSSArticlePageModel extends PageModel {
    /**
     * Its _id is the FeedProvider key for the feed's items, and stays 0 until the feed is stored.
     */
    public final FeedConfigModel feed;

    public RSSArticlePageModel(FeedConfigModel feed, String menu_title, String title, String icon, List<BSAdInfo> ads) {
        super(TabController.TabType.STD_RSS_ARTICLE, menu_title, title, icon, ads);
        this.feed = feed;
    }
}
