/*
 * Base for map layers that animate. Adds a timestep (default 1) and an animated flag (default
 * true) that subclasses may change, the Animation each subclass must supply, and the visible
 * region snapped outward to whole tiles one zoom level finer than the camera, both as map bounds
 * (where animation frames are drawn) and as the WMS request area (the frames' extent and size).
 */
package com.bradanor.velocityweather.Map;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager.GlobalMercator;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public abstract class AnimationLayer extends Layer {

    /**
     * Half the Web Mercator world width in meters.
     */
    private static final double ORIGIN_SHIFT = 20037508.342789244;

    protected float timestep = 1f;
    protected boolean animated = true;

    public abstract Animation getAnimation();

    public LatLngBounds getAlignedVisibleRegion() {
        int zoom = alignedZoom();
        return tileBounds(alignedTiles(zoom), zoom);
    }

    public MapHelper.WMSMapRect getAlignedWMSMapRect() {
        int zoom = alignedZoom();
        int[] tiles = alignedTiles(zoom);
        LatLngBounds bounds = tileBounds(tiles, zoom);

        MapHelper.WMSMapRect rect = new MapHelper.WMSMapRect();
        // Screen y grows downward, so the top comes from the north-east corner.
        Point sw = getProjection().toScreenLocation(bounds.southwest);
        Point ne = getProjection().toScreenLocation(bounds.northeast);
        rect.frame = new Rect(sw.x, ne.y, ne.x, sw.y);
        rect.imageWidth = (tiles[2] - tiles[0]) * 256;
        rect.imageHeight = (tiles[3] - tiles[1]) * 256;
        double tileMeters = 2 * ORIGIN_SHIFT / (1 << zoom);
        rect.sw = new PointF(Math.round(tiles[0] * tileMeters - ORIGIN_SHIFT), Math.round(tiles[1] * tileMeters - ORIGIN_SHIFT));
        rect.ne = new PointF(Math.round(tiles[2] * tileMeters - ORIGIN_SHIFT), Math.round(tiles[3] * tileMeters - ORIGIN_SHIFT));
        return rect;
    }

    private int alignedZoom() {
        return (int) getCameraPosition().zoom + 1;
    }

    /**
     * Tile edges {west column, south row, east column, north row} around the visible region. A
     * region across the ±180 meridian keeps only its wider side: for west 170 and east -175 the
     * west side spans 10° and the east side 5°, so the east edge moves to 180.
     */
    private int[] alignedTiles(int zoom) {
        LatLngBounds bounds = getVisibleRegionBounds();
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        if (west > east) {
            if (Math.abs(-180 - east) > Math.abs(west - 180)) {
                west = -180;
            } else {
                east = 180;
            }
        }
        GlobalMercator.Point sw = GlobalMercator.latLonToTile(bounds.southwest.latitude, west, zoom);
        GlobalMercator.Point ne = GlobalMercator.latLonToTile(bounds.northeast.latitude, east, zoom);
        return new int[]{(int) sw.x, (int) sw.y, (int) ne.x + 1, (int) ne.y + 1};
    }

    /**
     * Longitude 180 is kept just inside, since LatLng would turn it into -180.
     */
    private static LatLngBounds tileBounds(int[] tiles, int zoom) {
        GlobalMercator.LatLon sw = GlobalMercator.tileToLatLon(tiles[0], tiles[1], zoom);
        GlobalMercator.LatLon ne = GlobalMercator.tileToLatLon(tiles[2], tiles[3], zoom);
        return new LatLngBounds(new LatLng(sw.lat, sw.lon), new LatLng(ne.lat, Math.min(ne.lon, 179.9999)));
    }
}
