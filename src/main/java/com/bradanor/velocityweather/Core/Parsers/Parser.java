/*
 * Base of the JSON parsers. A subclass turns one JSON object into a model in parseDataItem;
 * parse(JSONObject) hands the object to it, and parse(JSONArray) does so for each object of the
 * array and collects the models, skipping entries that are not objects or that parse to null.
 * Subclasses that return a typed array override parse(JSONArray) and wrap this list.
 */
package com.bradanor.velocityweather.Core.Parsers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.APIModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Parser {
    private static final ThreadLocal<SimpleDateFormat> baronDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format;
        }
    };

    @Nullable
    protected abstract APIModel parseDataItem(@NonNull JSONObject object);

    @Nullable
    public APIModel parse(@NonNull JSONObject object) {
        return parseDataItem(object);
    }

    @NonNull
    public APIList parse(@NonNull JSONArray array) {
        APIList<APIModel> list = new APIList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            APIModel model = parseDataItem(item);
            if (model != null) list.add(model);
        }
        return list;
    }

    /**
     * Reads an API time, "yyyy-MM-ddTHH:mm:ssZ" in GMT; fractional seconds
     * ("…ss.SSSZ") are accepted and dropped.
     *
     * @throws ParseException if the text is null or not such a time
     */
    @NonNull
    protected Date getBaronDateParse(@Nullable String text) throws ParseException {
        if (text == null) throw new ParseException("date cannot be null", 0);
        String plain = text.replaceFirst("^(.*T\\d\\d:\\d\\d:\\d\\d)\\.\\d+Z$", "$1Z");
        return baronDateFormat.get().parse(plain);
    }
}
