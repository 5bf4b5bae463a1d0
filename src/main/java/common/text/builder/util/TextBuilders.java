/*
 * Appends measured values to info-window texts.
 */
package common.text.builder.util;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Units;

public final class TextBuilders {
    private TextBuilders() {
    }

    /**
     * Appends the value in the unit the measurement system picks and returns the whole text.
     */
    @NonNull
    public static String appendConverted(DataValue value, Units metric, Units imperial, StringBuilder builder) {
        return builder.append(value.getDescription(metric, imperial)).toString();
    }

    /**
     * Appends the pressure in hectopascals (metric) or inches of mercury and returns the text.
     */
    @NonNull
    public static String appendPressure(DataValue pressure, StringBuilder builder) {
        return appendConverted(pressure, Units.Hectopascal, Units.InchMercury, builder);
    }
}
