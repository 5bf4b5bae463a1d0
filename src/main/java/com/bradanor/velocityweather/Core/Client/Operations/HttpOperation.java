/*
 * Shared HTTP plumbing of the operations: a request runs on a background thread with
 * HttpURLConnection, and its outcome goes to the callback. A callback that implements
 * UIThreadAPICallback is called on the main looper, any other on the request's thread. Failures
 * (no connection, a status outside 2xx, an unreadable body) arrive as java.lang.Error with a
 * message. After cancel() the running connection is closed and nothing more is delivered.
 */
package com.bradanor.velocityweather.Core.Client.Operations;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class HttpOperation {
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "velocityweather-http");
        thread.setDaemon(true);
        return thread;
    });

    private volatile boolean canceled;
    @Nullable
    private volatile HttpURLConnection connection;

    /**
     * Stops delivery for good and closes the connection in progress, if any.
     */
    public void cancel() {
        canceled = true;
        HttpURLConnection current = connection;
        if (current != null) current.disconnect();
    }

    interface BodyParser<T> {
        T parse(String body) throws Exception;
    }

    /**
     * Runs the request on a background thread and delivers the parsed body or an Error.
     */
    <T> void requestAsync(@NonNull String url, @Nullable String jsonBody,
                          @NonNull BodyParser<T> parser, @NonNull APICallback callback) {
        executor.execute(() -> {
            final T result;
            try {
                byte[] bytes = request(url, jsonBody);
                result = parser.parse(new String(bytes, StandardCharsets.UTF_8));
            } catch (Throwable e) {
                deliver(callback, null, new Error(e.getMessage() != null ? e.getMessage() : e.toString()));
                return;
            }
            deliver(callback, result, null);
        });
    }

    /**
     * Performs the request on the calling thread.
     *
     * @throws IOException on a failed connection, a status outside 2xx or a cancel
     */
    @NonNull
    byte[] request(@NonNull String url, @Nullable String jsonBody) throws IOException {
        if (canceled) throw new IOException("canceled");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        connection = conn;
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (jsonBody != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " " + conn.getResponseMessage() + " for " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toByteArray();
            }
        } finally {
            conn.disconnect();
            connection = null;
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(@NonNull APICallback callback, @Nullable Object result, @Nullable Error error) {
        Runnable call = () -> {
            if (canceled) return;
            if (error != null) callback.onError(error);
            else callback.onResponse(result);
        };
        if (callback instanceof UIThreadAPICallback) {
            new Handler(Looper.getMainLooper()).post(call);
        } else {
            call.run();
        }
    }
}
