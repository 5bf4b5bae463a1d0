package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import shared.outline.support.helpers.OutlineHelper;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterArray;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotArray;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalConeForecast;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalConeForecastArray;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCycloneArray;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalHistory;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalHistoryArray;
import com.bradanor.velocityweather.Core.Parsers.Tropical.HurricaneHunterParser;
import com.bradanor.velocityweather.Core.Parsers.Tropical.SpaghettiPlotParser;
import com.bradanor.velocityweather.Core.Parsers.Tropical.TropicalCycloneConeParser;
import com.bradanor.velocityweather.Core.Parsers.Tropical.TropicalCycloneHistoryParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.bradanor.velocityweather.Utilities.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class APITropical extends APIBase {
    /**
     * Returns all cyclones, built from their forecasts and histories
     *
     * @param maxAge The max age of the data that will be returned
     * @return An HTTPRequest that will return a {@link TropicalCycloneArray}
     */
    public TextProductRequest<TropicalCycloneArray> getTropicalCyclones(@IntRange(from = 0) int maxAge) {
        if (maxAge < 0) {
            throw new IllegalArgumentException("maxAge can't be < 0 ");
        }

        return new TropicalCycloneProductRequest(null, maxAge);
    }

    /**
     * Returns all cyclones in the US, built from their forecasts and histories
     *
     * @param maxAge The max age of the data that will be returned
     * @return An HTTPRequest that will return a {@link TropicalCycloneArray}
     */
    public TextProductRequest<TropicalCycloneArray> getUSTropicalCyclones(@IntRange(from = 0) int maxAge) {
        if (maxAge < 0) {
            throw new IllegalArgumentException("maxAge can't be < 0 ");
        }

        return new TropicalCycloneProductRequest("us", maxAge);
    }

    private static String buildUrl(@NonNull String product, @Nullable String region) {
        return TextUtils.isEmpty(region) ?
                OutlineHelper.concat("reports/tropical/", product, "/all.json") :
                OutlineHelper.concatAll("reports/tropical/", product, "/", region, "/all.json");
    }

    private TextProductRequest<TropicalConeForecastArray> coneRequest(String region, @IntRange(from = 0) int maxAge) {
        if (maxAge < 0) {
            throw new IllegalArgumentException("maxAge can't be < 0 ");
        }

        String url = buildUrl("cone_forecast", region);

        APIParameters params = new APIParameters();
        params.put("max_age", Integer.toString(maxAge));

        return new TextProductRequest<>(url, params, new TropicalCycloneConeParser());
    }

    /**
     * Returns all hurricane hunter planes
     *
     * @param maxAge The max age of the data that will be returned
     * @return An HTTPRequest that will return a {@link HurricaneHunterArray}
     */
    public TextProductRequest<HurricaneHunterArray> getHurricaneHunters(@IntRange(from = 0) int maxAge) {
        return hurricaneHunterRequest(null, maxAge);
    }

    /**
     * Returns all hurricane hunter planes for the US
     *
     * @param maxAge The max age of the data that will be returned
     * @return An HTTPRequest that will return a {@link HurricaneHunterArray}
     */
    public TextProductRequest<HurricaneHunterArray> getUSHurricaneHunters(@IntRange(from = 0) int maxAge) {
        return hurricaneHunterRequest("us", maxAge);
    }

    private TextProductRequest<HurricaneHunterArray> hurricaneHunterRequest(String region,
                                                                            @IntRange(from = 0) int maxAge) {
        if (maxAge < 0) {
            throw new IllegalArgumentException("maxAge can't be < 0 ");
        }

        String url = buildUrl("hurricane_hunter", region);

        APIParameters params = new APIParameters();
        params.put("max_age", Integer.toString(maxAge));

        return new TextProductRequest<>(url, params, new HurricaneHunterParser());
    }

    /**
     * Returns all tropical spaghetti plots
     *
     * @param maxAge The max age of the data that will be returned
     * @return An HTTPRequest that will return a {@link SpaghettiPlotArray}
     */
    public TextProductRequest<SpaghettiPlotArray> getSpaghettiPlots(@IntRange(from = 0) int maxAge) {
        return spaghettiPlotRequest(null, maxAge);
    }

    /**
     * Returns all US tropical spaghetti plots
     *
     * @param maxAge The max age of the data that will be returned
     * @return An HTTPRequest that will return a {@link SpaghettiPlotArray}
     */
    public TextProductRequest<SpaghettiPlotArray> getUSSpaghettiPlots(@IntRange(from = 0) int maxAge) {
        return spaghettiPlotRequest("us", maxAge);
    }

    private TextProductRequest<SpaghettiPlotArray> spaghettiPlotRequest(String region,
                                                                        @IntRange(from = 0) int maxAge) {
        if (maxAge < 0) {
            throw new IllegalArgumentException("maxAge can't be < 0 ");
        }

        String url = buildUrl("spaghetti_plot", region);

        APIParameters params = new APIParameters();
        params.put("max_age", Integer.toString(maxAge));

        return new TextProductRequest<>(url, params, new SpaghettiPlotParser());
    }

    /**
     * Returns all tropical cone forecasts
     *
     * @param maxAge The max age of the data that will be returned
     * @return An HTTPRequest that will return a {@link TropicalConeForecastArray}
     */
    public TextProductRequest<TropicalConeForecastArray> getTropicalCones(@IntRange(from = 0) int maxAge) {
        return coneRequest(null, maxAge);
    }

    /**
     * Returns all US tropical cone forecasts
     *
     * @param maxAge The max age of the data that will be returned
     * @return An HTTPRequest that will return a {@link TropicalConeForecastArray}
     */
    public TextProductRequest<TropicalConeForecastArray> getUSTropicalCones(@IntRange(from = 0) int maxAge) {
        return coneRequest("us", maxAge);
    }

    private TextProductRequest<TropicalHistoryArray> historyRequest(String region,
                                                                    @IntRange(from = 0) int maxAge) {
        if (maxAge < 0) {
            throw new IllegalArgumentException("maxAge can't be < 0 ");
        }

        String url = buildUrl("tropical_history", region);

        APIParameters params = new APIParameters();
        params.put("max_age", Integer.toString(maxAge));

        return new TextProductRequest<>(url, params, new TropicalCycloneHistoryParser());
    }

    /**
     * Returns all tropical histories
     *
     * @param maxAge The max age of the data that will be returned
     * @return An HTTPRequest that will return a {@link TropicalHistoryArray}
     */
    public TextProductRequest<TropicalHistoryArray> getTropicalHistories(@IntRange(from = 0) int maxAge) {
        return historyRequest(null, maxAge);
    }

    /**
     * Returns all US tropical histories
     *
     * @param maxAge The max age of the data that will be returned
     * @return An HTTPRequest that will return a {@link TropicalHistoryArray}
     */
    public TextProductRequest<TropicalHistoryArray> getUSTropicalHistories(@IntRange(from = 0) int maxAge) {
        return historyRequest("us", maxAge);
    }

    public class TropicalCycloneProductRequest extends TextProductRequest<TropicalCycloneArray> {
        TextProductRequest<TropicalConeForecastArray> coneRequest;
        TextProductRequest<TropicalHistoryArray> historyRequest;

        public TropicalCycloneProductRequest(String region, int maxAge) {
            super("tropicalCyclone", null, new TropicalCycloneConeParser());

            coneRequest = APITropical.this.coneRequest(region, maxAge);
            historyRequest = APITropical.this.historyRequest(region, maxAge);
        }

        @Override
        public void cancel() {
            coneRequest.cancel();
            historyRequest.cancel();
        }

        @Override
        public void executeAsync(@NonNull APICallback<TropicalCycloneArray> completion) {
            new Thread(() -> {
                combine(completion);
            }).start();
        }

        private void combine(APICallback completion) {
            ResultHolder result = new ResultHolder();

            CountDownLatch latch = new CountDownLatch(2);

            coneRequest.executeAsync(new APICallback<TropicalConeForecastArray>() {
                @Override
                public void onError(@NonNull Error error) {
                    result.error = error;
                    latch.countDown();
                }

                @Override
                public void onResponse(@NonNull TropicalConeForecastArray model) {
                    // Append this result to the final collection
                    result.cones.addAll(model);
                    latch.countDown();
                }
            });

            historyRequest.executeAsync(new APICallback<TropicalHistoryArray>() {
                @Override
                public void onError(@NonNull Error error) {
                    result.error = error;
                    latch.countDown();
                }

                @Override
                public void onResponse(@NonNull TropicalHistoryArray model) {
                    // Append this result to the final collection
                    result.histories.addAll(model);
                    latch.countDown();
                }
            });

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            TropicalConeForecastArray cone = result.cones;
            TropicalHistoryArray history = result.histories;
            Preconditions.checkNotNull(cone, "cones cannot be null");
            Preconditions.checkNotNull(history, "histories cannot be null");

            APIList<TropicalCyclone> cyclones = new TropicalCycloneArray();
            Set<String> allCycloneNames = new HashSet<>();
            for (TropicalConeForecast coneForecast : cone) {
                allCycloneNames.add(coneForecast.name);
            }

            for (TropicalHistory history1 : history) {
                allCycloneNames.add(history1.name);
            }

            for (String cyclone : allCycloneNames) {
                TropicalConeForecast coneForecast = cone.getTropicalConeForecast(cyclone);
                TropicalHistory tropicalHistory = history.getTropicalHistory(cyclone);

                if (coneForecast != null && tropicalHistory != null) {
                    // Append cone forecast and history to generate a new
                    // TropicalCyclone item
                    TropicalCyclone cycloneResult = new TropicalCyclone(tropicalHistory,
                            coneForecast);
                    cyclones.add(cycloneResult);
                } else if (coneForecast != null) {
                    // Generate a new cyclone item from cone-forecast
                    TropicalCyclone cycloneResult = new TropicalCyclone(coneForecast);
                    cyclones.add(cycloneResult);
                } else if (tropicalHistory != null) {
                    // Generate a new cyclone item from history
                    TropicalCyclone cycloneResult = new TropicalCyclone(tropicalHistory);
                    cyclones.add(cycloneResult);
                }
            }

            if (result.error != null) {
                if (result.error != null) {
                    handleError(completion, result.error);
                }
                return;
            }

            handleResult(completion, cyclones);
        }

        class ResultHolder {
            TropicalHistoryArray histories = new TropicalHistoryArray();
            TropicalConeForecastArray cones = new TropicalConeForecastArray();
            Error error;
        }
    }
}
