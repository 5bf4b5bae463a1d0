/*
 * An array of TropicalHistory, searchable by storm name.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class TropicalHistoryArray extends APIList<TropicalHistory> {
    public TropicalHistoryArray() {
    }

    public TropicalHistoryArray(List<TropicalHistory> data) {
        super(data);
    }

    /**
     * The history of the storm with the name, or null.
     */
    public TropicalHistory getTropicalHistory(String name) {
        for (TropicalHistory history : this) {
            if (history.name.equals(name)) return history;
        }
        return null;
    }
}
