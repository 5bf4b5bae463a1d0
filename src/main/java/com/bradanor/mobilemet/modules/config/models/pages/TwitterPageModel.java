/*
 * Lets the caller choose the page type, so one model serves both the STD_TWITTER and STD_MAP pages
 * that may carry a timeline.
 */
package com.bradanor.mobilemet.modules.config.models.pages;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;
import com.sybemex.forecastsdk.models.BSAdInfo;

import java.util.List;

/**
 * A page with an optional Twitter timeline (STD_TWITTER, STD_MAP).
 */
public class TwitterPageModel extends PageModel {
    /**
     * When set, its formatContent builds the widget HTML that the page's web view loads.
     */
    public final TwitterConfigModel twitter;

    public TwitterPageModel(TabController.TabType type, TwitterConfigModel twitter, String menu_title, String title, String icon, List<BSAdInfo> ads) {
        super(type, menu_title, title, icon, ads);
        this.twitter = twitter;
    }
}
