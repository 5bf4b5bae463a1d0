/*
 * Draws the spaghetti plot icons: a track point (a disc in the model colour, ringed in white when
 * the track is selected) and a model-name label (the text in a given size and colour on a
 * half-transparent white box).
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public final class SpaghettiResources {

  private SpaghettiResources() {
  }

  public static BitmapDescriptor getPointIcon(int width, int height, int color, boolean selected, float density) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The disc fills the smaller side; a 20×30 icon gets radius 10.
    float radius = Math.min(width, height) / 2f;
    if (selected) {
      paint.setColor(Color.WHITE);
      canvas.drawCircle(width / 2f, height / 2f, radius, paint);
      // A white disc at full size, then the colour disc 2 dp smaller, leaves a white ring. At
      // density 3, radius 10 shrinks to 4.
      radius -= 2 * density;
    } else {
      // An unselected point has no ring and is shrunk instead; radius 10 becomes 6.
      radius *= 0.6f;
    }
    paint.setColor(color);
    canvas.drawCircle(width / 2f, height / 2f, radius, paint);
    return BitmapDescriptorFactory.fromBitmap(bitmap);
  }

  public static Bitmap getTextBitmap(int fontSize, int color, @NonNull String text) {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setTextSize(fontSize);
    paint.setColor(color);
    paint.setFakeBoldText(true);
    Rect bounds = new Rect();
    paint.getTextBounds(text, 0, text.length(), bounds);
    // Padding is a fifth of the font size, at least 1 pixel: 30 gives 6, while 4 gives 1 instead
    // of 0.
    int padding = Math.max(1, fontSize / 5);
    // The floor of 1 keeps the bitmap from having zero width or height when the text is empty or
    // has no visible ink, since createBitmap rejects zero sizes.
    int width = Math.max(1, bounds.width()) + 2 * padding;
    int height = Math.max(1, bounds.height()) + 2 * padding;

    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint box = new Paint();
    // Alpha 160 of 255 leaves the box partly see-through.
    box.setColor(Color.argb(160, 255, 255, 255));
    canvas.drawRect(0, 0, width, height, box);
    // Text bounds are measured from the baseline origin, with a negative top, so subtracting left
    // and top puts the ink exactly one padding inside the box.
    canvas.drawText(text, padding - bounds.left, padding - bounds.top, paint);
    return bitmap;
  }
}
