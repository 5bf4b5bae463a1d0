/*
 * A notice to airmen, its times kept as sent.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;

public final class NOTAM extends APIModel {
    /**
     * The three times stay as the sent text with no parsing, so any ordering or comparison of them
     * is done on strings.
     */
    @Nullable public final String identifier, issueTime, validBegin, validEnd, rawText;

    private NOTAM(Builder b) {
        identifier = b.identifier;
        issueTime = b.issueTime;
        validBegin = b.validBegin;
        validEnd = b.validEnd;
        rawText = b.rawText;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String identifier, issueTime, validBegin, validEnd, rawText;

        public Builder identifier(String identifier) { this.identifier = identifier; return this; }
        /**
         * The setter is named issuetime in lower case, but it sets the issueTime field.
         */
        public Builder issuetime(String issueTime) { this.issueTime = issueTime; return this; }
        public Builder validBegin(String validBegin) { this.validBegin = validBegin; return this; }
        public Builder validEnd(String validEnd) { this.validEnd = validEnd; return this; }
        public Builder rawText(String rawText) { this.rawText = rawText; return this; }

        /**
         * No value is checked; a NOTAM built from an empty builder has every value null.
         */
        public NOTAM build() {
            return new NOTAM(this);
        }
    }
}
