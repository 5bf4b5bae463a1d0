/*
 * Builds ship marker icons. A single ship gets the ship image at 25 dp. A cluster gets a 40 dp
 * image combined with a taller transparent bitmap carrying the count in bold black. The result is
 * wrapped as a BitmapDescriptor, and the working bitmap is then recycled.
 */
package com.bradanor.velocityweather.Map.Layers.Ships;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Utilities.BitmapHelper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

class ShipIcons {

    static BitmapDescriptor getShipIcon(Context context, int size) {
        final int iconId = Resources.getShipImageId();
        final float scale = context.getResources().getDisplayMetrics().density;

        Bitmap bitmap;
        if (size > 1) {
            bitmap = MediaManager.getInstance().getBitmap(context, iconId, (int) (scale * 40));
            final int bitmapWidth = bitmap.getWidth();
            final int bitmapHeight = bitmap.getHeight();

            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The text size is a quarter of the larger image side: at density 2 with an 80 by 80
            // image, it is 20.
            paint.setTextSize(bitmapWidth > bitmapHeight ? bitmapWidth/4 : bitmapHeight/4);
            paint.setTypeface(Typeface.DEFAULT_BOLD);

            // The extra quarter of height makes room for the count. An 80 pixel image gives 100,
            // and a baseline of 100 places the digits along the bottom edge.
            final int height = (int) (bitmapHeight * 1.25f);
            final Bitmap numberBitmap = Bitmap.createBitmap(
                    bitmapWidth,
                    height,
                    Bitmap.Config.ARGB_8888
            );

            final Canvas canvas = new Canvas(numberBitmap);
            paint.setColor(Color.BLACK);
            final float textWidth = paint.measureText(Integer.toString(size));
            // Centres the count horizontally by starting half its measured width left of the
            // middle.
            canvas.drawText(Integer.toString(size), bitmapWidth/2-textWidth/2, height, paint);
            bitmap = BitmapHelper.overlayBitmaps(numberBitmap, bitmap);
            numberBitmap.recycle();
        } else {
            bitmap = MediaManager.getInstance().getBitmap(context, iconId, (int) (scale * 25));
        }

        final BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
        bitmap.recycle();
        return icon;
    }
}
