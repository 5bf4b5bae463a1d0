/*
 * Draws each sensor's marker icon at runtime as a pill-shaped bitmap with the condition's weather
 * image and, when present, its temperature text. It then adds the marker to the map and pairs it
 * with a SensorModel of the sensor and condition. The bitmap's width is fixed padding plus the
 * measured text width, so measuring and drawing must use the same text size or the text would
 * overflow or leave a gap.
 */
package com.bradanor.velocityweather.Map.Layers.Sensors.Basic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.Sensors.SensorModel;
import com.bradanor.velocityweather.Map.Layers.Sensors.SensorsLayer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A layer that shows weather sensors.
 * The default sensors icon style.
 */
public class BasicSensorsLayer extends SensorsLayer {

    @Override
    protected void addSensorMarker(Sensor sensor, Condition condition) {
        final Context context = getContext();
        final float density = getScale();

        // The icon is 25 dp tall. At density 2 that gives 50 pixels, a text size of 35 and a base
        // width of 70 before the temperature text is added.
        final int pixels = (int) (density * 25);
        final Paint textPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPainter.setTextSize(pixels * 0.7f);

        // The 35 dp base covers the 25 dp square image, its 3 dp inset and 7 dp of trailing space
        // after the text.
        int width = (int) (density * 35);
        if (condition.temperature != null) {
            final String tempText = condition.temperature.getDescription(Units.Celsius, Units.Fahrenheit);
            width += textPainter.measureText(tempText);
        }

        // create a transparent canvas
        final Bitmap bitmap = Bitmap.createBitmap(width, pixels, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // background
        final RectF bgRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        // A translucent black background keeps the white text and the image readable over the map.
        paint.setColor(Color.parseColor("#b0000000"));
        // Corner radii of half the height turn both ends into semicircles.
        canvas.drawRoundRect(bgRect, 0.5f * canvas.getHeight(), 0.5f * canvas.getHeight(), paint);

        // weather image
        final int weatherId = Resources.getConditionImageId(condition.weatherCodeValue, condition.daylight);
        final Bitmap weatherBitmap = MediaManager.getInstance().getBitmap(context, weatherId);
        if (weatherBitmap != null) {
            // The image is scaled into a square as tall as the icon and moved 3 dp from the left
            // edge. A missing bitmap leaves that space empty.
            final Rect weatherRect = new Rect(
                    (int) (3 * density),
                    0,
                    canvas.getHeight() + (int) (3 * density),
                    canvas.getHeight()
            );
            canvas.drawBitmap(weatherBitmap, null, weatherRect, null);
        }

        paint.setColor(Color.WHITE);
        // temperature
        if (condition.temperature != null) {
            // This uses the same 0.7 ratio as textPainter, because the canvas height equals
            // pixels, so the drawn text matches the width measured earlier.
            paint.setTextSize(canvas.getHeight() * 0.7f);
            final String tempText = condition.temperature.getDescription(Units.Celsius, Units.Fahrenheit);
            // The text starts where the image square ends, and its baseline sits at three quarters
            // of the height.
            canvas.drawText(tempText, canvas.getHeight() + (int) (3 * density), canvas.getHeight() * 0.75f, paint);
        }

        final BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
        bitmap.recycle();

        final Marker marker = addMarker(new MarkerOptions()
                .position(sensor.coordinate)
                .icon(icon)
                .zIndex(getZIndex()));

        // Pairs the new marker with the sensor and its condition in the base layer's bookkeeping.
        addMarkerModel(marker, new SensorModel(sensor, condition));
    }

    @Override
    protected void onCreate(LayerOptions options) {
        // Options of any other type are rejected before the base layer is set up with them.
        Preconditions.checkInstanceOf(options, BasicSensorsLayerOptions.class);
        super.onCreate(options);
    }
}
