/*
 * Defines the on-disk tile cache schema and rebuilds it from scratch whenever the schema version
 * changes.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/*
 * Database schema for tile data.
 *
 * "tiles" holds the tile image data, keyed by product hash / level / x / y.
 * "meta" holds a single row with revision information.
 */
class TileCacheDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "tilecache.db";

    /* Changing this value wipes and recreates the database on upgrade. */
    private static final int DB_VERSION = 5;

    TileCacheDatabase(Context ctx) {
        super(ctx, DB_NAME, null, DB_VERSION);
    }

    /**
     * Errors while creating the tables are logged and swallowed, so onCreate returns normally with
     * whatever it managed to create.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            /* Create the database's tables. */
            db.execSQL("create table tiles (_id integer primary key autoincrement, product integer not null,  level integer not null, x integer not null, y integer not null, image blob, unique (product, level, x, y))");
            db.execSQL("create table meta (_id integer primary key, revision integer not null)");

            ContentValues values = new ContentValues();
            values.put("_id", 0);
            values.put("revision", 0);

            db.insert("meta", null, values);
        } catch (Exception e) {
            Log.e("onCreate", e.getLocalizedMessage());
        }
    }

    /**
     * Ignores the old and new version numbers: any version change drops both tables and recreates
     * them, losing every cached tile.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Purge all the data.
        db.execSQL("drop table if exists tiles");
        db.execSQL("drop table if exists meta");

        // Recreate tables
        onCreate(db);
    }
}
