package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecastArray;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecastArray;
import com.bradanor.velocityweather.Core.Parsers.Forecasts.DailyForecastParser;
import com.bradanor.velocityweather.Core.Parsers.Forecasts.HourlyForecastParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.Locale;

/**
 * Point forecasts: daily and hourly forecasts for a coordinate, starting at a date.
 */
public class APIPointForecast extends APIBase {
    /**
     * Requests the forecast of the day that holds the date.
     *
     * @return A {@link TextProductRequest} of {@link DailyForecast}.
     */
    public TextProductRequest<DailyForecast> getPointForecastBasic(@NonNull LatLng coordinate, @NonNull Date date) {
        return new TextProductRequest<>("reports/pointforecast/basic.json", pointParameters(coordinate, date), new DailyForecastParser());
    }

    /**
     * Requests the daily forecasts of a number of days.
     *
     * @param days   the number of days
     * @param locale the locale and measurement system of the texts, such as "en-US-u-ms-metric"
     * @return A {@link TextProductRequest} of {@link DailyForecastArray}.
     */
    public TextProductRequest<DailyForecastArray> getPointForecastBasic(@NonNull LatLng coordinate, @NonNull Date date,
                                                                       @IntRange(from = 1) int days, @NonNull String locale) {
        return new TextProductRequest<>("reports/pointforecast/basic.json", dailyParameters(coordinate, date, days, locale), new DailyForecastParser());
    }

    /**
     * Requests the daily forecasts of a number of days from the UDFD forecast, which the app uses for
     * the contiguous US.
     *
     * @return A {@link TextProductRequest} of {@link DailyForecastArray}.
     */
    public TextProductRequest<DailyForecastArray> getUDFDBasic(@NonNull LatLng coordinate, @NonNull Date date,
                                                              @IntRange(from = 1) int days, @NonNull String locale) {
        return new TextProductRequest<>("reports/pointforecast/udfd.json", dailyParameters(coordinate, date, days, locale), new DailyForecastParser());
    }

    /**
     * Requests the hourly forecasts of a number of hours.
     *
     * @return A {@link TextProductRequest} of {@link HourlyForecastArray}.
     */
    public TextProductRequest<HourlyForecastArray> getPointForecastHourly(@NonNull LatLng coordinate, @NonNull Date date,
                                                                         @IntRange(from = 1) int hours) {
        if (hours < 1) {
            throw new IllegalArgumentException("hours can't be < 1");
        }
        APIParameters params = pointParameters(coordinate, date);
        params.put("hours", hours);

        return new TextProductRequest<>("reports/pointforecast/hourly.json", params, new HourlyForecastParser());
    }

    private APIParameters dailyParameters(LatLng coordinate, Date date, int days, String locale) {
        if (days < 1) {
            throw new IllegalArgumentException("days can't be < 1");
        }
        Preconditions.checkNotNull(locale, "locale cannot be null");

        APIParameters params = pointParameters(coordinate, date);
        params.put("days", days);
        params.put("locale", locale);
        return params;
    }

    private APIParameters pointParameters(LatLng coordinate, Date date) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(date, "date cannot be null");

        APIParameters params = new APIParameters();
        params.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        params.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        params.put("utc", getBaronDateFormat(date));
        return params;
    }
}
