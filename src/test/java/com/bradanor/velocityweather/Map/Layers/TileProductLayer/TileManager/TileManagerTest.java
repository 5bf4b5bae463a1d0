/*
 * Checks that TileManager fetches a tile from its data source and stores it on disk. A second
 * manager must find that tile without calling the source again, and a stub source counts every
 * call it receives.
 */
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

/** The tile cache of the tiled product layers (the GoogleMap itself is not needed). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TileManagerTest {

    @Test
    public void fetchedTileIsStoredAndFoundInTheCache() {
        // A one-element array lets the lambda increment a counter that the assertions below can
        // read.
        int[] fetches = {0};
        TileManagerDataSource source = (column, row, zoom) -> {
            fetches[0]++;
            // The returned bytes echo the arguments, which shows how TileKey maps onto the source.
            // TileKey(4, 3, 5) reaches the source as column 3, row 5, zoom 4, so it returns {3, 5,
            // 4}. Any other column returns null, meaning there is no tile.
            return column == 3 ? new byte[]{(byte) column, (byte) row, (byte) zoom} : null;
        };
        TileProduct product = new TileProduct("radar".hashCode(), "radar");
        TileManager manager = new TileManager(RuntimeEnvironment.getApplication(), new TestLayer(), source);
        assertArrayEquals(new byte[]{3, 5, 4}, manager.fetchTileData(new TileRequest(product, new TileKey(4, 3, 5))));
        // Column 2 makes the source return null, so fetchTileData also returns null.
        assertNull(manager.fetchTileData(new TileRequest(product, new TileKey(4, 2, 5))));
        manager.close();
        // Two requests for two different keys mean two source calls.
        assertEquals(2, fetches[0]);

        // A new manager reads the stored tile from tilecache.db without asking the source.
        TileManager again = new TileManager(RuntimeEnvironment.getApplication(), new TestLayer(), source);
        assertArrayEquals(new byte[]{3, 5, 4}, again.fetchTileData(new TileRequest(product, new TileKey(4, 3, 5))));
        // The count is still 2, so the tile came from the disk cache and not from the source.
        assertEquals(2, fetches[0]);
        again.close();
    }

    /**
     * The Layer lifecycle hooks are empty because only the cache is exercised.
     */
    private static class TestLayer extends Layer {
        @Override
        protected void onCreate(LayerOptions options) {
        }

        @Override
        protected void onDestroy() {
        }
    }
}
