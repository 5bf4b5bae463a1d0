/*
 * Tile that shows a feed's newest item icon over a placeholder bitmap and, when tapped, opens
 * either the feed's article page or a categories page. onResume decodes the placeholder once and
 * caches the bitmap on the FeedTileModel, starts the fragment's androidx loader keyed by the feed
 * id, and shows either the last known icon URL or that bitmap. onLoadFinished draws the icon from
 * the single newest row of FeedProvider through Glide with every cache turned off, or falls back
 * to the bitmap. After the first row is drawn it sets loaded, so later deliveries to this view are
 * ignored.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.modules.config.models.tiles.FeedTileModel;
import com.sybemex.forecastsdk.utils.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class TabletFeedView extends BaseTileView implements LoaderManager.LoaderCallbacks<Cursor> {

    protected TextView details = null;
    protected ImageView imageview = null;

    protected final static String TAG = "TabletFeedTile";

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

    private String placeholderPath = null;
    private String iconPath = null;
    /**
     * Set once a row has been drawn and never cleared, so later cursor deliveries cannot redraw
     * the image while this view instance lives.
     */
    private Boolean loaded = false;

    @Override
    public void onResume() {
        super.onResume();

        // don't do anything if it's't the right tile
        if (!(tile instanceof FeedTileModel)) {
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

        FeedTileModel feed = (FeedTileModel)tile;

        if (getContext() != null) {

            Bundle path = new Bundle();
            path.putString("image", feed.placeholder_icon);

            this.placeholderPath = feed.placeholder_icon;

            // The decoded placeholder is cached on the tile model, so onResume and onLoadFinished
            // decode the file at most once per model and share the result.
            Bitmap image = feed.bitmap;
            if (image == null) {
                image = Util.Json.load_bitmap_from_filepath(this.placeholderPath, this.getContext());
                feed.bitmap = image;
            }

            // try to load an icon if one exists

            getLoaderManager().initLoader((int)feed.feed._id, null, this);

            // Set initial image
            if (iconPath != null) {
                // Glide skips both the memory and the disk cache, so each load fetches the icon
                // from its source again and picks up a new image served at the same URL.
                Glide.with(this.getContext())
                        .load(iconPath)
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .into(imageview);
            }
            else {
                // Until the loader supplies an icon URL, the placeholder bitmap is shown.
                imageview.setImageBitmap(image);
            }
        }
    }

    @Override
    protected boolean allowsTap() {
        return true;
    }

    @Override
    protected void tileWasTapped() {
        if (tile instanceof FeedTileModel) {
            FeedTileModel feed = (FeedTileModel)tile;
            final Util.PageRequestHandler activity = (Util.PageRequestHandler)getContext();
            Bundle bundle = new Bundle();
            // A page_index of -1 opens the article page at item 1; any other value, for example 2,
            // opens the categories page with page_id 2.
            if (feed.page_index == -1) {
                bundle.putLong("feed", feed.feed._id);
                bundle.putLong("item", 1);
                activity.showArticlePage(bundle, feed.getLabel());
            }
            else {
                bundle.putLong("feed", feed.feed._id);
                bundle.putInt("page_id", feed.page_index);
                activity.showCategoriesPage(bundle, feed.getLabel());
            }
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {

        // don't do anything if it's't the right tile
        if (!(tile instanceof FeedTileModel)) {
            return null;
        }

        Logger.dLog(TAG, "onCreateLoader", this.getContext());


        FeedTileModel feed = (FeedTileModel)tile;

        return new CursorLoader(this.getContext(),
                FeedProvider.Items.CONTENT_URI, PROJECTION, "feed = ?",
                new String[] {String.valueOf(feed.feed._id)},
                "date DESC LIMIT 1"); // most recent
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {

        // don't do anything if it's't the right tile
        if (!(tile instanceof FeedTileModel)) {
            return;
        }

        // make sure we have a context
        if (getContext() == null) {
            return;
        }

        if (imageview == null ) {
            return;
        }

        // Stops the image from reloading each time the loader hands back its cursor.
        if (loaded) {
            return;
        }

        FeedTileModel feedTile = (FeedTileModel)tile;

        Bundle path = new Bundle();
        path.putString("image", feedTile.placeholder_icon);

        this.placeholderPath = feedTile.placeholder_icon;

        Bitmap image = feedTile.bitmap;
        if (image == null) {
            image = Util.Json.load_bitmap_from_filepath(this.placeholderPath, this.getContext());
            feedTile.bitmap = image;
        }

                    Logger.dLog(TAG, String.format("onLoadFinished %d", feedTile.feed._id), this.getContext());

                    // An empty cursor leaves loaded false, so a later delivery with a row can
                    // still draw the tile.
                    if (data != null && data.moveToPosition(0)) {
                        Logger.dLog(TAG, String.format("onLoadFinished %d, loading caption %s, path = %s", feedTile.feed._id, data.getString(1), placeholderPath), this.getContext());

                        Activity activity = null;

                        if (this.getContext() instanceof Activity) {
                            activity = (Activity) this.getContext();
                        }

                        String icon_url = data.getString(data.getColumnIndexOrThrow("icon"));
                        if (icon_url != null) {
                            Glide.with(this.getContext())
                                    .load(icon_url)
                                    .apply(RequestOptions.skipMemoryCacheOf(true))
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                    .into(imageview);
                            iconPath = icon_url;
                        } else {
                            // A row with no icon shows the cached placeholder bitmap and still
                            // counts as loaded.
                            imageview.setImageBitmap(image);
                        }

                        loaded = true;
                    }
        }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    protected int getLayoutId() {
        // Uses the same layout as TabletArticleFeedView, which also looks up R.id.imageView in it.
        return R.layout.tablet_categories_tile;
    }
}
