/*
 * Debug logging under a caller's tag.
 */
package support.outlined.common.helpers;

import android.util.Log;

public final class LogMessageBuilder {
    private LogMessageBuilder() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
