/*
 * The SDK's log: each line goes to logcat and, while BuildConfig.allowLogging is set and a context
 * is given, is appended to files/BaronForecastLog.txt, the file the host's support e-mail attaches.
 * The file starts over once it passes MAX_FILE_BYTES so that it stays small enough to mail.
 */
package com.sybemex.forecastsdk.utils;

import android.content.Context;
import android.util.Log;

import com.sybemex.forecastsdk.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Every public method only picks the priority and an optional error, and all the work is done in
 * log.
 */
public final class Logger {
    public static final String LOG_FILE = "BaronForecastLog.txt";
    private static final String DEFAULT_TAG = "BaronForecast";
    /**
     * 256 * 1024 is 262,144 bytes.
     */
    private static final long MAX_FILE_BYTES = 256 * 1024;

    private Logger() {
    }

    public static void iLog(String tag, String message, Context context) {
        log(Log.INFO, tag, message, null, context);
    }

    public static void iLog(String message, Context context) {
        log(Log.INFO, DEFAULT_TAG, message, null, context);
    }

    public static void dLog(String tag, String message, Context context) {
        log(Log.DEBUG, tag, message, null, context);
    }

    public static void wLog(String tag, String message, Context context) {
        log(Log.WARN, tag, message, null, context);
    }

    public static void eLog(String tag, String message, Context context) {
        log(Log.ERROR, tag, message, null, context);
    }

    public static void eLog(String tag, String message, Throwable error, Context context) {
        log(Log.ERROR, tag, message, error, context);
    }

    /**
     * Synchronized, so two threads never interleave lines or race the size check and the
     * truncation.
     */
    private static synchronized void log(int priority, String tag, String message, Throwable error, Context context) {
        // A null message is logged as "null" rather than throwing.
        String text = String.valueOf(message);
        if (error != null) {
            text += "\n" + Log.getStackTraceString(error);
        }
        // Logcat always gets the line, and a null tag falls back to DEFAULT_TAG there.
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, text);
        if (!BuildConfig.allowLogging || context == null) {
            return;
        }
        // The level letter is taken from the priority: INFO is 4 and VERBOSE is 2, so index 2
        // gives 'I'. Math.max keeps any priority below VERBOSE at index 0.
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + "VDIWEA".charAt(Math.max(0, priority - Log.VERBOSE)) + "/" + tag + ": " + text + "\n";
        File file = new File(context.getFilesDir(), LOG_FILE);
        // The size is checked before the write, so the file can end slightly past the limit. Once
        // it holds 262,144 bytes or more, MODE_PRIVATE truncates it and this line starts the new
        // file.
        boolean append = file.length() < MAX_FILE_BYTES;
        try (FileOutputStream out = context.openFileOutput(LOG_FILE, append ? Context.MODE_APPEND : Context.MODE_PRIVATE)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // An IOException is only reported to logcat and is not passed to the caller.
            Log.w(DEFAULT_TAG, "could not write " + LOG_FILE, e);
        }
    }
}
