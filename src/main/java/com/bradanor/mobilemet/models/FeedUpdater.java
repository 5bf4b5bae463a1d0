/*
 * Fills FeedProvider with the items of every feed it lists: each feed is downloaded with its
 * stored etag/modified, its new items are added (one per guid and feed) and the feed's etag and
 * modified are kept for the next conditional download. The screens showing feed items load them
 * from FeedProvider and reload when it reports a change. Started in the background by the startup
 * controller once the UI config (and with it the feed list, SybeMexConfig.initDatabase) is in.
 */
package com.bradanor.mobilemet.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sybemex.forecastsdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FeedUpdater {
    private static final String TAG = "BaronWx:Feeds";
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private FeedUpdater() {
    }

    /**
     * Updates all feeds on a background thread.
     */
    public static void updateFeedsInBackground(final Context context) {
        final Context appContext = context.getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                updateFeeds(appContext);
            }
        });
    }

    /**
     * Updates all feeds on the calling thread.
     * @return The number of items added.
     */
    public static int updateFeeds(Context context) {
        ContentResolver resolver = context.getContentResolver();
        List<ContentValues> feeds = new ArrayList<>();
        try (Cursor cursor = resolver.query(FeedProvider.Feeds.CONTENT_URI, new String[]{
                FeedProvider.Feeds._ID, FeedProvider.Feeds.URL, FeedProvider.Feeds.ETAG, FeedProvider.Feeds.MODIFIED},
                null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ContentValues feed = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, feed);
                feeds.add(feed);
            }
        }
        int added = 0;
        for (ContentValues feed : feeds) {
            added += updateFeed(resolver, feed.getAsLong(FeedProvider.Feeds._ID), feed.getAsString(FeedProvider.Feeds.URL),
                    feed.getAsString(FeedProvider.Feeds.ETAG), feed.getAsString(FeedProvider.Feeds.MODIFIED), context);
        }
        return added;
    }

    private static int updateFeed(ContentResolver resolver, long feedId, String url, String etag, String modified, Context context) {
        if (url == null) {
            return 0;
        }
        Feed.LoadResult result = Feed.download(url, etag, modified, true);
        if (result.code != 3) {
            Logger.iLog(TAG, "Feed " + url + " not updated (" + result.code + ")", context);
            return 0;
        }
        ContentValues[] rows = new ContentValues[result.feed.items.size()];
        for (int i = 0; i < rows.length; i++) {
            Feed.Item item = result.feed.items.get(i);
            ContentValues row = new ContentValues();
            row.put(FeedProvider.Items.GUID, item.guid);
            row.put(FeedProvider.Items.FEED, feedId);
            row.put(FeedProvider.Items.DATE, item.date);
            row.put(FeedProvider.Items.URL, item.url);
            row.put(FeedProvider.Items.ICON, item.icon);
            row.put(FeedProvider.Items.TITLE, item.title);
            row.put(FeedProvider.Items.AUTHOR, item.author);
            row.put(FeedProvider.Items.CONTENT, item.content);
            row.put(FeedProvider.Items.DESCRIPTION, item.description);
            row.put(FeedProvider.Items.CATEGORY, item.category);
            row.put(FeedProvider.Items.URL_MIMETYPE, item.url_mimetype);
            rows[i] = row;
        }
        int added = rows.length == 0 ? 0 : resolver.bulkInsert(FeedProvider.Items.CONTENT_URI, rows);

        ContentValues feed = new ContentValues();
        feed.put(FeedProvider.Feeds.ETAG, result.etag);
        feed.put(FeedProvider.Feeds.MODIFIED, result.modified);
        resolver.update(FeedProvider.Feeds.CONTENT_URI, feed, FeedProvider.Feeds._ID + " = ?", new String[]{String.valueOf(feedId)});
        Logger.iLog(TAG, "Feed " + url + ": " + added + " new items", context);
        return added;
    }
}
