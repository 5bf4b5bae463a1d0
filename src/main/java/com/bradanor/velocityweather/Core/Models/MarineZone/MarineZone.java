/*
 * Describes a forecasting office and the marine zones it covers: office id and name, a map
 * coordinate, and a list of zone id strings. Values are set through the chained Builder and copied
 * into final fields by the package-private constructor, which exposes the zones list as an
 * unmodifiable view and substitutes an empty list when none was set. Equality and hashing cover
 * all four fields.
 */
package com.bradanor.velocityweather.Core.Models.MarineZone;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

public final class MarineZone extends APIModel {
    public final String nwsOfficeId, nwsOfficeName;
    public final LatLng coordinate;

    public final List<String> zones;

    MarineZone(Builder builder) {
        nwsOfficeId = builder.nwsOfficeId;
        coordinate = builder.coordinate;
        nwsOfficeName = builder.nwsOfficeName;

        // The view wraps the builder's list without copying, so changes made to that list after
        // build are visible through zones.
        zones = builder.zones != null ? Collections.unmodifiableList(builder.zones)
                : Collections.emptyList();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String nwsOfficeId, nwsOfficeName;
        private LatLng coordinate;
        private List<String> zones;

        /**
         * Builds without validation; an id, name or coordinate that was never set stays null in
         * the result.
         */
        public MarineZone build() {
            return new MarineZone(this);
        }

        public Builder coordinate(LatLng coordinate) {
            this.coordinate = coordinate;
            return this;
        }

        public Builder nwsOfficeId(String nwsOfficeId) {
            this.nwsOfficeId = nwsOfficeId;
            return this;
        }

        public Builder nwsOfficeName(String nwsOfficeName) {
            this.nwsOfficeName = nwsOfficeName;
            return this;
        }

        public Builder zones(List<String> zones) {
            this.zones = zones;
            return this;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MarineZone that = (MarineZone) o;

        if (nwsOfficeId != null ? !nwsOfficeId.equals(that.nwsOfficeId) : that.nwsOfficeId != null)
            return false;
        if (coordinate != null ? !coordinate.equals(that.coordinate) : that.coordinate != null)
            return false;
        if (nwsOfficeName != null ? !nwsOfficeName.equals(that.nwsOfficeName) : that.nwsOfficeName != null)
            return false;
        // List equality is element by element and order-sensitive, so the same zone ids in a
        // different order make the two objects unequal.
        return zones != null ? zones.equals(that.zones) : that.zones == null;
    }

    @Override
    public int hashCode() {
        int result = nwsOfficeId != null ? nwsOfficeId.hashCode() : 0;
        result = 31 * result + (coordinate != null ? coordinate.hashCode() : 0);
        result = 31 * result + (nwsOfficeName != null ? nwsOfficeName.hashCode() : 0);
        result = 31 * result + (zones != null ? zones.hashCode() : 0);
        return result;
    }
}
