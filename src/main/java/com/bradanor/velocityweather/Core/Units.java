/*
 * The units a DataValue can be converted to and shown in. Each unit belongs to one quantity and
 * converts linearly to that quantity's base unit (kelvin, meters per second, meters, seconds,
 * hectopascals); fromSymbol reads the unit strings the API sends.
 */
package com.bradanor.velocityweather.Core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public enum Units {
    Celsius(Quantity.Temperature, 1, 273.15, "°C", 0, "C", "°C", "degC", "celsius"),
    Fahrenheit(Quantity.Temperature, 5.0 / 9.0, 273.15 - 32 * 5.0 / 9.0, "°F", 0, "F", "°F", "degF", "fahrenheit"),
    MeterPerSecond(Quantity.Speed, 1, 0, "m/s", 0, "m/s", "mps"),
    MilePerHour(Quantity.Speed, 0.44704, 0, "mph", 0, "mph", "mi/h"),
    KilometerPerHour(Quantity.Speed, 1 / 3.6, 0, "km/h", 0, "km/h", "kph", "kmh"),
    Knot(Quantity.Speed, 1852 / 3600.0, 0, "kt", 0, "kt", "kts", "knots"),
    Meter(Quantity.Length, 1, 0, "m", 0, "m", "meters"),
    Foot(Quantity.Length, 0.3048, 0, "ft", 0, "ft", "feet"),
    Centimeter(Quantity.Length, 0.01, 0, "cm", 1, "cm"),
    Inch(Quantity.Length, 0.0254, 0, "in", 2, "in", "inches"),
    Mile(Quantity.Length, 1609.344, 0, "mi", 1, "mi", "miles"),
    Kilometer(Quantity.Length, 1000, 0, "km", 1, "km"),
    Second(Quantity.Time, 1, 0, "s", 0, "s", "sec", "seconds"),
    Hectopascal(Quantity.Pressure, 1, 0, "hPa", 0, "hPa", "mb", "mbar"),
    InchMercury(Quantity.Pressure, 33.8638866667, 0, "inHg", 2, "inHg");

    enum Quantity { Temperature, Speed, Length, Time, Pressure }

    final Quantity quantity;
    private final double factor;
    private final double offset;
    /**
     * The label printed after a value, and the number of decimals printed.
     */
    final String label;
    final int decimals;
    private final String[] symbols;

    Units(Quantity quantity, double factor, double offset, String label, int decimals, String... symbols) {
        this.quantity = quantity;
        this.factor = factor;
        this.offset = offset;
        this.label = label;
        this.decimals = decimals;
        this.symbols = symbols;
    }

    /**
     * The unit named by an API unit string (case is ignored), or null when it is unknown.
     */
    @Nullable
    public static Units fromSymbol(@Nullable String symbol) {
        if (symbol == null) return null;
        String trimmed = symbol.trim();
        for (Units unit : values()) {
            for (String s : unit.symbols) {
                if (s.equalsIgnoreCase(trimmed)) return unit;
            }
        }
        return null;
    }

    /**
     * Converts a value in this unit to the target unit of the same quantity.
     *
     * @throws IllegalArgumentException if the target measures another quantity
     */
    public double convert(double value, @NonNull Units target) {
        if (target == this) return value;
        if (target.quantity != quantity) {
            throw new IllegalArgumentException("cannot convert " + name() + " to " + target.name());
        }
        return (value * factor + offset - target.offset) / target.factor;
    }

    /**
     * The value printed with this unit's decimals and label, such as "72°F" or "12 mph".
     */
    @NonNull
    String format(double value) {
        String number = String.format(java.util.Locale.US, "%." + decimals + "f", value);
        return quantity == Quantity.Temperature ? number + label : number + " " + label;
    }
}
