/*
 * Holds one parsed marine zone forecast: the zone and office identifiers, header and issue-time
 * strings, the full text, and an ordered list of per-period ZoneForecast entries. Instances are
 * made only through the nested Builder, whose setters store a value and return the same builder,
 * so calls can chain in any order before build. The constructor copies every field from the
 * builder and exposes the forecast list only behind an unmodifiable view, so the object offers no
 * setters after build. Equality and hashing cover every field, including the nested list, which
 * compares its ZoneForecast entries element by element.
 */
package com.bradanor.velocityweather.Core.Models.MarineZone;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.bradanor.velocityweather.Core.Models.APIModel;

import java.util.Collections;
import java.util.List;

public final class MarineForecast extends APIModel {
    @NonNull
    public final String category, zoneId, nwsOffice;
    public final String fileHeader, blockHeader, text, issueTime;

    @Size(min = 1)
    @NonNull
    public final List<ZoneForecast> forecasts;

    /**
     * Package-private, so callers go through builder(); fields are copied as they stand with no
     * checks, so any value never set on the builder arrives here as null.
     */
    MarineForecast(Builder builder) {
        category = builder.category;
        fileHeader = builder.fileHeader;
        zoneId = builder.zoneId;
        nwsOffice = builder.nwsOffice;
        blockHeader = builder.blockHeader;
        text = builder.text;
        issueTime = builder.issueTime;

        // Collections.unmodifiableList wraps rather than copies, so later edits to the list passed
        // to Builder.forecasts still show through this field; a null list becomes the immutable
        // empty list, so forecasts is never null.
        forecasts = builder.forecasts != null ? Collections.unmodifiableList(builder.forecasts)
                : Collections.emptyList();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable staging holder that can be reused: each build call makes a new MarineForecast from
     * the current values, and every instance built after forecasts was set wraps that same list.
     */
    public static final class Builder {
        private String category;
        private String fileHeader;
        private String zoneId;
        private String nwsOffice;
        private String blockHeader;
        private String text;
        private String issueTime;
        private List<ZoneForecast> forecasts;

        public Builder blockHeader(String blockHeader) {
            this.blockHeader = blockHeader;
            return this;
        }

        public MarineForecast build() {
            return new MarineForecast(this);
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder fileHeader(String fileHeader) {
            this.fileHeader = fileHeader;
            return this;
        }

        public Builder forecasts(List<ZoneForecast> forecasts) {
            this.forecasts = forecasts;
            return this;
        }

        public Builder issueTime(String issueTime) {
            this.issueTime = issueTime;
            return this;
        }

        public Builder nwsOffice(String nwsOffice) {
            this.nwsOffice = nwsOffice;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder zoneId(String zoneId) {
            this.zoneId = zoneId;
            return this;
        }
    }

    /**
     * Exact class match rather than instanceof, so only another MarineForecast can be equal; each
     * field is compared null-safely, with two nulls counting as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MarineForecast that = (MarineForecast) o;

        if (category != null ? !category.equals(that.category) : that.category != null) return false;
        if (fileHeader != null ? !fileHeader.equals(that.fileHeader) : that.fileHeader != null)
            return false;
        if (zoneId != null ? !zoneId.equals(that.zoneId) : that.zoneId != null) return false;
        if (nwsOffice != null ? !nwsOffice.equals(that.nwsOffice) : that.nwsOffice != null)
            return false;
        if (blockHeader != null ? !blockHeader.equals(that.blockHeader) : that.blockHeader != null)
            return false;
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        if (forecasts != null ? !forecasts.equals(that.forecasts) : that.forecasts != null)
            return false;
        return issueTime != null ? issueTime.equals(that.issueTime) : that.issueTime == null;
    }

    /**
     * Combines the same eight fields as equals with the 31-multiplier scheme, a null field adding
     * 0; with only category set, the result is category.hashCode() times 31 to the 7th power,
     * wrapping on int overflow.
     */
    @Override
    public int hashCode() {
        int result = category != null ? category.hashCode() : 0;
        result = 31 * result + (fileHeader != null ? fileHeader.hashCode() : 0);
        result = 31 * result + (zoneId != null ? zoneId.hashCode() : 0);
        result = 31 * result + (nwsOffice != null ? nwsOffice.hashCode() : 0);
        result = 31 * result + (blockHeader != null ? blockHeader.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (forecasts != null ? forecasts.hashCode() : 0);
        result = 31 * result + (issueTime != null ? issueTime.hashCode() : 0);
        return result;
    }

    /**
     * One period label paired with its forecast text, built through its own chained Builder and
     * compared on both fields.
     */
    public static final class ZoneForecast {

        public final String text, period;

        ZoneForecast(Builder builder) {
            text = builder.text;
            period = builder.period;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private String text, period;

            public ZoneForecast build() {
                return new ZoneForecast(this);
            }

            public Builder period(String period) {
                this.period = period;
                return this;
            }

            public Builder text(String text) {
                this.text = text;
                return this;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ZoneForecast that = (ZoneForecast) o;

            if (text != null ? !text.equals(that.text) : that.text != null) return false;
            return period != null ? period.equals(that.period) : that.period == null;
        }

        @Override
        public int hashCode() {
            // With a text hash of 5 and a period hash of 2, the result is 5 * 31 + 2 = 157.
            int result = text != null ? text.hashCode() : 0;
            result = 31 * result + (period != null ? period.hashCode() : 0);
            return result;
        }
    }
}
