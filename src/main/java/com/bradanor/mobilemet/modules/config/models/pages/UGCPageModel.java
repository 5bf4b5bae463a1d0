package com.bradanor.mobilemet.modules.config.models.pages;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.sybemex.forecastsdk.models.BSAdInfo;

import java.util.List;

/**
 * The photo submission page (STD_MICRO_BLOG in the config). It is navigated to as STD_UGC, the
 * tab the UGC tile requests and the photo popup looks up; info is the popup's explanation text.
 */
public class UGCPageModel extends PageModel {
    public final String info;

    public UGCPageModel(String info, String menu_title, String title, String icon, List<BSAdInfo> ads) {
        super(TabController.TabType.STD_UGC, menu_title, title, icon, ads);
        this.info = info;
    }
}
