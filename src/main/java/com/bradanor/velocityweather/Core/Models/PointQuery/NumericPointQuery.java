/*
 * Point query result that holds a numeric DataValue and an optional label prefix. The description
 * is the value's own description, with the prefix and a space in front when a prefix is present.
 */
package com.bradanor.velocityweather.Core.Models.PointQuery;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Objects;

public final class NumericPointQuery extends PointQuery {
    @NonNull
    public final DataValue value;

    @Nullable
    public final String prefix;

    /**
     * Same as passing a null prefix, so getDescription returns the value's description alone.
     */
    public NumericPointQuery(@NonNull String productCode, @NonNull DataValue value) {
        this(productCode, value, null);
    }

    public NumericPointQuery(@NonNull String productCode, @NonNull DataValue value, @Nullable String prefix) {
        super(productCode);
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
        this.prefix = prefix;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NumericPointQuery that = (NumericPointQuery) o;
        return Objects.equals(productCode, that.productCode) &&
                Objects.equals(value, that.value) &&
                Objects.equals(prefix, that.prefix);
    }

    @Override
    public String getDescription() {
        String description;

        // Example: a prefix of "Max" and a value described as D give "Max D". A null or empty
        // prefix adds nothing, so no leading space appears.
        if (!TextUtils.isEmpty(prefix)) description = prefix + " " + value.getDescription();
        else description = value.getDescription();

        return description;
    }

    @Override
    public int hashCode() {
        return Objects.hash(productCode, value, prefix);
    }
}
