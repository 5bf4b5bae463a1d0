/*
 * Loads the items of one feed from the feed content provider through a cursor loader and binds
 * them into a grid with FeedCursorAdapter. The feed id, page id and title come from the arguments
 * that TabsAdapter.getItem supplies. The grid is found in onCreateView, and the adapter is
 * attached and the loader started in onActivityCreated. Both are dropped in onDestroyView, so the
 * loader callbacks check the adapter for null. Tapping an item logs an analytics event, then opens
 * PlayerActivity for streamable media types or TabletArticlesActivity for everything else.
 */
package com.bradanor.mobilemet.views.rss;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.activities.PlayerActivity;
import com.bradanor.mobilemet.activities.TabletArticlesActivity;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesFeedModel;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesPageModel;
import com.sybemex.forecastsdk.utils.Logger;

/**
 * Shows the items of a single category feed in a grid.
 */

public class TabletCategoriesView extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    protected static String TAG = "TabletCategoriesView";

    /**
     * Columns requested from the items table. Column 0 must stay _id: onItemClick reads the item
     * id by index 0, and CursorAdapter needs an _id column.
     */
    private static final String[] projection = {
            "_id",
            "title",
            "date",
            "url",
            "url_mimetype",
            "icon",
            "description"
    };

    protected GridView list = null;
    protected FeedCursorAdapter adapter = null;

    /**
     * Resolves the feed model from the page_id and feed arguments. A negative page id means no
     * page was given, so the first CategoriesPageModel in the config's page list is used.
     * Otherwise the page is looked up by id and cast, so a page id that is not a categories page
     * throws ClassCastException.
     */
    protected CategoriesFeedModel getFeed() {
        CategoriesFeedModel feed;
        int pageIdInt = getArguments().getInt("page_id");

        if (pageIdInt < 0) {
            // no page given, use the first categories page
            for (Object page : SybeMexApplication.getInstance().config.pages) {
                if (page instanceof CategoriesPageModel) {
                    feed = ((CategoriesPageModel) page).getFeed(getArguments().getLong("feed"));
                    return feed;
                }
            }
        }
        feed = ((CategoriesPageModel) SybeMexApplication.getInstance().config.getPage(pageIdInt)).getFeed(getArguments().getLong("feed"));
        return feed;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.dLog(TAG, String.format("onActivityCreated %s", (adapter==null?"ok":"oops")), getContext());
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with no cursor, and onLoadFinished swaps one in. The placeholder icon
        // comes from the feed model, and whether placeholders are shown comes from a resource
        // flag.
        adapter = new FeedCursorAdapter(getActivity(), null, getFeed().placeholder_icon, getResources().getBoolean(R.bool.category_placeholder_images));
        list.setAdapter(adapter);
        // Loader id 0 is used with no arguments, because onCreateLoader reads the feed id from the
        // fragment arguments. initLoader reuses an existing loader after a configuration change,
        // so results are redelivered rather than queried again.
        this.getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        // Selects only rows whose feed column equals this fragment's feed id. For example, feed 42
        // gives the selection "feed = ?" with the argument "42".
        return new CursorLoader(getActivity(), FeedProvider.Items.CONTENT_URI, projection, "feed = ?", new String[] { String.valueOf(getArguments().getLong("feed")) }, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tablet_categories_view, parent, false);
        Util.setupAd(this, v);
        list = v.findViewById(R.id.categoriesViewList);
        // This fragment is the click listener, so taps go to onItemClick.
        list.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        Logger.dLog(TAG, String.format("onDestroyView %s", getArguments().getLong("feed")), getContext());
        super.onDestroyView();

        // The views are gone after this point. With adapter null, the loader callbacks skip
        // swapping cursors until onActivityCreated builds a new adapter.
        adapter = null;
        list = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.dLog(TAG, String.format("Item %d %d was clicked", position, id), getContext());

        // With a CursorAdapter, the item at a position is the shared cursor moved to that row, so
        // the reads below come from the tapped item.
        Cursor item = (Cursor) parent.getItemAtPosition(position);

        String mime = item.getString(item.getColumnIndexOrThrow("url_mimetype"));
        Logger.dLog(TAG, String.format("mime: %s", mime), getContext());

        Bundle params = new Bundle();
        String title = getArguments().getString("title");

        String url = item.getString(item.getColumnIndexOrThrow("url"));
        String newsTitle = item.getString(item.getColumnIndexOrThrow("title"));


        if (url != null) {
            params.putString("url", url);
        }

        if (newsTitle != null) {
            params.putString("title", newsTitle);
        }

        // The event name is built from the page title with spaces turned into underscores, so
        // "Local News" logs "Local_News_Viewed". Without a title the generic RSS event is used.
        // The params carry the url and the item title only when they are non-null.
        if (title != null) {
            AnalyticsManager.getInstance().logEvent(title.replace(" ", "_") + "_Viewed", params);
        } else {
            AnalyticsManager.getInstance().logEvent("RSS_Article_Viewed", params);
        }

        // Video types, flv-application types and application/x-mpegurl playlists go to the player.
        // A null or any other mime type falls through to the article view.
        if ((mime != null) && (mime.startsWith("video/") || mime.startsWith("flv-application/") || mime.startsWith("application/x-mpegurl"))) {
            String urlString = item.getString(item.getColumnIndexOrThrow("url"));
            // view with the player activity
            String uri = item.getString(item.getColumnIndexOrThrow("url"));
            Uri parsedUri = Uri.parse(uri);
            Intent viewIntent = new Intent(this.getContext(), PlayerActivity.class);
            viewIntent.putExtra("url", urlString);
            viewIntent.putExtra("mimetype", mime);
            viewIntent.setDataAndType(parsedUri, mime);
            // If no activity handles the intent, the tap is only logged and nothing opens.
            try {
                startActivity(viewIntent);
            } catch (ActivityNotFoundException e) {
                Log.i(TabletCategoriesView.class.getSimpleName(), "ActivityNotFoundException: " + e.getLocalizedMessage());
            }
        } else {
            // view with the articles activity
            Bundle args = new Bundle();
            // article param (and other feed/item params)
            args.putLong("feed", getArguments().getLong("feed"));
            args.putLong("item", item.getLong(0));  // column 0 is the record _id
            // The articles activity gets the feed, item id and page id wrapped in a single
            // fragmentArgs bundle extra.
            args.putInt("page_id", getArguments().getInt("page_id"));

            Intent articleIntent = new Intent(getActivity(), TabletArticlesActivity.class);
            articleIntent.putExtra("fragmentArgs", args);
            startActivity(articleIntent);
            // Zero animation resources turn off the transition into the articles screen.
            getActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * Called when the loader's cursor is about to be closed. Releasing it from the adapter keeps
     * the grid from reading a closed cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onResume() {
        Logger.dLog(TAG, String.format("onResume %s", getArguments().getLong("feed")), getContext());
        super.onResume();

        // Each resume logs a page view named after the feed's category, so category Sports gives
        // "RSS Feed Sports: Page View".
        CategoriesFeedModel feed = getFeed();
        String eventName =  "RSS Feed " + feed.category + ": Page View";
        Util.logEvent(getActivity().getApplicationContext(), eventName);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Logger.dLog(TAG, String.format("onLoadFinished %d", getArguments().getLong("feed")), getContext());
        // The loader owns the cursor. swapCursor, unlike changeCursor, does not close the old one.
        if (adapter != null) {
            adapter.swapCursor(data);
        }
    }
}
