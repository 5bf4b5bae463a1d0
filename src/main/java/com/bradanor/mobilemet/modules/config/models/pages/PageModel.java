package com.bradanor.mobilemet.modules.config.models.pages;

import android.os.Bundle;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.home.interfaces.NavTab;
import com.sybemex.forecastsdk.models.BSAdInfo;

import java.util.List;

/**
 * One page of the UI config, shown as an entry of the navigation. Its index in
 * SybeMexConfig.pages is the "page_id" its view is given.
 */
public class PageModel implements NavTab {
    public final TabController.TabType type;
    public final String menu_title;
    public final String title;
    public final String icon;
    public final List<BSAdInfo> ad_list;

    public PageModel(TabController.TabType type, String menu_title, String title, String icon, List<BSAdInfo> ads) {
        this.type = type;
        this.menu_title = menu_title;
        this.title = title;
        this.icon = icon;
        this.ad_list = ads;
    }

    @Override
    public TabController.TabType getType() {
        return type;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void getBundle(Bundle args) {
    }
}
