/*
 * Point query result for a vector quantity: an optional cardinal direction with an integer
 * direction, an optional magnitude, or both. getDescription joins whatever parts are present and
 * uses the product code when neither is set.
 */
package com.bradanor.velocityweather.Core.Models.PointQuery;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;

import java.util.Locale;
import java.util.Objects;

public final class VectorPointQuery extends PointQuery {

    @Nullable
    public final DataValue magnitude;
    @Nullable
    public final String cardinalDirection;
    /**
     * Only shows up in the description when cardinalDirection is non-empty; the magnitude-only
     * constructor leaves it at 0.
     */
    public final int direction;

    public VectorPointQuery(String productCode, String cardinalDirection, int direction) {
        this(productCode, cardinalDirection, direction, null);
    }

    public VectorPointQuery(String productCode, @Nullable DataValue magnitude) {
        // Direction parts are left unset, so getDescription gives only the magnitude's
        // description, or productCode when magnitude is null too.
        this(productCode, null, 0, magnitude);
    }

    public VectorPointQuery(@NonNull String productCode, @Nullable String cardinalDirection, int direction, @Nullable DataValue magnitude) {
        super(productCode);
        this.cardinalDirection = cardinalDirection;
        this.direction = direction;
        this.magnitude = magnitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VectorPointQuery that = (VectorPointQuery) o;
        return Objects.equals(productCode, that.productCode) &&
                Objects.equals(cardinalDirection, that.cardinalDirection) &&
                Objects.equals(direction, that.direction) &&
                Objects.equals(magnitude, that.magnitude);
    }

    @Override
    public String getDescription() {
        String description;

        // Checks run from most to least complete. For example, direction 270, cardinal "W" and a
        // magnitude described as D give "270 W D", and with no magnitude the result is "270 W".
        // Locale.US keeps the integer in ASCII digits whatever the device locale.
        if (!TextUtils.isEmpty(cardinalDirection) && magnitude != null)
            description = String.format(Locale.US, "%d %s %s", direction, cardinalDirection, magnitude.getDescription());
        else if (!TextUtils.isEmpty(cardinalDirection)) description = String.format(Locale.US, "%d %s", direction, cardinalDirection);
        else if (magnitude != null) description = magnitude.getDescription();
        else description = productCode;

        return description;
    }

    @Override
    public int hashCode() {
        return Objects.hash(productCode, cardinalDirection, direction, magnitude);
    }
}
