/*
 * Converts between geographic coordinates, spherical Web Mercator meters, tile-grid indices and
 * screen pixels to describe the part of the map on screen. The visible-rect methods read the view
 * size and projection, cut bounds that cross the ±180 meridian down to one side, and fill a
 * MapHelper.WMSMapRect with a screen frame, an image size and corner positions in meters. The
 * rounded variants first snap the corners outward to whole tile edges. Apart from the tile-size
 * table filled once at class load, the helper holds no state.
 */
package com.bradanor.velocityweather.Mapbox;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.location.Location;
import android.view.View;

import com.bradanor.velocityweather.Utilities.MapHelper;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.LatLngQuad;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.maps.Projection;

public final class MapboxHelper {
    private MapboxHelper() {
    }

    /**
     * Tile edge length in meters for zooms 0 to 21; both tile methods clamp zoom into this range
     * before indexing.
     */
    private static final double[] metersPerTileByZoom = new double[22];

    static {
        for (int zoomLevel = 0; zoomLevel < 22; ++zoomLevel) {
            // Earth's equatorial circumference (about 40,075,017 m) halved once per zoom level, so
            // zoom 0 is one world-wide tile and zoom 1 is 20,037,508 m.
            metersPerTileByZoom[zoomLevel] = 2 * Math.PI * 6378137 / Math.pow(2, zoomLevel);
        }
    }

    /**
     * Spherical Web Mercator projection; for example longitude 180 gives x ≈ 20,037,508 m and
     * latitude 0 gives y = 0 because tan(π/4) = 1.
     */
    private static PointF latLngToMeters(final LatLng latLng) {
        PointF pointF = new PointF();

        // meters per degree of longitude at the equator
        final double metersPerDegree = 111319.49067;
        pointF.x = (float) (latLng.getLongitude() * metersPerDegree);
        pointF.y = (float)
                (
                    Math.log(
                        Math.tan((90 + latLng.getLatitude()) * Math.PI / 360.0))
                         / (Math.PI / 180.0)
                         * metersPerDegree
                );

        return pointF;
    }

    /**
     * Calculate rect visible region.
     *
     * @param mapView   the map view
     * @param projection the map projection
     * @return the visible region
     */
    public static LatLngBounds calcVisibleRegion(View mapView, Projection projection) {
        // The result is narrowed to int here, and the center point below uses integer division, so
        // an odd width of 1081 gives a center x of 540.
        final int miniMapWidth = mapView.getWidth();
        final int miniMapHeight = mapView.getHeight();
        // Corner longitudes are unwrapped relative to the center longitude
        final PointF center = new PointF(miniMapWidth / 2, miniMapHeight / 2);
        // Corner longitudes are shifted to lie within 180° of this center longitude. This keeps
        // the spread across the antimeridian contiguous: center 179 with a corner at -179 gives
        // 181.
        final LatLng centerLatLng = projection.fromScreenLocation(center);
        final double centralLongitude = centerLatLng.getLongitude();
        // The northwest corner seeds the running extremes, so only the other three corners are
        // listed here.
        final PointF[] corners = {
                new PointF(miniMapWidth, 0),
                new PointF(miniMapWidth, miniMapHeight),
                new PointF(0, miniMapHeight)
        };
        final LatLng northwest = projection.fromScreenLocation(new PointF(0, 0));
        // The min/max X variables hold latitudes and the Y variables hold longitudes.
        double minX = northwest.getLatitude();
        double maxX = minX;
        double minY = wrapLongitudeNear(northwest.getLongitude(), centralLongitude);
        double maxY = minY;

        for (final PointF p : corners) {
            final LatLng latLng = projection.fromScreenLocation(p);
            final double x = latLng.getLatitude();
            final double y = wrapLongitudeNear(latLng.getLongitude(), centralLongitude);
            // The else-if is enough because min and max start equal, so one value cannot beat
            // both.
            if (x < minX) {
                minX = x;
            } else if (x > maxX) {
                maxX = x;
            }
            if (y < minY) {
                minY = y;
            } else if (y > maxY) {
                maxY = y;
            }
        }

        // Longitudes go back into -180..180, so a range that crosses the antimeridian comes out
        // with its west value greater than its east value (181 becomes -179).
        return LatLngBounds.from(maxX, normalizeLongitude(maxY), minX, normalizeLongitude(minY));
    }

    /**
     * The result is the distance in meters along Android's Location model of the Earth.
     */
    public static float distanceBetween(LatLng sourceLocation, LatLng destinationLocation) {
        Location source = new Location("point 1");
        source.setLatitude(sourceLocation.getLatitude());
        source.setLongitude(sourceLocation.getLongitude());

        Location dest = new Location("point 2");
        dest.setLatitude(destinationLocation.getLatitude());
        dest.setLongitude(destinationLocation.getLongitude());

        return source.distanceTo(dest);
    }

    /**
     * The rect's ne and sw positions in meters give the four corners: the northwest corner takes
     * the sw x and the ne y, and the southeast corner takes the ne x and the sw y.
     */
    public static LatLngQuad getQuad(MapHelper.WMSMapRect rect) {
        LatLng ne = metersToLatLng(rect.ne.x,rect.ne.y);
        LatLng nw = metersToLatLng(rect.sw.x,rect.ne.y);
        LatLng sw = metersToLatLng(rect.sw.x,rect.sw.y);
        LatLng se = metersToLatLng(rect.ne.x,rect.sw.y);
        // LatLngQuad takes its corners clockwise from top-left.
        return new LatLngQuad(nw,ne,se,sw);
    }



    /**
     * Bounds are expanded outward to the edges of the tiles that contain their corners at the
     * given zoom. This gives image requests whole-tile alignment.
     */
    public static LatLngBounds getRoundedVisibleRegion(LatLngBounds targetBounds, int zoom) {
        MapHelper.WMSMapRect result = new MapHelper.WMSMapRect();

        LatLng ne = targetBounds.getNorthEast();
        LatLng sw = targetBounds.getSouthWest();

        //the longitude east - west intersects the - + 180, we have to take account of it
        if (sw.getLongitude() > ne.getLongitude()) {
            // Bounds crossing ±180 keep only their wider side. For sw 170 and ne -175, the east
            // part spans 5° and the west part spans 10°, so ne is moved to 179.9.
            if (Math.abs(-180 - ne.getLongitude()) > Math.abs(sw.getLongitude() - 180)) {
                sw = new LatLng(sw.getLatitude(), -180);
            } else {
                // 179.9 instead of 180 keeps the tile x below 2^zoom; at exactly 180,
                // getTileGridCoords returns 2^zoom, one past the last tile.
                ne = new LatLng(ne.getLatitude(), 179.9);
            }
        }

        Point neTile = getTileGridCoords(ne.getLatitude(), ne.getLongitude(), zoom);
        // Tile rows grow northward in this grid, so index plus one in both axes is the northeast
        // corner of the ne tile.
        Point neTileSouthwest = new Point(neTile.x + 1, neTile.y + 1);
        LatLng negeographicLL = getTileCorner(neTileSouthwest.x, neTileSouthwest.y, zoom);

        // The sw tile's own index is already its southwest corner.
        Point swTile = getTileGridCoords(sw.getLatitude(), sw.getLongitude(), zoom);
        Point swTileNortheast = new Point(swTile.x, swTile.y);
        LatLng swgeographicLL = getTileCorner(swTileNortheast.x, swTileNortheast.y, zoom);

        // The tile-aligned north, east, south and west edges, in that argument order.
        return LatLngBounds.from(negeographicLL.getLatitude(), negeographicLL.getLongitude(),
                swgeographicLL.getLatitude(), swgeographicLL.getLongitude());

    }

    /**
     * Gets the rounded visible Web Mercator rect
     *
     * @return Returns the Web Mercator rectangular associated with the rounded visible region
     */
    public static MapHelper.WMSMapRect getRoundedVisibleWMSMapRect(Projection mercatorProjection, int zoom) {
        // Works one zoom level finer than the camera's integer zoom; a camera at 5.8 arrives as 5
        // and uses zoom 6 tiles.
        zoom++;
        MapHelper.WMSMapRect result = new MapHelper.WMSMapRect();

        // Unlike calcVisibleRegion, this reads the bounds straight from the projection.
        LatLngBounds targetBounds = mercatorProjection.getVisibleRegion().latLngBounds;

        LatLng ne = targetBounds.getNorthEast();
        LatLng sw = targetBounds.getSouthWest();

        //the longitude east - west intersects the - + 180, we have to take account of it
        if (sw.getLongitude() > ne.getLongitude()) {
            // The same wider-side rule as in getRoundedVisibleRegion is applied to bounds that
            // cross ±180.
            if (Math.abs(-180 - ne.getLongitude()) > Math.abs(sw.getLongitude() - 180)) {
                sw = new LatLng(sw.getLatitude(), -180);
            } else {
                ne = new LatLng(ne.getLatitude(), 179.9);
            }
        }

        // The corners are snapped outward to tile edges exactly as in getRoundedVisibleRegion.
        Point neTile = getTileGridCoords(ne.getLatitude(), ne.getLongitude(), zoom);
        Point neTileSouthwest = new Point(neTile.x + 1, neTile.y + 1);

        LatLng negeographicLL = getTileCorner(neTileSouthwest.x, neTileSouthwest.y, zoom);

        Point swTile = getTileGridCoords(sw.getLatitude(), sw.getLongitude(), zoom);
        Point swTileNortheast = new Point(swTile.x, swTile.y);

        LatLng swgeographicLL = getTileCorner(swTileNortheast.x, swTileNortheast.y, zoom);

        // The snapped corners are projected back to screen pixels, so the frame can extend past
        // the view edges.
        PointF swT = mercatorProjection.toScreenLocation(swgeographicLL);
        PointF neT = mercatorProjection.toScreenLocation(negeographicLL);
        // Screen y grows downward, so the top comes from the northeast point and the bottom from
        // the southwest point.
        result.frame = new Rect(Math.round(swT.x), Math.round(neT.y),
                Math.round(neT.x), Math.round(swT.y));

        // Set the image width and height
        result.imageWidth = (neTileSouthwest.x - swTileNortheast.x) * 256;
        // Each tile is 256 px. Spanning tiles x 10 to 12 gives 13 - 10 = 3 tiles, which is 768 px.
        result.imageHeight = (neTileSouthwest.y - swTileNortheast.y) * 256;

        // Corner positions are stored in Mercator meters, rounded to whole meters.
        result.ne = latLngToMeters(negeographicLL);
        result.ne = new PointF(Math.round(result.ne.x), Math.round(result.ne.y));

        result.sw = latLngToMeters(swgeographicLL);
        result.sw = new PointF(Math.round(result.sw.x), Math.round(result.sw.y));

        return result;
    }

    /**
     * Moves x by one 360° turn toward nearTo when it is more than 180° away. Only one turn is
     * applied, so inputs farther than 540° away stay outside the range.
     */
    private static double wrapLongitudeNear(double x, double nearTo) {
        if (x > nearTo + 180) {
            return x - 360;
        }
        return x < nearTo - 180 ? x + 360 : x;
    }

    /**
     * Brings a value at most one turn outside -180..180 back inside, so 181 becomes -179.
     */
    private static double normalizeLongitude(double lon) {
        if (lon < -180) {
            return lon + 360;
        }
        return lon > 180 ? lon - 360 : lon;
    }

    /**
     * Returns the geographic position of the lower-left corner of tile (tilex, tiley). Passing
     * index + 1 gives the next edge over.
     */
    public static LatLng getTileCorner(double tilex, double tiley, int zoom) {
        // Half the Mercator world width in meters. It shifts the grid origin from the projection
        // center to the southwest corner of the world.
        final double originShift = 20037508.342789244;
        if (zoom < 0) {
            zoom = 0;
        } else if (zoom > 21) {
            zoom = 21;
        }
        final double scale = metersPerTileByZoom[zoom];

        final PointF tileCornerMeters;
        // At zoom 1, tile (1, 1) gives 1 × 20,037,508 - 20,037,508 = 0 in both axes, which is
        // LatLng(0, 0).
        tileCornerMeters = new PointF((float)((tilex * scale) - originShift), (float) ((tiley * scale) - originShift));

        return metersToLatLng(tileCornerMeters.x, tileCornerMeters.y);
    }

    /**
     * Returns the tile column and row containing a point, with rows counted from the south edge of
     * the world.
     */
    public static Point getTileGridCoords(double latLat, double latLong, int zoom) {
        final double originShift = 20037508.342789244;
        if (zoom < 0) {
            zoom = 0;
        } else if (zoom > 21) {
            zoom = 21;
        }

        // The same Mercator formula as latLngToMeters, because originShift / 180 equals the meters
        // per degree used there.
        final PointF mercPt = new PointF((float) (latLong * originShift / 180.0),
                (float) (Math.log(Math.tan((latLat + 90.0) * Math.PI / 360.0)) / (Math.PI / 180.0)
                        * originShift / 180.0));
        final double originX = mercPt.x;
        final double originY = mercPt.y;

        final double scale = metersPerTileByZoom[zoom];
        // At zoom 1, lon 10 gives (1,113,195 + 20,037,508) / 20,037,508 ≈ 1.06, which is column 1.
        final PointF tile = new PointF((float)((originX + originShift) / scale),
                (float) ((originY + originShift) / scale));

        // Casting to int drops the fraction; for in-range input the values are never negative, so
        // this picks the tile the point falls in.
        return new Point((int) tile.x, (int) tile.y);
    }

    /**
     * Gets the visible Web Mercator rect
     *
     * @return Returns the Web Mercator rectangular associated with the visible region
     */
    public static MapHelper.WMSMapRect getVisibleWMSMapRect(final View mapView, Projection mercatorProjection) {

        // A span of 1 makes the image size equal to the view's measured size.
        return getVisibleWMSMapRect(mapView, mercatorProjection, 1.0f);
    }

    /**
     * The test is plain numeric overlap on each axis, inclusive, so bounds that share only an edge
     * count as intersecting.
     */
    public static boolean intersects(LatLngBounds latLngBounds,LatLngBounds bounds2) {
        boolean latOverlap = (latLngBounds.getNorthEast().getLatitude() >= bounds2.getSouthWest().getLatitude())
                && (latLngBounds.getSouthWest().getLatitude() <= bounds2.getNorthEast().getLatitude());

        boolean lonOverlap = (latLngBounds.getNorthEast().getLongitude() >= bounds2.getSouthWest().getLongitude())
                && (latLngBounds.getSouthWest().getLongitude() <= bounds2.getNorthEast().getLongitude());
        return latOverlap && lonOverlap;
    }

    /**
     * Inverse of the Mercator projection: x = originShift gives longitude 180, and y = 0 gives
     * latitude 0.
     */
    public static LatLng metersToLatLng(double x, double y) {
        final double originShift = 20037508.342789244;
        final double lon = (x / originShift) * 180.0;
        double lat = (y / originShift) * 180.0;

        // The Mercator y expressed in degrees is turned back into latitude using 2·atan(e^y) -
        // π/2.
        lat = (2 * Math.atan(Math.exp(lat * Math.PI / 180.0)) - Math.PI / 2.0) * (180 / Math.PI);
        return new LatLng(lat, lon);
    }

    /**
     * Transection rectangles boolean.
     *
     * @param visibleRegion  the visible region
     * @param imageLatLngBounds the map rect
     * @return the boolean
     */
    public static boolean transectionRectangles(final VisibleRegion visibleRegion, final LatLngBounds imageLatLngBounds) {
        // farLeft is the top-left visible corner and nearRight is the bottom-right one.
        boolean lonOverlap = (visibleRegion.farLeft.getLongitude() < imageLatLngBounds.getNorthEast().getLongitude()) && (visibleRegion.nearRight.getLongitude() > imageLatLngBounds.getSouthWest().getLongitude());
        // The comparisons are strict, so unlike intersects, an image that only touches the visible
        // edge does not count.
        boolean latOverlap = (visibleRegion.farLeft.getLatitude() > imageLatLngBounds.getSouthWest().getLatitude()) && (visibleRegion.nearRight.getLatitude() < imageLatLngBounds.getNorthEast().getLatitude());
        return lonOverlap && latOverlap;
    }

    /**
     * Gets the visible rect
     *
     * @param mapView      the map view
     * @param mercatorProjection                 the map projection
     * @param tilesLonSpan the divisor applied to the view size to get the image size
     * @return the visible rect
     */
    public static MapHelper.WMSMapRect getVisibleWMSMapRect(final View mapView, Projection mercatorProjection, final float tilesLonSpan) {
            MapHelper.WMSMapRect result = new MapHelper.WMSMapRect();
        // Bounds come from the view's four corners, so they may have west greater than east when
        // the antimeridian is on screen.
        LatLngBounds wmsLatLngBounds = MapboxHelper.calcVisibleRegion(mapView, mercatorProjection);

        LatLng ne = wmsLatLngBounds.getNorthEast();
        LatLng sw = wmsLatLngBounds.getSouthWest();

        PointF neT;
        PointF swT;

        //the longitude east - west intersects the - + 180, we have to take account of it
        if (sw.getLongitude() > ne.getLongitude()) {
            // Same wider-side rule as the rounded methods. The frame is then cut to the on-screen
            // part of the kept side.
            if ((float) Math.abs(-180 - ne.getLongitude()) > (float) Math.abs(sw.getLongitude() - 180)) {
                sw = new LatLng(sw.getLatitude(), -180);
                swT = mercatorProjection.toScreenLocation(sw);
                // The kept part runs from the -180 line on screen to the view's right edge.
                result.frame = new Rect(Math.round(swT.x), 0, mapView.getMeasuredWidth(), mapView.getMeasuredHeight());
            } else {
                ne = new LatLng(ne.getLatitude(), 179.9);
                neT = mercatorProjection.toScreenLocation(ne);
                // The kept part runs from the view's left edge to the 179.9 line on screen.
                result.frame = new Rect(0, 0, Math.round(neT.x), mapView.getMeasuredHeight());
            }
        } else {
            // With no crossing, the frame is the whole measured view.
            result.frame = new Rect(0, 0, mapView.getMeasuredWidth(), mapView.getMeasuredHeight());
        }

        // The view size is divided by tilesLonSpan: a 1080 px wide view with span 2 gives a 540 px
        // image.
        result.imageWidth = (int)(mapView.getMeasuredWidth() / tilesLonSpan);
        result.imageHeight = (int)(mapView.getMeasuredHeight() / tilesLonSpan);

        // Unlike the rounded variant, these meter positions are not rounded.
        result.ne = MapboxHelper.latLngToMeters(ne);
        result.sw = MapboxHelper.latLngToMeters(sw);
        return result;
    }
}
