/*
 * Tile that shows the icon of the newest item in one article feed and opens that feed's article
 * page when tapped. onResume checks that the tile is an ArticleFeedTileModel and that a context
 * exists, stores the placeholder path, and starts a loader on the hosting Activity's framework
 * LoaderManager with the feed id as its id. onCreateLoader queries FeedProvider for that feed's
 * most recent row. onLoadFinished loads the row's icon URL into the image view with Glide, or the
 * placeholder path when the icon is null. A loaded URL is kept in iconPath, so later resumes draw
 * it at once.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.modules.config.models.tiles.ArticleFeedTileModel;
import com.sybemex.forecastsdk.utils.Logger;
import com.bumptech.glide.Glide;

public class TabletArticleFeedView extends BaseTileView implements LoaderManager.LoaderCallbacks<Cursor> {
    protected TextView details = null;
    protected ImageView imageview = null;
    protected final static String TAG = "Tablet`";
    private String placeholderPath = null;
    private String iconPath = null;

    /**
     * Column order matters: index 1 (title) is read by position in the log line, while icon is
     * looked up by name.
     */
    private static final String[] PROJECTION = new String[] {
            BaseColumns._ID,
            "title",
            "icon",
            "description"
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.imageview = view.findViewById(R.id.imageView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // don't do anything if it's't the right tile
        if (!(tile instanceof ArticleFeedTileModel)) {
            return;
        }

        // make sure we have a context
        if (getContext() == null) {
            return;
        }

        ArticleFeedTileModel feedTile = (ArticleFeedTileModel) tile;
        this.placeholderPath = feedTile.placeholder_icon;
        // initLoader reuses an existing loader with the same id and delivers its last cursor
        // again, so repeated resumes do not start a new query.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getLoaderManager().initLoader((int) feedTile.feed._id, null, this);
        }

        // don't do anything if the control wasn't created
        if (this.iconPath != null && this.imageview != null) {

            ArticleFeedTileModel feed = (ArticleFeedTileModel) tile;

            Activity activity = null;
            if (getContext() instanceof Activity) {
                activity = (Activity) getContext();
            }

            this.placeholderPath = feed.placeholder_icon;

            // Set initial image
            if (iconPath != null) {

                Glide.with(this.getContext())
                        .load(iconPath)
                        .into(imageview);
            }
        }
    }

    @Override
    protected boolean allowsTap() {
        return true;
    }

    @Override
    protected void tileWasTapped() {
        if (tile instanceof ArticleFeedTileModel) {
            ArticleFeedTileModel feed = (ArticleFeedTileModel)tile;
            // The host context must implement Util.PageRequestHandler; the cast throws otherwise.
            final Util.PageRequestHandler activity = (Util.PageRequestHandler)getContext();
            Bundle bundle = new Bundle();
            bundle.putLong("feed", feed.feed._id);
            bundle.putLong("item", 1);
            activity.showArticlePage(bundle, feed.getLabel());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // don't do anything if it's't the right tile
        if (!(tile instanceof ArticleFeedTileModel)) {
            // Returning null gives the LoaderManager no loader for this id.
            return null;
        }

        ArticleFeedTileModel tile = (ArticleFeedTileModel)this.tile;

        // The feed id is passed as a bound argument to "feed = ?", and LIMIT 1 travels inside the
        // sort-order argument, so the cursor holds at most one row.
        return new CursorLoader(this.getContext(),
                FeedProvider.Items.CONTENT_URI, PROJECTION, "feed = ?",
                new String[] {String.valueOf(tile.feed._id)},
                "date DESC LIMIT 1"); // most recent
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // don't do anything if it's't the right tile
        if (!(tile instanceof ArticleFeedTileModel)) {
            return;
        }

        // make sure we have a context
        if (getContext() == null) {
            return;
        }

        // make sure we have views
        if (this.imageview == null) {
            return;
        }

        ArticleFeedTileModel feedTile = (ArticleFeedTileModel)tile;

        // An empty cursor draws nothing, and the image view keeps whatever it showed before.
        if (data != null && data.moveToPosition(0)) {
            Logger.dLog(TAG, String.format("onLoadFinished %d, loading caption %s, path = %s", feedTile.feed._id, data.getString(1), placeholderPath), getContext());

            Activity activity = null;

            if (this.getContext() instanceof Activity) {
                activity = (Activity) this.getContext();
            }

            // getColumnIndexOrThrow throws if "icon" is ever dropped from PROJECTION.
            String icon_url = data.getString(data.getColumnIndexOrThrow("icon"));
            if (icon_url != null) {
               Glide.with(this.getContext())
                       .load(icon_url)
                        .into(imageview);
                // Only a non-null URL replaces iconPath; a row without an icon shows the
                // placeholder and leaves iconPath as it was.
                iconPath = icon_url;
            } else {
                Glide.with(this.getContext())
                        .load(this.placeholderPath)
                        .into(imageview);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_categories_tile;
    }
}
