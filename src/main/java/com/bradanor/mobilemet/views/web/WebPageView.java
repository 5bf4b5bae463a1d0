/*
 * A web page fragment whose URL and title come from the app's page configuration instead of from
 * fragment arguments. It adds a share menu action that sends the current title and URL through a
 * chooser. On resume it reloads the configured page whenever the web view has no back history,
 * which keeps the user's place after they have followed links. refresh clears the history while
 * loading, so back navigation starts from the configured page.
 */
package com.bradanor.mobilemet.views.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.config.models.pages.WebPageModel;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.sybemex.forecastsdk.utils.Logger;

public class WebPageView extends TabletWebView implements Util.PageRefresh {
    protected final static String TAG = "BaronWx:WebPageView";
    /**
     * Both are set only by refresh; until then the share action does nothing.
     */
    private String pageUrl = null;
    private String pageTitle = null;

    public WebPageView() {
        super();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Logger.dLog(TAG, "onCreateOptionsMenu", getContext());
        super.onCreateOptionsMenu(menu, menuInflater);

        // The share menu is inflated after the parent's menu, so its items are added to the same
        // menu.
        menuInflater.inflate(R.menu.rss_article_view_options, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        return v;
    }

    @Override
    public void onDestroyOptionsMenu() {
        Logger.dLog(TAG, "onDestroyOptionsMenu", getContext());
        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.dLog(TAG, "onOptionsItemSelected()", getContext());

        // Shares only when both the URL and the title are known, and always returns the parent's
        // result, so the item is not reported as handled here.
        if (item.getItemId() == R.id.shareArticle) {
            if (pageUrl != null && pageTitle != null) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, pageTitle);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, pageUrl);

                startActivity(Intent.createChooser(sharingIntent, "Share Link"));
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only when the user has not gone deeper into the page, so coming back after
        // following links keeps their place.
        if (webview != null && !webview.canGoBack())
            refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void refresh() {
        if (webview != null) {
            // Requires the configured page for this fragment to be a WebPageModel; any other model
            // type fails the cast.
            WebPageModel model = (WebPageModel) SybeMexConfig.getPage(this);

            webview.loadUrl("about:blank");
            // The blank load comes first, so clearing the history leaves nothing to go back to.
            // After the configured URL loads, canGoBack is false until the user follows a link.
            webview.clearHistory();
            webview.loadUrl(model.www.url);

            // These record what refresh loaded, so sharing uses the configured URL and not the
            // page the user is viewing now.
            pageUrl = model.www.url;
            pageTitle = model.title;
        }
    }
}
