/*
 * Describes a location's UTC offset: the time zone, an offset string, a daylight-saving flag and
 * the zone abbreviation. The constructor rejects null for the time zone, offset and abbreviation,
 * and derives zoneInfoName from the zone's ID. Equality and hashing use zoneInfoName rather than
 * the TimeZone object, so instances built from distinct TimeZone objects with the same ID compare
 * equal.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Objects;
import java.util.TimeZone;

public final class UTCOffset extends APIModel {
    @NonNull
    public final String utcOffset, zoneInfoName, timeZoneAbbreviation;

    @NonNull
    public final TimeZone timeZone;

    public final boolean isDst;

    public UTCOffset(@NonNull TimeZone timeZone,
                     @NonNull String utcOffset,
                     boolean isDst,
                     @NonNull String timeZoneAbbreviation) {
        this.timeZone = Preconditions.checkNotNull(timeZone, "timeZone cannot be null");
        this.utcOffset = Preconditions.checkNotNull(utcOffset, "utcOffset cannot be null");
        this.timeZoneAbbreviation = Preconditions.checkNotNull(timeZoneAbbreviation, "zoneInfoName cannot be null");
        // Runs after the null check on timeZone, so a null zone fails there before getID is ever
        // reached.
        this.zoneInfoName = timeZone.getID();
        this.isDst = isDst;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UTCOffset that = (UTCOffset) o;
        return Objects.equals(zoneInfoName, that.zoneInfoName) &&
                Objects.equals(timeZoneAbbreviation, that.timeZoneAbbreviation) &&
                Objects.equals(utcOffset, that.utcOffset) &&
                Objects.equals(isDst, that.isDst);
    }

    @Override
    public int hashCode() {
        return Objects.hash(timeZoneAbbreviation, zoneInfoName, utcOffset, isDst);
    }
}
