/*
 * Drives tiled product display by turning the visible map region into a tile range for the display
 * cache. It serves tile bytes from a local SQLite cache, falls back to the data source and stores
 * whatever it fetches. It owns the tile database, kept open by that database's own reservation
 * until close, and the display cache, which receives opacity, z-index and product changes.
 * Switching products schedules a background purge of that product's cached rows. Visibility is
 * applied through opacity rather than by removing overlays.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * TileManager handles bookkeeping of tiles as they do their thing (fetch from database, fetch from server, scale, glue the scaled version to the map).
 */
public class TileManager {

    private Layer layer;
    private float opacity;

    private TileDatabase database;
    private TileManagerDataSource dataSource;
    private TileDisplayCache overlays;
    private boolean visible = true;

    static {
        new Point(0, 0);
    }

    public TileManager(Context context, Layer layer, TileManagerDataSource dataSource) {
        this.layer = Preconditions.checkNotNull(layer);
        this.dataSource = Preconditions.checkNotNull(dataSource);

        database = new TileDatabase(context);
        overlays = new TileDisplayCache(this, layer, 0.4f);
    }

    /**
     * Returns null when the database is already closed, or when neither the cache nor the data
     * source has the tile. The reservation keeps the database open across the read, fetch and
     * write, and finally releases it on every path.
     */
    byte[] fetchTileData(TileRequest tileRequest) {
        DatabaseReservationCounter.Reservation reservation = database.reserve();
        if (reservation == null) {
            return null;
        }

        try {
            // read the tile from the database
            byte[] tileData = database.readTile(tileRequest.product.productHash, tileRequest.tile.zoom, tileRequest.tile.column, tileRequest.tile.row);
            if (tileData == null) {
                tileData = dataSource.fetchTileData(tileRequest.tile.column, tileRequest.tile.row, tileRequest.tile.zoom);
                if (tileData == null) {
                    return null;
                }

                // Stores the fetched bytes so the next request for the same product hash, zoom,
                // column and row is served from the database.
                database.writeTile(tileRequest.product.productHash, tileRequest.tile.zoom, tileRequest.tile.column, tileRequest.tile.row, tileData);
            }
            return tileData;
        } finally {
            reservation.release();
        }
    }

    /**
     * Releases the database's long-lived reservation last, so the database closes once in-flight
     * loads and purges release theirs. Layer and dataSource are then null, so updateTiles or
     * loadTile must not follow.
     */
    public void close() {
        overlays.shutdown();
        overlays.clear();
        database.releaseReservation();

        this.dataSource = null;
        this.layer = null;
    }

    /**
     * While the layer is hidden the value is only stored, and setVisible(true) applies it later.
     */
    public void setOpacity(float opacity) {
        if (visible) {
            this.overlays.setOpacity(opacity);
        }
        this.opacity = opacity;
    }

    /**
     * Flushes any existing tiles and gets ready to use those from a new product.
     */
    public void setProduct(String product, float opacity, float zIndex) {
        // Schedules a background purge of rows keyed by this product's hash.
        new TilePurgeTask(database, product.hashCode()).execute(new Void[0]);

        this.opacity = opacity;
        this.overlays.setZIndex(zIndex);

        TileProduct tileProduct = new TileProduct(product.hashCode(), product);
        this.overlays.setProduct(tileProduct, visible ? this.opacity : 0f, 0f);
    }

    public void setVisible(boolean visible) {
        if (visible) {
            this.overlays.setOpacity(opacity);
        } else {
            this.overlays.setOpacity(0f);
        }
        this.visible = visible;
    }

    public void updateTiles(CameraPosition cameraPosition, Projection projection) {

        // get the latlon of the view
        LatLngBounds viewRect = this.layer.getVisibleRegionBounds();
        LatLng southwest = viewRect.southwest;
        LatLng northeast = viewRect.northeast;

        // Offset the camera zoom by the display scale to pick the tile level.
        float scale = overlays.getScale();
        // For example, a camera zoom of 5.7 with a scale of 0.4 gives round(5.3) = 5; results
        // below 0 are clamped to 0.
        int zoom = Math.round(cameraPosition.zoom - scale);
        if (zoom < 0) {
            zoom = 0;
        }

        // convert to tile coordinates
        final GlobalMercator.Point southwestPoint = GlobalMercator.latLonToTile(southwest.latitude, southwest.longitude, zoom);
        final GlobalMercator.Point northeastPoint = GlobalMercator.latLonToTile(northeast.latitude, northeast.longitude, zoom);

        /*
         * When the view crosses the antimeridian, the west edge lies east of the east edge;
         * shift it back by one world width so the range stays continuous.
         */
        double minX = southwestPoint.x;
        double maxX = northeastPoint.x;
        if (minX > maxX) {
            // For example, at zoom 3 the world is 8 tiles wide; a west x of 7.5 and an east x of
            // 0.8 give minX = floor(-0.5) = -1, so the range spans columns -1 to 0.
            minX = Math.floor(minX - (1 << zoom));
        }

        // The casts truncate toward zero, so fractional tile coordinates become whole column and
        // row indexes.
        TileRange range = new TileRange((int) minX, (int) southwestPoint.y, (int) maxX, (int) northeastPoint.y, zoom);

        overlays.setRange(range);
    }

    /**
     * Takes its reservation in onPreExecute, before the background work runs, and skips the purge
     * when the database is already closed.
     */
    private static class TilePurgeTask extends AsyncTask {
        int productHash;
        TileDatabase database;
        DatabaseReservationCounter.Reservation reservation = null;

        TilePurgeTask(TileDatabase database, int productHash) {
            this.productHash = productHash;
            this.database = database;
        }

        @Override
        protected Object doInBackground(Object[] voids) {
            if (reservation != null) {
                try {
                    database.purgeTiles(productHash);
                } finally {
                    reservation.release();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            reservation = database.reserve();
        }
    }
}
