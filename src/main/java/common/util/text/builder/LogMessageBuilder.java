/*
 * Small string-building helpers the map layers use for image keys and info-window text.
 */
package common.util.text.builder;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Units;

public final class LogMessageBuilder {

    private LogMessageBuilder() {
    }

    /** A key made of a prefix and a number, e.g. "Earthquake_" and 4 give "Earthquake_4". */
    @NonNull
    public static String concatKey(@NonNull String prefix, int value) {
        return prefix + value;
    }

    /** A builder holding the text followed by the label, ready for the label's value. */
    @NonNull
    public static StringBuilder concatLabel(@NonNull String text, @NonNull String label) {
        return new StringBuilder(text).append(label);
    }

    @NonNull
    public static StringBuilder newBuilder(@NonNull String text) {
        return new StringBuilder(text);
    }

    /** Appends the depth in the units the SDK is configured for and returns the whole text. */
    @NonNull
    public static String formatDepth(@NonNull DataValue depth, @NonNull Units metric, @NonNull Units imperial, @NonNull StringBuilder builder) {
        return builder.append(depth.toString(metric, imperial)).toString();
    }
}
