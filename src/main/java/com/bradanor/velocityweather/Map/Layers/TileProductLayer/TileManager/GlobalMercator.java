/*
 * Spherical (Web) Mercator tile math in the TMS scheme: at zoom z the world is 2^z tiles wide and
 * high, column 0 starts at 180°W and row 0 at the south edge (about 85.05°S). Tile coordinates
 * are fractional; their whole part is the tile's column or row.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

public final class GlobalMercator {

    /**
     * The latitude at which the square Mercator world ends, north and south.
     */
    private static final double MAX_LATITUDE = 85.0511287798066;

    private GlobalMercator() {
    }

    public static final class Point {
        public final double x;
        public final double y;

        Point(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    public static final class LatLon {
        public final double lat;
        public final double lon;

        LatLon(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }
    }

    /**
     * Latitudes past the Mercator limit, and longitude 180, fall in the outermost tiles, so x and
     * y stay within 0..2^zoom.
     */
    public static Point latLonToTile(double lat, double lon, int zoom) {
        double n = 1 << zoom;
        double latRad = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat)));
        double x = (lon + 180.0) / 360.0 * n;
        double y = (1.0 + Math.log(Math.tan(latRad) + 1.0 / Math.cos(latRad)) / Math.PI) / 2.0 * n;
        double last = Math.nextDown(n);
        return new Point(Math.max(0, Math.min(last, x)), Math.max(0, Math.min(last, y)));
    }

    /**
     * The south-west corner of tile (x, y); tile (x + 1, y + 1) gives its north-east corner.
     */
    public static LatLon tileToLatLon(int x, int y, int zoom) {
        double n = 1 << zoom;
        double lon = x / n * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (2.0 * y / n - 1.0))));
        return new LatLon(lat, lon);
    }
}
