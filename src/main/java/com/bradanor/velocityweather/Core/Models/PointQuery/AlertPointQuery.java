/*
 * Point query result that wraps an alert and uses the alert's code as its product code. The
 * description prefers the alert type and falls back to that code.
 */
package com.bradanor.velocityweather.Core.Models.PointQuery;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Objects;

public final class AlertPointQuery extends PointQuery {

    @NonNull
    public final Alert alert;

    public AlertPointQuery(@NonNull Alert alert) {
        // The alert's code becomes productCode, so it must be non-null to pass the PointQuery
        // check.
        super(alert.code);
        this.alert = Preconditions.checkNotNull(alert, "alert cannot be null");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AlertPointQuery that = (AlertPointQuery) o;
        return Objects.equals(productCode, that.productCode) &&
                Objects.equals(alert, that.alert);
    }

    @Override
    public String getDescription() {
        // TextUtils.isEmpty treats both null and "" as empty, so an alert with no type is
        // described by its code.
        if (!TextUtils.isEmpty(alert.type)) return alert.type;

        return productCode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(productCode, alert);
    }
}
