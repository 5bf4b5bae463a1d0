/*
 * Appends measured values to info-window text in the units the SDK is configured for.
 */
package common.text.builder.util;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Units;

public final class TextBuilders {

    private TextBuilders() {
    }

    /** Appends the value converted to the metric or imperial unit and returns the whole text. */
    @NonNull
    public static String appendConverted(@NonNull DataValue value, @NonNull Units metric, @NonNull Units imperial, @NonNull StringBuilder builder) {
        return builder.append(value.toString(metric, imperial)).toString();
    }

    /** Appends the pressure with its description and returns the whole text. */
    @NonNull
    public static String appendPressure(@NonNull DataValue pressure, @NonNull StringBuilder builder) {
        return builder.append(pressure.getDescription()).toString();
    }
}
