/*
 * Builds the keys and info-window texts of the earthquake layer.
 */
package common.util.text.builder;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Units;

public final class LogMessageBuilder {
    private LogMessageBuilder() {
    }

    /**
     * The prefix followed by the number, such as "Earthquake_3".
     */
    @NonNull
    public static String concatKey(String prefix, int value) {
        return prefix + value;
    }

    /**
     * A builder holding the text followed by the label, ready for the label's value.
     */
    @NonNull
    public static StringBuilder concatLabel(String text, String label) {
        return new StringBuilder(text).append(label);
    }

    @NonNull
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Appends the depth in the unit the measurement system picks and returns the whole text.
     */
    @NonNull
    public static String formatDepth(DataValue depth, Units metric, Units imperial, StringBuilder builder) {
        return builder.append(depth.getDescription(metric, imperial)).toString();
    }
}
