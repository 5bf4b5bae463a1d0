/*
 * Map geometry shared by the Google and Mapbox layers.
 */
package com.bradanor.velocityweather.Utilities;

import android.graphics.PointF;
import android.graphics.Rect;

public final class MapHelper {
    private MapHelper() {
    }

    /**
     * A WMS request area: the screen frame it covers, the image size to ask for in pixels, and its
     * north-east and south-west corners in Web Mercator (EPSG:3857) meters.
     */
    public static class WMSMapRect {
        public Rect frame;
        public int imageWidth;
        public int imageHeight;
        public PointF ne;
        public PointF sw;
    }
}
