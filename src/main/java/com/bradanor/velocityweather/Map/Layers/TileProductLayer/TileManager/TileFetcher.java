/*
 * Drains the cache's pending keys: each run loops over nextRequest until it returns null. For each
 * request it fetches the bytes through the tile manager, decodes them, and reports back to the
 * cache either a bitmap with its geographic bounds or an error. attach must be called before run,
 * and it is called again on every reuse.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

class TileFetcher implements Runnable
{
    private TileDisplayCache displayCache = null;
    private TileManager tileManager = null;

    public void attach(TileManager tileManager, TileDisplayCache displayCache)
    {
        this.displayCache = displayCache;
        this.tileManager = tileManager;
    }

    @Override public void run()
    {
        while (true)
        {
            TileRequest request = displayCache.nextRequest();

            if (request == null)
                break;

            TileKey tile = request.tile;

            // A null result and undecodable bytes both count as an error, after which the loop
            // moves on to the next request.
            byte[] s = tileManager.fetchTileData(request);

            if (s == null)
            {
                displayCache.onTileError(request);

                continue;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();

            Bitmap imageBitmap = BitmapFactory.decodeByteArray(s, 0, s.length, options);

            if (imageBitmap == null)
            {
                displayCache.onTileError(request);
                continue;
            }

            // The bounds come from two opposite tile corners, (column, row) and (column + 1, row +
            // 1).
            GlobalMercator.LatLon latLon1 = GlobalMercator.tileToLatLon(tile.column, tile.row, tile.zoom);
            GlobalMercator.LatLon latLon2 = GlobalMercator.tileToLatLon(tile.column + 1, tile.row + 1, tile.zoom);
            LatLngBounds bounds = new LatLngBounds(new LatLng(latLon1.lat, latLon1.lon), new LatLng(latLon2.lat, latLon2.lon));

            displayCache.onTileLoaded(request, imageBitmap, bounds);
        }
    }
}
