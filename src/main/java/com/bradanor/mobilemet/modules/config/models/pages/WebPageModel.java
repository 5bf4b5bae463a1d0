/*
 * Carries one configured web page, and the caller picks the type, either STD_WWW_FORM or
 * STD_WWW_URL.
 */
package com.bradanor.mobilemet.modules.config.models.pages;

import android.os.Bundle;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.WebConfigModel;
import com.sybemex.forecastsdk.models.BSAdInfo;

import java.util.List;

/**
 * A page that shows a web page (STD_WWW_FORM, STD_WWW_URL).
 */
public class WebPageModel extends PageModel {
    public final WebConfigModel www;

    public WebPageModel(TabController.TabType type, WebConfigModel www, String menu_title, String title, String icon, List<BSAdInfo> ads) {
        super(type, menu_title, title, icon, ads);
        this.www = www;
    }

    /**
     * Replaces PageModel's empty getBundle so the page's view receives the address under the key
     * "url". www must not be null here, or reading its url throws.
     */
    @Override
    public void getBundle(Bundle args) {
        args.putString("url", www.url);
    }
}
