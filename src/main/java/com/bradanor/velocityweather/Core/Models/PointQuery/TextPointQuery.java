/*
 * Point query result that carries a non-null text value and describes itself by that text, or by
 * the product code when the text is empty.
 */
package com.bradanor.velocityweather.Core.Models.PointQuery;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Objects;

public final class TextPointQuery extends PointQuery {

    @NonNull
    public final String text;

    public TextPointQuery(@NonNull String productCode, @NonNull String text) {
        super(productCode);
        this.text = Preconditions.checkNotNull(text, "text cannot be null");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TextPointQuery that = (TextPointQuery) o;
        return Objects.equals(productCode, that.productCode) &&
                Objects.equals(text, that.text);
    }

    @Override
    public String getDescription() {
        // An empty string passes the constructor's null check but lands here, so "" is described
        // by productCode instead of showing a blank.
        if (!TextUtils.isEmpty(text)) return text;

        return productCode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(productCode, text);
    }
}
