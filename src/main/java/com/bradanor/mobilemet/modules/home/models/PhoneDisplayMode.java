/*
 * The phone form of the main screen: every page is a fragment in the main frame, reached through
 * the sliding sidebar (the action bar's home button opens it); linked web pages open as pages too.
 */
package com.bradanor.mobilemet.modules.home.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.dialogs.SubmitContentPopup;
import com.bradanor.mobilemet.fragments.AlertInboxFragment;
import com.bradanor.mobilemet.fragments.ForecastViewFragment;
import com.bradanor.mobilemet.fragments.MapboxViewFragment;
import com.bradanor.mobilemet.fragments.MediaView;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.modules.home.fragments.TiledHomeFragment;
import com.bradanor.mobilemet.modules.home.interfaces.DisplayMode;
import com.bradanor.mobilemet.modules.home.interfaces.TabIntentFactory;
import com.bradanor.mobilemet.views.RSSArticleView;
import com.bradanor.mobilemet.views.rss.TabletCategories;
import com.bradanor.mobilemet.views.twitter.TabletTwitterView;
import com.bradanor.mobilemet.views.web.WebPageView;

/**
 * Answers each DisplayMode call with a fixed mapping; TabletDisplayMode inherits all of it except
 * showWebPage.
 */
public class PhoneDisplayMode implements DisplayMode {
    @Override
    public void init(MobileMetActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        // Skipped when the activity has no support action bar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public Class<? extends Fragment> getDisplayClass(TabController.TabType type, Context context) {
        // Types not listed here, e.g. STD_UGC and STD_EXTWEB, return null and are opened through
        // getIntentFactory instead; a type in neither switch has no view.
        switch (type) {
            case STD_ALERTS:
                return AlertInboxFragment.class;
            case STD_FORECAST:
                return ForecastViewFragment.class;
            case STD_MAP:
                return MapboxViewFragment.class;
            case STD_MEDIA:
                return MediaView.class;
            case STD_RSS:
                return TabletCategories.class;
            case STD_RSS_ARTICLE:
                return RSSArticleView.class;
            case STD_TILES:
                return TiledHomeFragment.class;
            case STD_TWITTER:
                return TabletTwitterView.class;
            case STD_WEB:
            // Plain web pages, in-app forms and URL pages all share WebPageView.
            case STD_WWW_FORM:
            case STD_WWW_URL:
                return WebPageView.class;
            default:
                return null;
        }
    }

    @Override
    public TabIntentFactory getIntentFactory(TabController.TabType type) {
        switch (type) {
            case STD_UGC:
                // The popup is opened without the page's args.
                return (args, context) -> new Intent(context, SubmitContentPopup.class);
            case STD_EXTWEB:
                // Hands the page's "url" argument to whichever app handles ACTION_VIEW for it.
                return (args, context) -> new Intent(Intent.ACTION_VIEW, Uri.parse(args.getString("url")));
            default:
                return null;
        }
    }

    @Override
    public int getMenuID() {
        return R.menu.app_options;
    }

    @Override
    public NavItemAdapter<?> initNavItemAdapter(MobileMetActivity activity) {
        // Builds the sidebar from the application's loaded config, so the config must be loaded
        // before the main screen calls this.
        return new NavItemAdapter<>(activity, SybeMexApplication.getInstance().config.pages);
    }

    @Override
    public void showWebPage(MobileMetActivity activity, String title, String url, boolean external) {
        // External links leave the app through ACTION_VIEW and never enter the main screen's back
        // stack.
        if (external) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return;
        }
        Bundle args = new Bundle();
        args.putString("url", url);
        // Any url containing ".pdf" anywhere, including in its query, opens as a PDF page; e.g.
        // ".../report.pdf?v=2" does, while ".../page" opens as a web page.
        if (url.contains(".pdf")) {
            activity.showPDFPage(args, title);
        } else {
            activity.showWebPage(args, title);
        }
    }
}
