/*
 * One area forecast text and its issue time.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;

import java.util.Date;

/**
 * Both values are set once from the builder; either may be null when the builder was not given it.
 */
public final class AreaForecast extends APIModel {
    @Nullable public final String rawText;
    @Nullable public final Date issueTime;

    private AreaForecast(Builder b) {
        rawText = b.rawText;
        issueTime = b.issueTime;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String rawText;
        private Date issueTime;

        public Builder rawText(String rawText) { this.rawText = rawText; return this; }
        /**
         * The Date reference is kept, not copied, and Date is mutable, so changing that Date
         * object later also changes the built forecast's issueTime.
         */
        public Builder issueTime(Date issueTime) { this.issueTime = issueTime; return this; }

        public AreaForecast build() {
            return new AreaForecast(this);
        }
    }
}
