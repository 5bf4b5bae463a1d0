/*
 * Shared base for the API method groups. It supplies a per-thread GMT timestamp formatter for
 * request parameters. It also has two static helpers that deliver a response or an error to a
 * callback, either directly or posted to the main thread when the callback is a
 * UIThreadAPICallback.
 */
package com.bradanor.velocityweather.Core.Methods;

import android.os.Handler;
import android.os.Looper;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class APIBase {
    /**
     * SimpleDateFormat is not thread-safe, so each thread lazily gets its own instance through
     * ThreadLocal instead of sharing one formatter.
     */
    private static final ThreadLocal<SimpleDateFormat> gmtDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            return dateFormat;
        }
    };

    /**
     * A UIThreadAPICallback is posted to the main Looper and runs later on the UI thread. Any
     * other callback runs at once on the calling thread. A null callback falls to the else branch
     * and throws a NullPointerException.
     */
    protected static <T> void onResponse(final APICallback<T> callback, final T response) {
        if (callback instanceof UIThreadAPICallback) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(response);
                }
            });
        } else {
            callback.onResponse(response);
        }
    }

    /**
     * This follows the same thread-selection rule as onResponse, but it delivers the error.
     */
    protected static void onError(final APICallback callback, final Error error) {
        if (callback instanceof UIThreadAPICallback) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                }
            });
        } else {
            callback.onError(error);
        }
    }

    protected String getBaronDateFormat(Date date) {
        return gmtDateFormat.get().format(date);
    }
}
