/*
 * Wraps the tile cache helper with read, write and purge operations keyed by product hash, zoom,
 * column and row. A reservation counter decides when the helper closes. The constructor takes one
 * reservation that lasts for the object's lifetime, so the helper stays open until
 * releaseReservation drops it and every other reservation is released.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

class TileDatabase {
    private final TileCacheDatabase cacheHelper;
    private final DatabaseReservationCounter reservationCounter;
    private final DatabaseReservationCounter.Reservation reservation;

    private static final String[] columns = { "image" };

    public TileDatabase(Context ctx) {
        cacheHelper = new TileCacheDatabase(ctx);
        reservationCounter = new DatabaseReservationCounter(cacheHelper);

        // Without this reservation the count would go from 0 to 1 and back to 0 on the first load,
        // which would close the helper.
        reservation = this.reserve();
    }

    /**
     * Returns null when no row matches or when the query or the cursor close throws, so callers
     * treat any failure as a cache miss.
     */
    public byte[] readTile(int product, int level, int x, int y) {
        byte[] data = null;

        SQLiteDatabase db = cacheHelper.getReadableDatabase();

        /* product = ?, level = ?, x = ?, y = ? = product_hash, zoom, column, row */
        String[] args = { Integer.toString(product), Integer.toString(level), Integer.toString(x), Integer.toString(y) };
        Cursor cursor = null;

        try {
            cursor = db.query("tiles", columns, "product = ? and level = ? and x = ? and y = ?", args, null, null, null);

            if (cursor.moveToFirst()) {
                data = cursor.getBlob(0);
            }
        } catch(Exception e) {
            Log.e("TileManager", e.getLocalizedMessage());
            data = null;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Log.e("TileManager", e.getLocalizedMessage());
                data = null;
            }
        }

        return data;
    }

    public DatabaseReservationCounter.Reservation reserve() {
        return reservationCounter.reserve();
    }

    public void writeTile(int product, int zoom, int column, int row, byte[] data) {
        SQLiteDatabase db = cacheHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("product", product);
        values.put("level", zoom);
        values.put("x", column);
        values.put("y", row);
        values.put("image", data);

        try {
            // insertOrThrow fails on an existing tile because of the unique key; the error is only
            // logged, so the stored row is kept.
            db.insertOrThrow("tiles", null, values);
        } catch(Exception e) {
            Log.e("TileManager", e.getLocalizedMessage());
        }
    }

    /**
     * Failures are only logged, which leaves the rows in place.
     */
    public void purgeTiles(int product) {
        try {
            SQLiteDatabase db = cacheHelper.getWritableDatabase();
            db.delete("tiles", "product = ?", new String[]{Integer.toString(product)});
        } catch(Exception e) {
            Log.e("purgeTiles", e.getLocalizedMessage());
        }
    }

    public void releaseReservation() {
        reservation.release();
    }
}
