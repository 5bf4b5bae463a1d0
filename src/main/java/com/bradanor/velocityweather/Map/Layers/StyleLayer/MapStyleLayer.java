/*
 * Draws a map style product as tiles. onCreate builds a TileManager whose data source is an inner
 * class that fetches each tile synchronously with MapProductRequest. Camera changes ask the
 * manager to refresh tiles for the new view, and onDestroy closes it. productCode is set once in
 * onCreate and read by every tile fetch afterwards.
 */
package com.bradanor.velocityweather.Map.Layers.StyleLayer;

import android.graphics.Paint;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Requests.MapProductRequest;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager.TileManager;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager.TileManagerDataSource;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;

public final class MapStyleLayer extends Layer {

    private Paint paint = new Paint();
    private String productCode = null;

    private TileManager tileManager;

    @Override protected void onCreate(LayerOptions layerOptions) {
        MapStyleLayerOptions options = (MapStyleLayerOptions)layerOptions;
        productCode = options.productCode;

        // Anti-aliasing and bitmap filtering are switched on for this paint. The shown code never
        // uses the paint after this.
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        tileManager = new TileManager(getContext(), this, new MapTileDataSource());
        // Opacity is fixed at 1 here; layer opacity settings are not applied to these tiles.
        tileManager.setProduct(productCode, 1, getZIndex());
        tileManager.updateTiles(getCameraPosition(), getProjection());
    }

    @Override
    protected void onCameraChange(CameraPosition position, Projection projection) {
        // Reads the camera and projection from the layer's getters rather than from the arguments
        // passed in.
        tileManager.updateTiles(getCameraPosition(), getProjection());
    }

    @Override protected void onDestroy() {
        tileManager.close();
    }

    private class MapTileDataSource implements TileManagerDataSource {

        @Nullable
        @Override
        public byte[] fetchTileData(int x, int y, int zoom) {
            // Mirrors the row index while x stays unchanged. Example: zoom 3 gives n = 8, so row y
            // = 0 is requested as row 7 and y = 7 as row 0.
            int n = 1 << zoom; // 2^z;
            return new MapProductRequest(productCode, zoom, x, n - y - 1).executeSync();
        }
    }
}
