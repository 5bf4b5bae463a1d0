/*
 * Receives the life of a WMSAnimation on the map: prepareAnimation once with the map rect the
 * frames will cover, startAnimation when loading begins, updateFrame for every frame shown (the
 * bitmap is null for a frame that could not be loaded) and stopAnimation when it is cancelled.
 */
package com.bradanor.velocityweather.Map.Animation;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Utilities.MapHelper;

public interface WMSAnimationDelegate {
    void prepareAnimation(MapHelper.WMSMapRect wmsMapRect);

    void startAnimation();

    void stopAnimation();

    void updateFrame(Animation animation, @Nullable Bitmap image);
}
