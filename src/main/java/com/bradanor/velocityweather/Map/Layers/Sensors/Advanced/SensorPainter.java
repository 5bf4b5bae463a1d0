/*
 * Static helpers for AdvancedSensorsLayer. drawArrow paints one wind line as a colored stroke over
 * a wider black one, and getFlightColor maps a condition's flight category to the color used for
 * the circle, the wedge and the wind lines.
 */
package com.bradanor.velocityweather.Map.Layers.Sensors.Advanced;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.bradanor.velocityweather.Core.Models.Observation.Condition;

/**
 * Class used to paint substages of sensor icon using a canvas
 */
final class SensorPainter {

    /**
     * Use to draw the base of the wind arrows
     * @param canvas Canvas used as a buffer to draw on
     * @param paint Paint used to draw with
     * @param density Density of the canvas
     * @param from Point to start drawing from
     * @param to Point to stop drawing
     * @param flightColor Color of the flight (VFR, MVFR, IFR, LIFR)
     * @param isFlag Is the arrow a flag?
     */
    static void drawArrow(Canvas canvas, Paint paint, float density, Point from, Point to, int flightColor, boolean isFlag) {

        Point arrowPoint = new Point(to.x - from.x, to.y - from.y);

        float length = (float) Math.sqrt(arrowPoint.x * arrowPoint.x + arrowPoint.y * arrowPoint.y);

        // The direction is reduced to a vector about density pixels long. For example, (0,0) to
        // (30,40) at density 2 gives length 50, and the vector truncates to (1, 1).
        arrowPoint.x = (int) (arrowPoint.x * density / length);
        arrowPoint.y = (int) (arrowPoint.y * density / length);

        // A black line twice as wide is drawn first, so the colored line on top shows a black
        // border.
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4 * density);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(from.x, from.y, to.x, to.y, paint);

        paint.setColor(flightColor);
        paint.setStrokeWidth(2 * density);
        // For flags, the colored line stops that vector short of the end, which lets the black tip
        // show.
        if (isFlag) {
            canvas.drawLine(from.x, from.y, to.x - arrowPoint.x, to.y - arrowPoint.y, paint);
        } else {
            canvas.drawLine(from.x, from.y, to.x, to.y, paint);
        }
    }

    /**
     * Get the flight rules color based on the current
     * {@link com.bradanor.velocityweather.Core.Models.Observation.Condition}
     * @param metar METAR to use
     * @return Color to use
     */
    static int getFlightColor(Condition metar) {
        // Categories 0 to 3 each get their own color; any other value falls back to white, the
        // same as category 0.
        switch (metar.flightCategory) {
            case Condition.VFR:
                return Color.WHITE;
            case Condition.MVFR:
                return Color.BLUE;
            case Condition.IFR:
                return Color.RED;
            case Condition.LIFR:
                return Color.parseColor("#FF750075");
            default:
                return Color.WHITE;
        }
    }
}
