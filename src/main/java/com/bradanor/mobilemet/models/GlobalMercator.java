/*
 * Converts between latitude/longitude and fractional tile-grid positions on a spherical Mercator
 * grid for zoom levels 0 to 21. Both conversions go through projected meters centred at 0, shifted
 * by half of the 40075016.69-meter extent. The y axis grows northward, so tile row 0 is the
 * southern edge. resolutions holds the extent divided by 2^zoom and is filled once in the static
 * block.
 */
package com.bradanor.mobilemet.models;

public class GlobalMercator {
    // Width in meters of one tile for each zoom level 0..21
    private static final double[] resolutions = new double[22];

    public static class LatLon {
        public final double lat;
        public final double lon;

        public LatLon(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        @Override
        public String toString() {
            return String.format("( %1$.6f, %2$.6f )", new Object[]{Double.valueOf(this.lat), Double.valueOf(this.lon)});
        }
    }

    public static class Point {
        public final double x;
        public final double y;

        public Point(double x, double y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return String.format("( %1$.6f, %2$.6f )", new Object[]{Double.valueOf(this.x), Double.valueOf(this.y)});
        }
    }

    static {
        int i = 0;
        while (i <= 21) {
            // For example, zoom 0 gives 40075016.69 and zoom 1 gives 20037508.34, half the extent.
            resolutions[i] = 40075016.68557849d / Math.pow(2.0d, (double) i);
            i++;
        }
    }

    /**
     * The zoom is clamped to 0..21 so it always indexes resolutions. For example, at zoom 1 with
     * tile (1, 1) the meters are (0, 0). Longitude is then 0, and latitude is (2·atan(e^0) −
     * π/2)·57.2958 = 0. Tile x 0 gives longitude −180.
     */
    public static LatLon getTileCorner(double tileX, double tileY, int zoom) {
        if (zoom < 0) {
            zoom = 0;
        } else if (zoom > 21) {
            zoom = 21;
        }
        double resolution = resolutions[zoom];
        Point meters = new Point(tileX * resolution - 20037508.342789244d, tileY * resolution - 20037508.342789244d);
        // meters.y divided by the half-extent and multiplied by π is the Mercator y in radians.
        // 2·atan(exp(y)) − π/2 turns it back into latitude, and 57.2958 converts radians to
        // degrees.
        double lat = (Math.atan(Math.exp(meters.y / 20037508.342789244d * 180.0d * 3.141592653589793d / 180.0d)) * 2.0d - 1.5707963267948966d) * 57.29577951308232d;
        return new LatLon(lat, meters.x / 20037508.342789244d * 180.0d);
    }

    /**
     * The inverse of getTileCorner. Longitude scales linearly to meters, and latitude goes through
     * ln(tan((lat+90)·π/360)). Both are shifted by the half-extent and divided by the tile width,
     * so (0, 0) at zoom 1 gives grid (1, 1). The result is fractional and is not floored.
     */
    public static Point getTileGridCoords(double lat, double lon, int zoom) {
        if (zoom < 0) {
            zoom = 0;
        } else if (zoom > 21) {
            zoom = 21;
        }
        Point point = new Point(lon * 20037508.342789244d / 180.0d, Math.log(Math.tan((lat + 90.0d) * 3.141592653589793d / 360.0d)) / 0.017453292519943295d * 20037508.342789244d / 180.0d);
        double resolution = resolutions[zoom];
        Point gridPoint = new Point((point.x + 20037508.342789244d) / resolution, (point.y + 20037508.342789244d) / resolution);
        return new Point(gridPoint.x, gridPoint.y);
    }
}
