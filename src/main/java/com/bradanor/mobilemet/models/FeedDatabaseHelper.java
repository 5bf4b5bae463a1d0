/*
 * Builds and resets the SQLite database "feeds.db" at schema version 1, which has a feeds table
 * and an items table whose column names come from the constants in FeedProvider.Feeds and
 * FeedProvider.Items. Schema changes are handled by dropping both tables and running onCreate
 * again, which discards every stored row.
 */
package com.bradanor.mobilemet.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class FeedDatabaseHelper extends SQLiteOpenHelper {
    public FeedDatabaseHelper(Context context) {
        super(context, "feeds.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The url column is UNIQUE, so a second feed with the same URL fails to insert and
        // SQLiteDatabase.insert returns -1.
        db.execSQL("CREATE TABLE feeds (" + FeedProvider.Feeds._ID + "       INTEGER PRIMARY KEY," + FeedProvider.Feeds.URL + "      TEXT UNIQUE, " + FeedProvider.Feeds.ETAG + "     TEXT," + FeedProvider.Feeds.MODIFIED + " TEXT" + ");");
        // An item row with the same guid and feed as an existing row is skipped rather than
        // raising an error. The date column is filled with the current timestamp when the caller
        // leaves it out.
        db.execSQL("CREATE TABLE items (" + FeedProvider.Items._ID + "      INTEGER PRIMARY KEY," + FeedProvider.Items.GUID + "     TEXT NOT NULL," + FeedProvider.Items.FEED + "     INTEGER, " + FeedProvider.Items.DATE + "     DATETIME DEFAULT CURRENT_TIMESTAMP," + FeedProvider.Items.URL + " TEXT," + FeedProvider.Items.ICON + " TEXT," + FeedProvider.Items.TITLE + " TEXT," + FeedProvider.Items.AUTHOR + " TEXT," + FeedProvider.Items.CONTENT + " TEXT," + FeedProvider.Items.DESCRIPTION + " TEXT," + FeedProvider.Items.CATEGORY + " TEXT," + FeedProvider.Items.URL_MIMETYPE + " TEXT," + "UNIQUE (" + FeedProvider.Items.GUID + "," + FeedProvider.Items.FEED + ") ON CONFLICT IGNORE" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version numbers are not checked, so any upgrade wipes all data.
        db.execSQL("DROP TABLE IF EXISTS feeds;");
        db.execSQL("DROP TABLE IF EXISTS items;");
        onCreate(db);
    }

    /**
     * Performs the same drop-and-rebuild as onUpgrade on request; FeedProvider.clearDatabase calls
     * it.
     */
    public void recreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS feeds;");
        db.execSQL("DROP TABLE IF EXISTS items;");
        onCreate(db);
    }
}
