package com.sybemex.forecastsdk.ui.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.utils.Util;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

class MapUtil {

    /**
     * @param c
     * @return Returns default Bitmap for a place marker
     */
    public static Bitmap getDefaultLocationBitmap(Context c) {
        Bitmap bitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.default_loc);
        bitmap = resize(bitmap, 50, 50);
        bitmap = Util.makeSquare(bitmap);

        int height = bitmap.getHeight() + (6 * 2);
        int width = bitmap.getWidth() + (6 * 2);
        Bitmap def = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(def);

        Paint paint = new Paint();

        paint.setColor(Color.WHITE);
        RectF rectF = new RectF(0, 0, width, height);

        canvas.drawRoundRect(rectF, 5, 5, paint);
        canvas.drawBitmap(bitmap, 6, 6, paint);

        return def;
    }

    /**
     * @param lat      - latitude
     * @param lng      - longitude
     * @param gMap     - map to place the marker on
     * @param c        -Context
     * @return Places a marker at the given lat, lon
     */
    public static Marker placeMarkerAt(double lat, double lng, GoogleMap gMap, Context c) {
        if(gMap == null)
        {
            return null;
        }
        Bitmap b = MapUtil.getDefaultLocationBitmap(c);
        return gMap.addMarker(new MarkerOptions()
            .position(new LatLng(lat, lng))
            .icon(BitmapDescriptorFactory.fromBitmap(b)));
    }
    
    // Keeps the bitmap's aspect ratio, fixing the height when the target is wider than tall, otherwise the width
    private static Bitmap resize(Bitmap b, int w, int h) {
        if (h > 0 && w > 0) {
            float aspect = (float) b.getWidth() / b.getHeight();
            float width = w;
            float height = h;
            if (width / height > 1.0f) {
                w = (int) (height * aspect);
            } else {
                h = (int) (width / aspect);
            }

            b = Bitmap.createScaledBitmap(b, w, h, true);

        }

        return b;
    }

}
