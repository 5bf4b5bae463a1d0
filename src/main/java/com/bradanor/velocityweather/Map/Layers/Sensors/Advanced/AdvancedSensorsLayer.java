/*
 * Draws each sensor as two markers at its coordinate. The first is a rotated bitmap holding the
 * station circle, filled to show cloud cover and colored by flight category, plus a wind staff
 * with barbs and pennants. The second is an unrotated bitmap with temperature and dew point on the
 * left and the identifier on the right. addSensorMarker builds both bitmaps on a canvas, using
 * SensorPainter for the wind lines and colors, adds the markers, and registers both under one
 * SensorModel so that SensorsLayer treats them as one sensor for clicks and removal. All sizes are
 * multiplied by getScale().
 */
package com.bradanor.velocityweather.Map.Layers.Sensors.Advanced;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.Sensors.SensorModel;
import com.bradanor.velocityweather.Map.Layers.Sensors.SensorsLayer;
import com.bradanor.velocityweather.Utilities.FlightCategoryHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class AdvancedSensorsLayer extends SensorsLayer {

    @Override
    protected void addSensorMarker(Sensor station, Condition metar) {

        // Metar direction is offset by 90 degrees clockwise for the android canvas
        float rotation = metar.windDirection != null
                ? (float) (metar.windDirection.getSourceValue() - 90)
                : 0;

        // Min bound of rotation is 0
        while (rotation < 0) {
            // Negative results are wrapped into range; for example, a direction of 30 gives 30 −
            // 90 = −60, which becomes 300.
            rotation += 360;
        }

        float scale = getScale();

        // At scale 2 the bitmap is 130 × 60 px.
        int width = (int) (65 * scale);
        int height = (int) (30 * scale);
        // Create an empty bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Create an empty canvas
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Set up our center and radius values
        int radius = (canvas.getHeight() / 3) - (int) (2 * scale);
        // The radius is a third of the height minus 2·scale, and the center sits radius + 2·scale
        // in from the top-left. For example, scale 2 gives radius 16 and center (20, 20), which
        // leaves the rest of the width for the wind staff.
        Point center = new Point(radius + (int) (2 * scale), radius + (int) (2 * scale));

        // Create a square rectangle from our center and radius values. This will be used for the
        // outer circle.
        Rect rect = new Rect(center.x - radius,
                center.y - radius,
                center.x + radius,
                center.y + radius);

        // Set our initial. Sensor azimuths use north as up but the canvas draws with the y axis
        // flipped. So taking East and rotating 90 degrees clockwise will get our starting position.
        double initialAngle = metar.windDirection != null
                ? metar.windDirection.getSourceValue() - 90
                : 0;

        // Setup buffer wind values
        int pennants = 0;
        int barbs = 0;
        double speedInKnots;
        if (metar.windSpeed != null) {
            speedInKnots = metar.windSpeed.getValue(Units.Knot, Units.Knot);
            // Above 5, the speed is split into tens and a remainder, so 27 gives 2 pennants and a
            // remainder of 7. At 5 or below, barbs holds the rounded speed and no pennant is
            // drawn.
            if (speedInKnots > 5) {
                barbs = (int) speedInKnots % 10;
                pennants = (int) (speedInKnots / 10);
            } else {
                barbs = (int) Math.round(speedInKnots);
            }
        } else {
            speedInKnots = 0;
        }

        // Nothing is drawn for calm or missing wind. Otherwise every line runs along +x from the
        // circle's right edge at center.x + radius, and the marker rotation turns them to the wind
        // direction.
        if (speedInKnots > 0) {
            // From 50 up, one extra slanted line is drawn and the counts are forced to one pennant
            // and no barb; 65, for example, would otherwise give 6 pennants.
            if (speedInKnots >= 50) {
                SensorPainter.drawArrow(canvas, paint, scale,
                        new Point(radius * 5 + (center.x + radius), radius * 2 + center.y),
                        new Point(radius * 3 + (center.x + radius), center.y),
                        SensorPainter.getFlightColor(metar),
                        true);

                pennants = 1;
                barbs = 0;
            }

            // Pennant i spans from (4 + 0.9i)·radius to (5 + 0.9i)·radius past the edge, dropping
            // from the staff to 2·radius below it. Each successive pennant therefore steps
            // 0.9·radius along the staff.
            for (int i = 0; i < pennants; i++) {
                SensorPainter.drawArrow(canvas, paint, scale,
                        new Point((int) ((4 + 0.9 * i) * radius + (center.x + radius)), center.y),
                        new Point((int) ((5 + 0.9 * i) * radius + (center.x + radius)), radius * 2 + center.y),
                        SensorPainter.getFlightColor(metar),
                        true);
            }

            // A remainder of 5 or more adds one barb, positioned as if there were one pennant when
            // there are none. Smaller remainders draw no barb.
            if (barbs >= 5) {
                SensorPainter.drawArrow(canvas, paint, scale,
                        new Point((int) ((4 + 0.9 * (pennants == 0 ? 1 : pennants)) * radius + (center.x + radius)), center.y),
                        new Point((int) ((5 + 0.9 * (pennants == 0 ? 1 : pennants) - .5) * radius + (center.x + radius)), center.y + radius),
                        SensorPainter.getFlightColor(metar),
                        true);
            }

            // The staff itself runs 4.1·radius from the circle edge, e.g. about 65 px at radius
            // 16. It is drawn last and without the flag inset.
            SensorPainter.drawArrow(canvas, paint, scale,
                    new Point(center.x + radius, center.y),
                    new Point((int) (4 * 1.025 * radius + (center.x + radius)), center.y),
                    SensorPainter.getFlightColor(metar),
                    false);
        }

        // The start angle for the cover wedge equals minus the wind direction. Combined with the
        // marker rotation of direction − 90, the wedge always begins at the top of the displayed
        // circle.
        float initialAngleSweepAngle = (float) (-90 - initialAngle);

        // 360 draws a full disc. It is kept when cover is 100 or more, when there is neither cover
        // nor a raw METAR, and when the raw METAR has no visibility or an unmatched category.
        float cloudAngle = 360;

        if (metar.cloudCover != null) {
            double cloudPercent = metar.cloudCover.getSourceValue();

            // Cover is rounded down to quarters; for example, 60 gives a 180° half disc, and
            // anything below 25 gives no wedge.
            if (cloudPercent < 25) {
                cloudAngle = 0;
            } else if (cloudPercent < 50) {
                cloudAngle = 90;
            } else if (cloudPercent < 75) {
                cloudAngle = 180;
            } else if (cloudPercent < 100) {
                cloudAngle = 270;
            }
        } else if (metar.rawMetar != null) {
            if (metar.visibility != null) {
                double visbilityInMiles = metar.visibility.getSourceValue() * 0.000621371204033494;
                // Without a cover value, the quarters come from FlightCategoryHelper's category
                // for the raw METAR and the scaled visibility: categories 0, 1 and 2 give 90°,
                // 180° and 270°.
                switch (FlightCategoryHelper.getFlightCategory(metar.rawMetar, visbilityInMiles)) {
                    case Condition.VFR:
                        cloudAngle = 90;
                        break;
                    case Condition.MVFR:
                        cloudAngle = 180;
                        break;
                    case Condition.IFR:
                        cloudAngle = 270;
                        break;
                    default:
                        break;
                }
            }
        }

        // Select our color depending on the flight rules for that particular airport
        paint.setColor(SensorPainter.getFlightColor(metar));
        paint.setStyle(Paint.Style.FILL);

        RectF cloudRectF = new RectF(center.x - radius,
                center.y - radius,
                center.x + radius,
                center.y + radius);
        canvas.drawArc(cloudRectF, initialAngleSweepAngle, cloudAngle, true, paint);

        // A black wedge outline is added only for partial sweeps, where the radius edges stand
        // against the empty part of the circle.
        if (cloudAngle < 360 && cloudAngle != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(scale);
            paint.setColor(Color.BLACK);
            canvas.drawArc(cloudRectF, initialAngleSweepAngle, cloudAngle, true, paint);
        }

        // Create the outer circle with color
        paint.setStrokeWidth(3 * scale);
        // A flight-color ring 3·scale wide traces the circle, and the two black 1·scale rings
        // below sit 2·scale inside it and 1·scale outside it. With radius 16 and scale 2, the
        // black rings lie on boxes 8–32 and 2–38 around the colored ring's box 4–36.
        paint.setColor(SensorPainter.getFlightColor(metar));
        paint.setStyle(Paint.Style.STROKE);
        RectF foreColorRect = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        canvas.drawOval(foreColorRect, paint);

        // Create black outer circle
        paint.setStrokeWidth(scale);
        paint.setColor(Color.BLACK);
        RectF outerRect = new RectF((rect.left + (1 * 2 * scale)),
                (rect.top + (1 * 2 * scale)),
                (rect.right - (1 * 2 * scale)),
                (rect.bottom - (1 * 2 * scale)));
        canvas.drawOval(outerRect, paint);
        RectF outterRect2 = new RectF((rect.left - (1 * scale)),
                (rect.top - (1 * scale)),
                (rect.right + (1 * scale)),
                (rect.bottom + (1 * scale)));
        canvas.drawOval(outterRect2, paint);

        BitmapDescriptor arrowBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

        // Recycle the buffer layer
        bitmap.recycle();

        // Anchor (0.15, 0.33) falls about on the circle center, e.g. 19.5 and 19.8 px into a 130 ×
        // 60 bitmap against center (20, 20). The circle therefore sits on the coordinate, and the
        // rotation turns around it.
        MarkerOptions markerOptions = new MarkerOptions()
                .position(station.coordinate)
                .anchor(.15f, .33f)
                .icon(arrowBitmapDescriptor)
                .rotation(rotation)
                .zIndex(getZIndex());

        Marker arrowMarker = addMarker(markerOptions);

        //
        // Create marker for the text that will go in the center of the Metar marker
        //

        width = (int) (30 * scale);
        height = (int) (30 * scale);
        float maxTextWidth = 0;

        Paint initialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The text size is 45% of the bitmap height. The same size is used for measuring here and
        // for drawing below, so the measured widths match the drawn text.
        initialPaint.setTextSize(height * .45f);

        if (metar.temperature != null) {
            maxTextWidth = initialPaint.measureText(metar.temperature.getDescription(Units.Celsius, Units.Fahrenheit));
        }

        if (metar.dewPoint != null) {
            float textWidth = initialPaint.measureText(metar.dewPoint.getDescription(Units.Celsius, Units.Fahrenheit));
            if (textWidth > maxTextWidth) {
                maxTextWidth = textWidth;
            }
        }

        if (station.identifier != null) {
            // The identifier is shown without its first character, both when measured and when
            // drawn.
            float textWidth = initialPaint.measureText(station.identifier.substring(1));
            if (textWidth > maxTextWidth) {
                maxTextWidth = textWidth;
            }
        }

        // Create an empty bitmap
        width = (int) (2 * maxTextWidth + height + maxTextWidth);

        // The width is three times the widest text plus the height, which leaves a gap one height
        // wide in the middle. For example, a widest text of 40 px and a height of 60 give 180 px,
        // with the gap running from 60 to 120.
        Bitmap textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Create an empty canvas
        Canvas textCanvas = new Canvas(textBitmap);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Bitmap and canvas size will be the same
        width = textCanvas.getWidth();
        height = textCanvas.getHeight();

        textPaint.setTextSize(height * .45f);

        // Temperature and dew point are right-aligned to the left edge of the gap, on baselines at
        // 45% and 90% of the height. The identifier starts at the right edge of the gap, on a
        // baseline at 72.5%.
        float verticalLocation = height * .45f;

        if (metar.temperature != null) {
            textPaint.setColor(Color.RED);
            String temperatureText = metar.temperature.getDescription(Units.Celsius, Units.Fahrenheit);
            float temperatureWidth = textPaint.measureText(temperatureText);
            textCanvas.drawText(temperatureText, (width / 2) - (height / 2) - temperatureWidth, verticalLocation, textPaint);
        }

        if (metar.dewPoint != null) {
            textPaint.setColor(Color.parseColor("#FF009600"));
            String dewPointText = metar.dewPoint.getDescription(Units.Celsius, Units.Fahrenheit);
            float dewPointWidth = textPaint.measureText(dewPointText);
            textCanvas.drawText(dewPointText, (width / 2) - (height / 2) - dewPointWidth, verticalLocation * 2, textPaint);
        }

        if (station.identifier != null) {
            textPaint.setColor(Color.BLACK);
            String identifierText = station.identifier.substring(1);
            textCanvas.drawText(identifierText, (width / 2) + (height / 2), height * .725f, textPaint);
        }

        BitmapDescriptor textBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(textBitmap);

        // Recycle the buffer layer
        textBitmap.recycle();

        // Anchored at its center and not rotated, so the gap lies over the station circle and the
        // text stays upright whatever the wind direction.
        markerOptions = new MarkerOptions()
                .position(station.coordinate)
                .anchor(.5f, .5f)
                .icon(textBitmapDescriptor)
                .zIndex(getZIndex());

        Marker textMarker = addMarker(markerOptions);

        // One model for both markers lets a click on either report the same sensor, and lets
        // removeModels remove both together.
        SensorModel stationModel = new SensorModel(station, metar);
        addMarkerModel(arrowMarker, stationModel);
        // Associate both markers with the same StationModel
        addMarkerModel(textMarker, stationModel);
    }

    @Override
    protected void onCreate(LayerOptions options) {
        // The stricter check comes before super.onCreate, which then checks SensorsLayerOptions,
        // loads the sensors and starts the first refresh.
        Preconditions.checkInstanceOf(options, AdvancedSensorsLayerOptions.class);

        super.onCreate(options);
    }
}
