package com.bradanor.velocityweather.Core.Parsers.Miscellaneous;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parser for the instances of a tile product, newest first, each {time, created}. For a
 * forecast product the newest run carries valid_times: its steps become the instances and its
 * time the forecast issued time. serverOffset, when above 0, keeps only the instances of the last
 * serverOffset hours; limit, when above 0, caps the count.
 */
public class ProductInstanceParser extends Parser {
    private final int serverOffset;
    private final int limit;

    public ProductInstanceParser(int serverOffset, int limit) {
        this.serverOffset = serverOffset;
        this.limit = limit;
    }

    @Override
    @Nullable
    public ProductInstance parseDataItem(@NonNull JSONObject jsonObject) {
        String time = jsonObject.optString("time", null);
        String created = jsonObject.optString("created", null);
        if (time == null || created == null) return null;
        try {
            return new ProductInstance(time, created);
        } catch (ParseException pe) {
            return null;
        }
    }

    @NonNull
    @Override
    public ProductInstanceArray parse(@NonNull JSONArray jsonArray) {
        List<ProductInstance> instances = new ArrayList<>();
        JSONObject newest = jsonArray.optJSONObject(0);
        JSONArray validTimes = newest == null ? null : newest.optJSONArray("valid_times");
        if (validTimes != null) {
            for (int i = 0; i < validTimes.length() && (limit <= 0 || i < limit); i++) {
                try {
                    instances.add(new ProductInstance(validTimes.optString(i), newest.optString("created")));
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }
            }
            return new ProductInstanceArray(instances, newest.optString("time"));
        }

        APIList<ProductInstance> parsed = super.parse(jsonArray);
        Date oldest = new Date(System.currentTimeMillis() - serverOffset * 3600000L);
        for (ProductInstance instance : parsed) {
            if ((serverOffset <= 0 || !instance.date.before(oldest)) && (limit <= 0 || instances.size() < limit)) {
                instances.add(instance);
            }
        }
        return new ProductInstanceArray(instances);
    }
}
