/*
 * An area forecast zone and its forecasts (empty when none were sent).
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AreaForecastsZone extends APIModel {
    @Nullable public final String identifier, name;
    @NonNull public final List<AreaForecast> forecasts;

    private AreaForecastsZone(Builder b) {
        identifier = b.identifier;
        name = b.name;
        // A null list becomes an empty list. A non-null list is copied into a new ArrayList and
        // wrapped as unmodifiable, so later changes to the builder's list do not show here, and an
        // add or remove through forecasts throws UnsupportedOperationException.
        forecasts = b.forecasts == null ? Collections.<AreaForecast>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(b.forecasts));
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String identifier, name;
        private List<AreaForecast> forecasts;

        public Builder identifier(String identifier) { this.identifier = identifier; return this; }
        public Builder name(String name) { this.name = name; return this; }
        /**
         * Only the reference is stored here; the copy is made when build runs.
         */
        public Builder forecasts(List<AreaForecast> forecasts) { this.forecasts = forecasts; return this; }

        public AreaForecastsZone build() {
            return new AreaForecastsZone(this);
        }
    }
}
