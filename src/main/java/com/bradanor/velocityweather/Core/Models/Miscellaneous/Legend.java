/*
 * Describes a product legend: the product code and configuration it belongs to, plus one or more
 * palettes, each an ordered list of color and label entries. The public constructors validate
 * every argument through Preconditions, whose return value is assigned directly, so each field is
 * checked and set in one step. getColors flattens a palette's entries into a plain int array in
 * list order.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.List;
import java.util.Objects;

public final class Legend extends APIModel {
    @NonNull
    public final String productCode;

    @NonNull
    public final String productConfig;

    @Size(min = 1)
    @NonNull
    public final List<LegendPalette> palettes;

    public Legend(@NonNull String productCode,
                  @NonNull String productConfig,
                  @Size(min = 1) @NonNull List<LegendPalette> palettes) {
        this.productCode = Preconditions.checkNotNull(productCode, "productCode cannot be null");
        this.productConfig = Preconditions.checkNotNull(productConfig, "productConfig cannot be null");
        this.palettes = Preconditions.checkNotNullOrEmpty(palettes, "palettes cannot be null or empty");
    }

    public static class LegendEntry {
        @NonNull
        public final String value;

        /**
         * Stored exactly as passed; the constructor applies no range or format check to the color
         * int.
         */
        public final int color;

        public LegendEntry(int color, @NonNull String value) {
            this.value = Preconditions.checkNotNullOrEmpty(value, "value cannot be null");
            this.color = color;
        }
    }

    public static class LegendPalette {
        @NonNull
        @Size(min = 1)
        public final List<LegendEntry> items;

        public LegendPalette(@Size(min = 1) @NonNull List<LegendEntry> items) {
            this.items = Preconditions.checkNotNullOrEmpty(items, "value cannot be null");
        }

        /**
         * Builds a new array on every call, so callers can modify it without touching the palette;
         * entry i's color lands at index i, so three entries give a length-3 array in list order.
         */
        public int[] getColors() {
            int[] colors = new int[items.size()];
            for (int i = 0; i < items.size(); i++) {
                colors[i] = items.get(i).color;
            }
            return colors;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Legend legend = (Legend) o;
        // Palettes compare through List.equals, which calls element equals; LegendPalette and
        // LegendEntry do not override it, so two legends match only when their palette lists hold
        // the same palette objects.
        return Objects.equals(productCode, legend.productCode) &&
                Objects.equals(productConfig, legend.productConfig) &&
                Objects.equals(palettes, legend.palettes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(productCode, productConfig, palettes);
    }
}
