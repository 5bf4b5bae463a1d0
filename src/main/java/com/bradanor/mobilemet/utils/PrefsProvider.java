/*
 * Serves three tables of a private SQLite database through content URIs: options, seeded with a
 * single row when the database is created, places and auth. Query, update and delete use
 * uriMatcher and table() to find the table for a URI. A places/# URI adds an _id condition ahead
 * of the caller's selection and puts the id first among the arguments. An options query also
 * returns the place that the options row names. Inserting into auth stores none of the given
 * values: it fetches a key pair from a remote host and upserts it.
 */
package com.bradanor.mobilemet.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.bradanor.android.AndroidBaronWebConnector;
import com.bradanor.mobilemet.R;
import com.bradanor.webapi.BaronTextProducts;
import com.google.gson.JsonParseException;

import java.io.IOException;

/**
 * The app's stored preferences: the "options" row, the saved "places" and the
 * "auth" rows (per host and parent key: the install's access key and secret,
 * and the alert credentials). Inserting host and parentKey into AUTH_URI asks
 * the keystore host for a new key and secret under that parent (app) key and
 * stores them in place of the old ones.
 */
public class PrefsProvider extends ContentProvider {
    private static final String TAG = "BaronWx:PrefsProvider";
    /**
     * Only URIs under this authority match the paths registered below.
     */
    private static final String AUTHORITY = "com.wjbf.wx.prefsprovider";
    public static final Uri OPTIONS_URI = Uri.parse("content://" + AUTHORITY + "/options");
    public static final Uri PLACES_URI = Uri.parse("content://" + AUTHORITY + "/places");
    public static final Uri AUTH_URI = Uri.parse("content://" + AUTHORITY + "/auth");
    private static final int OPTIONS = 1;
    private static final int PLACES = 2;
    private static final int PLACE = 3;
    private static final int AUTH = 4;
    /**
     * An unregistered URI matches NO_MATCH (-1), and table() rejects that with
     * IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * This is the composite primary key of auth, so it picks out at most one row.
     */
    private static final String AUTH_ROW = "host = ? and parentKey = ?";

    static {
        uriMatcher.addURI(AUTHORITY, "options", OPTIONS);
        uriMatcher.addURI(AUTHORITY, "places", PLACES);
        // Here "#" accepts only a numeric segment, so places/abc gets NO_MATCH. The id reaches SQL
        // as a bound argument, never as text spliced into the query.
        uriMatcher.addURI(AUTHORITY, "places/#", PLACE);
        uriMatcher.addURI(AUTHORITY, "auth", AUTH);
    }

    private SQLiteOpenHelper dbHelper;

    private static class PrefsDatabaseHelper extends SQLiteOpenHelper {
        PrefsDatabaseHelper(Context context) {
            // Schema version 1. A higher version would run onUpgrade, which as written changes no
            // table.
            super(context, "prefs.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE places (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, lat REAL, lon REAL, country TEXT)");
            db.execSQL("CREATE TABLE options (usemetric INTEGER, tab INTEGER, place TEXT, satellite INTEGER, product INTEGER,"
                    + " legends INTEGER, gpsmode INTEGER)");
            // The values follow the column order: metric off, tab 0, no place, satellite 1,
            // product -1, legends 0, gpsmode 0. The empty place matches no places._id, so the
            // joined place columns come back null.
            db.execSQL("INSERT INTO options VALUES (0, 0, '', 1, -1, 0, 0)");
            // Because of the primary key, a second plain insert for the same host and parentKey
            // fails. insertAuth therefore tries an update first.
            db.execSQL("CREATE TABLE auth (host TEXT, parentKey TEXT, key TEXT, secret TEXT, saftnetID INTEGER DEFAULT 0,"
                    + " mailbox TEXT, registrationID TEXT, PRIMARY KEY (host, parentKey))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here. The file is created, running onCreate above, at the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new PrefsDatabaseHelper(getContext());
        return true;
    }

    /** The table of a URI; a single place narrows the selection to its _id. */
    private static String table(int match) {
        switch (match) {
            case OPTIONS: return "options";
            case PLACES: case PLACE: return "places";
            case AUTH: return "auth";
            default: throw new IllegalArgumentException("Unknown URI");
        }
    }

    private static String placeSelection(int match, String selection) {
        if (match != PLACE) {
            return selection;
        }
        // Example: places/5 with selection "name = ?" becomes "_id = ? and (name = ?)". The
        // parentheses keep an "or" in the caller's selection from overriding the id condition.
        return "_id = ?" + (selection == null ? "" : " and (" + selection + ")");
    }

    private static String[] placeArgs(Uri uri, int match, String[] selectionArgs) {
        if (match != PLACE) {
            return selectionArgs;
        }
        // The id goes first because "_id = ?" is the first placeholder. For places/5 with {"Home"}
        // the arguments are {"5", "Home"}.
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        for (int i = 0; i < count; i++) {
            args[i + 1] = selectionArgs[i];
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = uriMatcher.match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // the options row names its place; the place's name and position come with it
        builder.setTables(match == OPTIONS ? "options LEFT JOIN places ON options.place = places._id" : table(match));
        // For an unknown URI, table() throws while this argument is built, before any database is
        // opened.
        return builder.query(dbHelper.getReadableDatabase(), projection, placeSelection(match, selection),
                placeArgs(uri, match, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = uriMatcher.match(uri);
        if (match == AUTH) {
            // Only host and parentKey are read from values; any other column given is ignored.
            return insertAuth(values.getAsString("host"), values.getAsString("parentKey"));
        }
        long id = dbHelper.getWritableDatabase().insert(table(match), null, values);
        // SQLiteDatabase.insert returns -1 on failure. Otherwise the row id is appended, so a new
        // place 7 gives places/7.
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    /** Asks the keystore host for a new access key under parentKey and stores it for host. */
    private synchronized Uri insertAuth(String host, String parentKey) {
        Context context = getContext();
        BaronTextProducts.SharedKey sharedKey;
        try {
            // The key request runs on the thread that called insert().
            sharedKey = new AndroidBaronWebConnector(null, host, null, null, context.getString(R.string.keystoreHostName),
                    null, parentKey, context.getString(R.string.baronKeystoreOpenSecret),
                    context.getString(R.string.app_name), null).createSharedKey();
        } catch (IOException | JsonParseException e) {
            Log.e(TAG, "New shared key request failed", e);
            // On a failed request nothing is written and the stored key stays as it was.
            return null;
        }
        if (sharedKey == null || sharedKey.key == null) {
            return null;
        }
        ContentValues row = new ContentValues();
        row.put("key", sharedKey.key);
        row.put("secret", sharedKey.secret);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // When no row exists for this host and parentKey, the update counts 0 and the row is
        // inserted instead. saftnetID then defaults to 0, while an update leaves saftnetID,
        // mailbox and registrationID untouched.
        if (db.update("auth", row, AUTH_ROW, new String[]{host, parentKey}) == 0) {
            row.put("host", host);
            row.put("parentKey", parentKey);
            db.insert("auth", null, row);
        }
        // The bare AUTH_URI is returned because auth rows have a two-column key and no single id
        // to append.
        return AUTH_URI;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        return dbHelper.getWritableDatabase().update(table(match), values, placeSelection(match, selection),
                placeArgs(uri, match, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        return dbHelper.getWritableDatabase().delete(table(match), placeSelection(match, selection),
                placeArgs(uri, match, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
