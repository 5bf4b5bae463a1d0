/*
 * A station and the NOTAMs issued for it (null when it has none).
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class NOTAMStation extends APIModel {
    @Nullable public final String identifier, name;
    @Nullable public final LatLng coordinate;
    /**
     * Unlike AreaForecastsZone.forecasts, this list is stored exactly as passed: null stays null,
     * and it is the builder's own reference, so changes made to that list after build show up
     * here.
     */
    @Nullable public final List<NOTAM> notams;

    private NOTAMStation(Builder b) {
        identifier = b.identifier;
        name = b.name;
        coordinate = b.coordinate;
        // The list is assigned as given, with no copy and no wrapping.
        notams = b.notams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String identifier, name;
        private LatLng coordinate;
        private List<NOTAM> notams;

        public Builder identifier(String identifier) { this.identifier = identifier; return this; }
        public Builder name(String name) { this.name = name; return this; }
        public Builder coordinate(LatLng coordinate) { this.coordinate = coordinate; return this; }
        public Builder notams(List<NOTAM> notams) { this.notams = notams; return this; }

        public NOTAMStation build() {
            return new NOTAMStation(this);
        }
    }
}
