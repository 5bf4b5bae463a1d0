/*
 * Point query result for a product with no value at a point; its description is always the fixed
 * text "No data".
 */
package com.bradanor.velocityweather.Core.Models.PointQuery;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class EmptyPointQuery extends PointQuery {
    /**
     * Every instance holds the same constant text, so in equals and hashCode only productCode
     * actually tells two instances apart.
     */
    public final String text = "No data";

    public EmptyPointQuery(@NonNull String productCode) {
        super(productCode);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EmptyPointQuery that = (EmptyPointQuery) o;
        return Objects.equals(productCode, that.productCode) &&
                Objects.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(productCode, text);
    }

    @Override
    public String getDescription() {
        return text;
    }
}
