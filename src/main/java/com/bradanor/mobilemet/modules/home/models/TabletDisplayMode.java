/*
 * The tablet form of the main screen: as the phone's, but linked web pages open in a dialog over
 * the current page.
 */
package com.bradanor.mobilemet.modules.home.models;

import android.os.Bundle;

import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.views.web.TabletWebView;

public class TabletDisplayMode extends PhoneDisplayMode {
    @Override
    public void showWebPage(MobileMetActivity activity, String title, String url, boolean external) {
        if (external || url.contains(".pdf")) {
            super.showWebPage(activity, title, url, external);
            return;
        }
        TabletWebView page = new TabletWebView();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        page.setArguments(args);
        page.show(activity.getSupportFragmentManager(), "web_page_popup");
    }
}
