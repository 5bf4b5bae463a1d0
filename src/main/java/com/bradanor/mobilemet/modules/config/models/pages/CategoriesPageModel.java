package com.bradanor.mobilemet.modules.config.models.pages;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.sybemex.forecastsdk.models.BSAdInfo;

import java.util.List;

/**
 * A page of news feeds shown as tabs, one per feed (STD_RSS).
 */
public class CategoriesPageModel extends PageModel {
    public final List<CategoriesFeedModel> feed_list;

    public CategoriesPageModel(String menu_title, String title, String icon, List<BSAdInfo> ads, List<CategoriesFeedModel> feeds) {
        super(TabController.TabType.STD_RSS, menu_title, title, icon, ads);
        this.feed_list = feeds;
    }

    /**
     * @param feedID A FeedProvider feed id.
     * @return The feed of this page stored under that id, or null.
     */
    public CategoriesFeedModel getFeed(long feedID) {
        for (CategoriesFeedModel model : feed_list) {
            if (model.feed != null && model.feed._id == feedID) {
                return model;
            }
        }
        return null;
    }
}
