/*
 * Exposes the feeds and items tables of FeedDatabaseHelper through the ContentProvider interface.
 * Each operation maps the URI to match code 1 (feeds) or 2 (items) and then to a table name. An
 * unknown URI gives 0 rows, a null Uri or a null Cursor. Writes notify the single root URI
 * CONTENT_OBSERVER_URI, and every query cursor watches that same URI, so a change to either table
 * refreshes all open cursors. dbHelper is created in onCreate, and every other method relies on
 * it.
 */
package com.bradanor.mobilemet.models;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class FeedProvider extends ContentProvider {
    /**
     * The authority root with no path, shared by both tables for change notification.
     */
    public static final Uri CONTENT_OBSERVER_URI;
    /**
     * Both the matcher registrations and the CONTENT_URI of each nested class are built from this
     * value. It is declared before the static block, so it is set when that block runs.
     */
    private static String authority = "com.wjbf.wx.feedprovider";
    /**
     * Passing -1 means an unmatched URI yields -1, which every method treats as an unknown table.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(-1);
    private FeedDatabaseHelper dbHelper;

    /**
     * Column names of the feeds table, also used by FeedDatabaseHelper to build the schema.
     */
    public static class Feeds {
        public static final Uri CONTENT_URI = Uri.parse("content://" + FeedProvider.getAuthority() + "/feeds");
        public static final String ETAG = "etag";
        public static final String MODIFIED = "modified";
        public static final String URL = "url";
        public static final String _ID = "_id";
    }

    public static class Items {
        public static final String AUTHOR = "author";
        public static final String CATEGORY = "category";
        public static final String CONTENT = "content";
        public static final Uri CONTENT_URI = Uri.parse("content://" + FeedProvider.getAuthority() + "/items");
        public static final String DATE = "date";
        public static final String DESCRIPTION = "description";
        public static final String FEED = "feed";
        public static final String GUID = "guid";
        public static final String ICON = "icon";
        public static final String TITLE = "title";
        public static final String URL = "url";
        public static final String URL_MIMETYPE = "url_mimetype";
        public static final String _ID = "_id";
    }

    static {
        // Only the bare paths are registered, so a URI with a row id appended matches neither
        // code.
        uriMatcher.addURI(authority, "feeds", 1);
        uriMatcher.addURI(authority, "items", 2);
        CONTENT_OBSERVER_URI = Uri.parse("content://" + authority);
    }

    static String getAuthority() {
        return authority;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        // Code 1 selects feeds, code 2 selects items, and anything else leaves tableName null.
        int match = uriMatcher.match(uri);
        String tableName;
        if (match != 1) {
            tableName = match != 2 ? null : "items";
        } else {
            tableName = "feeds";
        }
        if (tableName == null) {
            return 0;
        }
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        int insertedCount = 0;
        try {
            // The whole batch runs in one transaction, so its rows are committed together by
            // endTransaction.
            writableDatabase.beginTransaction();
            for (ContentValues values : valuesArray) {
                // A row that fails, such as a duplicate feed URL, returns -1 and is not counted,
                // and the loop moves on to the next row.
                if (writableDatabase.insert(tableName, null, values) != -1) {
                    insertedCount++;
                }
            }
            writableDatabase.setTransactionSuccessful();
        } catch (SQLException ignored) {
        } catch (Throwable th) {
            // Any other throwable still closes the transaction, which rolls it back, and is then
            // rethrown.
            writableDatabase.endTransaction();
            throw th;
        }
        writableDatabase.endTransaction();
        // For example, 3 rows stored out of 5 supplied logs "bulkInsert 3 / 5 records".
        Log.d("FeedProvider", String.format("bulkInsert %d / %d records", insertedCount, valuesArray.length));
        // Observers are notified only when at least one row was counted.
        if (insertedCount > 0) {
            getContext().getContentResolver().notifyChange(CONTENT_OBSERVER_URI, null);
        }
        return insertedCount;
    }

    /**
     * Drops and rebuilds both tables without sending a change notification.
     */
    public void clearDatabase() {
        this.dbHelper.recreate(this.dbHelper.getWritableDatabase());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        // The nested ternary maps code 1 to feeds, code 2 to items and anything else to 0 rows
        // deleted.
        int delete = match != 1 ? match != 2 ? 0 : this.dbHelper.getWritableDatabase().delete("items", selection, selectionArgs) : this.dbHelper.getWritableDatabase().delete("feeds", selection, selectionArgs);
        // Observers are notified even when nothing was deleted or the URI was unknown.
        getContext().getContentResolver().notifyChange(CONTENT_OBSERVER_URI, null);
        return delete;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are reported for either table.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri;
        int match = uriMatcher.match(uri);
        if (match != 1) {
            resultUri = null;
            if (match == 2) {
                // insert returns the new row id, or -1 on failure.
                long insertedId = this.dbHelper.getWritableDatabase().insert("items", null, values);
                // The id is appended even when it is -1, giving a URI ending in "/items/-1".
                resultUri = ContentUris.withAppendedId(Items.CONTENT_URI, insertedId);
                if (insertedId > 0) {
                    getContext().getContentResolver().notifyChange(CONTENT_OBSERVER_URI, null);
                }
            }
        } else {
            // Same flow as the items branch. An unknown URI never reaches a table and returns
            // null.
            long insertedFeedId = this.dbHelper.getWritableDatabase().insert("feeds", null, values);
            resultUri = ContentUris.withAppendedId(Feeds.CONTENT_URI, insertedFeedId);
            if (insertedFeedId > 0) {
                getContext().getContentResolver().notifyChange(CONTENT_OBSERVER_URI, null);
            }
        }
        return resultUri;
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here. SQLiteOpenHelper opens the database on the first
        // getReadableDatabase or getWritableDatabase call.
        this.dbHelper = new FeedDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The caller's projection, selection, arguments and sort order are passed through
        // unchanged. No grouping or having clause is used.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int match = uriMatcher.match(uri);
        if (match != 1) {
            if (match != 2) {
                return null;
            }
            queryBuilder.setTables("items");
            Cursor query = queryBuilder.query(this.dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
            // Registering the root URI lets this cursor reload after a write to either table.
            query.setNotificationUri(getContext().getContentResolver(), CONTENT_OBSERVER_URI);
            return query;
        }
        queryBuilder.setTables("feeds");
        Cursor feedsQuery = queryBuilder.query(this.dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        feedsQuery.setNotificationUri(getContext().getContentResolver(), CONTENT_OBSERVER_URI);
        return feedsQuery;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        // Uses the same table mapping as delete. Observers are notified whatever the count,
        // including 0 for an unknown URI.
        int update = match != 1 ? match != 2 ? 0 : this.dbHelper.getWritableDatabase().update("items", values, selection, selectionArgs) : this.dbHelper.getWritableDatabase().update("feeds", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(CONTENT_OBSERVER_URI, null);
        return update;
    }
}
