/*
 * Abstract base for values returned by a point query. It requires a non-null product code and
 * leaves the readable description to each subclass. Subclasses build their own equality and
 * hashing on productCode plus their own fields.
 */
package com.bradanor.velocityweather.Core.Models.PointQuery;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Objects;

public abstract class PointQuery extends APIModel {
    @NonNull
    public final String productCode;

    protected PointQuery(@NonNull String productCode) {
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        this.productCode = productCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means two different subclasses that share a product code are never
        // equal.
        if (o == null || getClass() != o.getClass()) return false;
        PointQuery that = (PointQuery) o;
        return Objects.equals(productCode, that.productCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(productCode);
    }

    /**
     * Subclasses return readable text for the queried value; every subclass shown falls back to
     * productCode or fixed text, so the result is not null.
     */
    public abstract String getDescription();
}
