package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Tile math and the tile cache of the tiled product layers (the GoogleMap itself is not needed).
 * The manifest's application class is still out of the build, so a plain Application runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TileManagerTest {

    @Test
    public void tilesCoveringARegion() {
        // At zoom 2 the world is 4x4 tiles; the 20° box around 0,0 touches the four middle ones.
        GlobalMercator.Point sw = GlobalMercator.latLonToTile(-10, -10, 2);
        GlobalMercator.Point ne = GlobalMercator.latLonToTile(10, 10, 2);
        assertEquals(new TileRange(1, 1, 2, 2, 2), new TileRange((int) sw.x, (int) sw.y, (int) ne.x, (int) ne.y, 2));

        // Rows count from the south; the east edge and the poles stay in the last tiles.
        GlobalMercator.Point northEast = GlobalMercator.latLonToTile(89, 180, 3);
        assertEquals(7, (int) northEast.x);
        assertEquals(7, (int) northEast.y);

        // Tile (1, 1) at zoom 1 starts at 0,0; (0, 0) at the south-west corner of the world.
        GlobalMercator.LatLon corner = GlobalMercator.tileToLatLon(1, 1, 1);
        assertEquals(0, corner.lat, 1e-9);
        assertEquals(0, corner.lon, 1e-9);
        assertEquals(-85.0511, GlobalMercator.tileToLatLon(0, 0, 1).lat, 1e-4);
    }

    @Test
    public void fetchedTileIsStoredAndFoundInTheCache() {
        int[] fetches = {0};
        TileManagerDataSource source = (column, row, zoom) -> {
            fetches[0]++;
            return column == 3 ? new byte[]{(byte) column, (byte) row, (byte) zoom} : null;
        };
        TileProduct product = new TileProduct("radar".hashCode(), "radar");
        TileManager manager = new TileManager(RuntimeEnvironment.getApplication(), new TestLayer(), source);
        assertArrayEquals(new byte[]{3, 5, 4}, manager.fetchTileData(new TileRequest(product, new TileKey(4, 3, 5))));
        assertNull(manager.fetchTileData(new TileRequest(product, new TileKey(4, 2, 5))));
        manager.close();
        assertEquals(2, fetches[0]);

        // A new manager reads the stored tile from tilecache.db without asking the source.
        TileManager again = new TileManager(RuntimeEnvironment.getApplication(), new TestLayer(), source);
        assertArrayEquals(new byte[]{3, 5, 4}, again.fetchTileData(new TileRequest(product, new TileKey(4, 3, 5))));
        assertEquals(2, fetches[0]);
        again.close();
    }

    private static class TestLayer extends Layer {
        @Override
        protected void onCreate(LayerOptions options) {
        }

        @Override
        protected void onDestroy() {
        }
    }
}
