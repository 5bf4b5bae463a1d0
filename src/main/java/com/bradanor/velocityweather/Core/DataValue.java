/*
 * A measured value as the API sends it: a number and its unit string. getValue, getDescription
 * and toString with a metric and an imperial unit pick one of the two by
 * SDKConfiguration.measurementSystem and convert the value to it. A value whose unit string is not
 * a known Units symbol is never converted: it is returned and shown as sent.
 */
package com.bradanor.velocityweather.Core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Objects;

public final class DataValue {
    private final double sourceValue;
    @Nullable
    private final String units;

    private DataValue(double sourceValue, @Nullable String units) {
        this.sourceValue = sourceValue;
        this.units = units;
    }

    /**
     * A value with its unit string, or null for a missing value (NaN).
     */
    @Nullable
    public static DataValue build(double value, @Nullable String units) {
        return Double.isNaN(value) ? null : new DataValue(value, units);
    }

    /**
     * The value as sent, in its own units.
     */
    public double getSourceValue() {
        return sourceValue;
    }

    @Nullable
    public String getUnits() {
        return units;
    }

    /**
     * The value in the metric unit when the SDK is set to metric, otherwise in the imperial unit.
     *
     * @throws IllegalArgumentException if the chosen unit measures another quantity
     */
    public double getValue(@NonNull Units metric, @NonNull Units imperial) {
        return getValue(select(metric, imperial));
    }

    private double getValue(@NonNull Units target) {
        Units source = Units.fromSymbol(units);
        return source == null ? sourceValue : source.convert(sourceValue, target);
    }

    /**
     * The value as sent, with its units, such as "12 mph".
     */
    @NonNull
    public String getDescription() {
        Units source = Units.fromSymbol(units);
        if (source != null) return source.format(sourceValue);
        String number = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(sourceValue);
        return units == null || units.isEmpty() ? number : number + " " + units;
    }

    /**
     * The value converted to the unit, with its label, such as "1013 hPa".
     */
    @NonNull
    public String getDescription(@NonNull Units target) {
        return Units.fromSymbol(units) == null ? getDescription() : target.format(getValue(target));
    }

    @NonNull
    public String getDescription(@NonNull Units metric, @NonNull Units imperial) {
        return getDescription(select(metric, imperial));
    }

    @NonNull
    public String toString(@NonNull Units metric, @NonNull Units imperial) {
        return getDescription(metric, imperial);
    }

    @NonNull
    @Override
    public String toString() {
        return getDescription();
    }

    private static Units select(@NonNull Units metric, @NonNull Units imperial) {
        return SDKConfiguration.measurementSystem == SDKConfiguration.Measurement.Metric ? metric : imperial;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DataValue that = (DataValue) o;
        return Double.compare(sourceValue, that.sourceValue) == 0 && Objects.equals(units, that.units);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceValue, units);
    }
}
