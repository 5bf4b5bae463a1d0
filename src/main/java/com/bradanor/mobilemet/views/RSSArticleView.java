/*
 * Shows the newest item of one configured RSS feed in a web view and lets the user share its link.
 * Once the activity is created, loader 0 starts, and onCreateLoader queries the feed provider for
 * that feed's most recent row. onLoadFinished then stores the row's title and URL for sharing, and
 * either loads the URL directly or renders formatted HTML, depending on the feed's item_display
 * setting. onLoaderReset blanks the page and clears the share fields, so the share menu item does
 * nothing until a new row arrives.
 */
package com.bradanor.mobilemet.views;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.modules.config.models.pages.RSSArticlePageModel;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.bradanor.mobilemet.views.web.TabletWebView;
import com.sybemex.forecastsdk.utils.Logger;

public class RSSArticleView extends TabletWebView implements LoaderManager.LoaderCallbacks<Cursor>
{
    protected static final String TAG = "BaronWx:RSSArticleView";

    /**
     * Column order matters: onLoadFinished reads title, author, content and url by index 0 to 3.
     */
    private static final String[] projection = new String[]{"title", "author", "content", "url"};

    /**
     * Both share fields stay null until a row is delivered, and are cleared again on loader reset;
     * sharing requires both to be non-null.
     */
    private String shareUrl = null;
    private String shareTitle = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated( savedInstanceState );

        // Loader id 0 with no arguments; the query parameters come from the page model inside
        // onCreateLoader, not from args.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        RSSArticlePageModel model = (RSSArticlePageModel)SybeMexConfig.getPage(this);

        // Selects only rows for this page's feed id, newest first; appending LIMIT 1 to the sort
        // order caps the cursor at a single item.
        return new CursorLoader(getActivity(), FeedProvider.Items.CONTENT_URI, projection, "feed = ?", new String[]{String.valueOf(model.feed._id)}, "date DESC LIMIT 1");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        Logger.dLog(TAG,"onCreateOptionsMenu", getContext());
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.rss_article_view_options, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Picks the layout and a script name from the tablet_mode boolean resource, then hands
        // view creation to the base class.
        custom_layout = R.layout.tablet_articles_webview;
        if( !getResources().getBoolean(R.bool.tablet_mode) ) {
            javascript_src = "phone_article.js";
        } else {
            javascript_src = "tablet_article.js";
        }

        return super.onCreateView( inflater, container, savedInstanceState );
    }

    @Override
    public void onDestroyOptionsMenu()
    {
        Logger.dLog(TAG,"onDestroyOptionsMenu", getContext());
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // The web view may not exist yet when the loader resets, hence the null check before
        // blanking it.
        if( webview != null )
            webview.loadUrl("about:blank");

        this.shareUrl = null;
        this.shareTitle = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Logger.dLog(TAG,"onOptionsItemSelected()", getContext());
        switch (item.getItemId())
        {
            case R.id.shareArticle:
                // If no article has loaded yet, the share item is swallowed silently rather than
                // opening an empty chooser.
                if( this.shareUrl != null && this.shareTitle != null ) {
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.shareTitle);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, this.shareUrl);

                    startActivity(Intent.createChooser(sharingIntent, "Share Link"));
                }

                break;
        }

        // The superclass is consulted for every item, including after a share, so its result is
        // what gets returned.
        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // shareUrl is null here if the loader has not delivered a row yet, for example on the
        // first resume.
        Util.logPageView(getActivity().getApplicationContext(), this, shareUrl);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        RSSArticlePageModel model = (RSSArticlePageModel)SybeMexConfig.getPage(this);

        // An empty cursor means the feed has no items, so the else branch shows a blank page
        // instead.
        if( data.moveToFirst() ) {
            shareUrl = data.getString(3);
            shareTitle = data.getString(0);
            // A case-insensitive "link" display mode opens the article's own URL; any other value
            // renders the stored title, author and content locally.
            if( model.feed.item_display.equalsIgnoreCase( "link" )) {
                webview.loadUrl( data.getString(3) );
            } else {
                // A null base URL and null history URL are passed, so the HTML from
                // Util.formatArticle is loaded as standalone UTF-8 text.
                webview.loadDataWithBaseURL(null, Util.formatArticle(data.getString(0), data.getString(1), data.getString(2)), "text/html", "utf-8",null );
            }
        } else {
            webview.loadUrl( "about:blank" );
        }
    }
}
