/*
 * Fetches raw bytes, such as a tile image, on the calling thread.
 */
package com.bradanor.velocityweather.Core.Client.Operations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Utilities.Log;

import java.io.IOException;

public class DataOperation extends HttpOperation {
    /**
     * Blocks until the body has arrived; returns null when the request fails or was canceled.
     */
    @Nullable
    public byte[] executeSync(@NonNull String url) {
        try {
            return request(url, null);
        } catch (IOException e) {
            Log.e(e.getMessage());
            return null;
        }
    }
}
