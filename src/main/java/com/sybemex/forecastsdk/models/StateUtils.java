/*
 * Postal abbreviations of the US states, the District of Columbia and the territories, for
 * location names such as "Springfield, IL". Any other region (a province, a country) has none.
 */
package com.sybemex.forecastsdk.models;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StateUtils {
    private static final Map<String, String> ABBREVIATIONS = new HashMap<>();

    static {
        String[] states = {
                "Alabama", "AL", "Alaska", "AK", "Arizona", "AZ", "Arkansas", "AR", "California", "CA",
                "Colorado", "CO", "Connecticut", "CT", "Delaware", "DE", "District of Columbia", "DC",
                "Florida", "FL", "Georgia", "GA", "Hawaii", "HI", "Idaho", "ID", "Illinois", "IL",
                "Indiana", "IN", "Iowa", "IA", "Kansas", "KS", "Kentucky", "KY", "Louisiana", "LA",
                "Maine", "ME", "Maryland", "MD", "Massachusetts", "MA", "Michigan", "MI", "Minnesota", "MN",
                "Mississippi", "MS", "Missouri", "MO", "Montana", "MT", "Nebraska", "NE", "Nevada", "NV",
                "New Hampshire", "NH", "New Jersey", "NJ", "New Mexico", "NM", "New York", "NY",
                "North Carolina", "NC", "North Dakota", "ND", "Ohio", "OH", "Oklahoma", "OK", "Oregon", "OR",
                "Pennsylvania", "PA", "Rhode Island", "RI", "South Carolina", "SC", "South Dakota", "SD",
                "Tennessee", "TN", "Texas", "TX", "Utah", "UT", "Vermont", "VT", "Virginia", "VA",
                "Washington", "WA", "West Virginia", "WV", "Wisconsin", "WI", "Wyoming", "WY",
                "American Samoa", "AS", "Guam", "GU", "Northern Mariana Islands", "MP", "Puerto Rico", "PR",
                "United States Virgin Islands", "VI", "U.S. Virgin Islands", "VI"};
        for (int i = 0; i < states.length; i += 2) {
            ABBREVIATIONS.put(states[i].toLowerCase(Locale.US), states[i + 1]);
            ABBREVIATIONS.put(states[i + 1].toLowerCase(Locale.US), states[i + 1]);
        }
    }

    /** "Illinois" (or "IL") gives "IL", in any letter case; other names and null give null. */
    public String getStateAbbr(String state) {
        return state == null ? null : ABBREVIATIONS.get(state.trim().toLowerCase(Locale.US));
    }
}
