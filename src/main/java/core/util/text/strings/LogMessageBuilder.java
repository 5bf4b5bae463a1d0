/*
 * Joins display strings.
 */
package core.util.text.strings;

import androidx.annotation.NonNull;

public final class LogMessageBuilder {
    private LogMessageBuilder() {
    }

    @NonNull
    public static String concat(String first, String separator, String second) {
        // Puts the separator between the two strings: concat("Chicago", ", ", "Illinois") gives
        // "Chicago, Illinois".
        return first + separator + second;
    }
}
