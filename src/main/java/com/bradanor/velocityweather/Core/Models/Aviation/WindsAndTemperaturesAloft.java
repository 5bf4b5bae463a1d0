/*
 * Holds a zone identifier together with a read-only list of forecast entries as an immutable
 * value; each entry has an issue-time string, a validity window given as two Dates, and raw text.
 * Both the outer class and Forecast are created only through their builders, whose constructors
 * are private: call builder(), set values, then build(). Neither class overrides equals or
 * hashCode, so instances compare by identity.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIModel;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class WindsAndTemperaturesAloft
        extends APIModel
{
    public final String zoneId;
    public final List<Forecast> forecasts;

    public static Builder builder()
    {
        return new Builder();
    }

    private WindsAndTemperaturesAloft(Builder builder)
    {
        zoneId = builder.zoneId;
        // A null forecasts list becomes an empty list. A non-null list is wrapped, not copied, so
        // later changes to the list given to the builder show through here.
        forecasts = builder.forecasts != null ? Collections.unmodifiableList(builder.forecasts) : Collections.emptyList();
    }

    /**
     * Built like the outer class: its setters only store values, and build() runs no checks.
     */
    public static final class Forecast {

        public final String issueTime;
        /**
         * validBegin and validEnd are stored as given; nothing checks that either one is set or
         * that begin comes before end.
         */
        public final Date validBegin;
        public final Date validEnd;
        public final String rawText;

        public static Builder builder()
        {
            return new Builder();
        }

        private Forecast(Builder builder)
        {
            issueTime = builder.issueTime;
            validBegin = builder.validBegin;
            validEnd = builder.validEnd;
            rawText = builder.rawText;
        }

        public static final class Builder
        {

            private String issueTime;
            private Date validBegin;
            private Date validEnd;
            private String rawText;

            public Forecast build()
            {
                return new Forecast(this);
            }

            public Builder issueTime(String s)
            {
                issueTime = s;
                return this;
            }

            public Builder rawText(String s)
            {
                rawText = s;
                return this;
            }

            public Builder validBegin(Date date)
            {
                validBegin = date;
                return this;
            }

            public Builder validEnd(Date date)
            {
                validEnd = date;
                return this;
            }

            private Builder()
            {
            }

        }


    }

    public static final class Builder
    {

        private String zoneId;
        private List<com.bradanor.velocityweather.Core.Models.Aviation.WindsAndTemperaturesAloft.Forecast> forecasts;

        public WindsAndTemperaturesAloft build()
        {
            return new WindsAndTemperaturesAloft(this);
        }

        public Builder forecasts(List<com.bradanor.velocityweather.Core.Models.Aviation.WindsAndTemperaturesAloft.Forecast> list)
        {
            forecasts = list;
            return this;
        }

        public Builder zoneId(String s)
        {
            zoneId = s;
            return this;
        }

        /**
         * Private, so builder() is the only entry point.
         */
        private Builder()
        {
        }

    }


}
