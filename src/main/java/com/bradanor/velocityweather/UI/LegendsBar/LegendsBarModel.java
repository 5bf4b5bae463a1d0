package com.bradanor.velocityweather.UI.LegendsBar;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads legends for the legends bar through VelocityWeatherAPI and keeps recent results in an LRU
 * cache. Cache hits and network results both reach the caller as a post to the main looper, so the
 * callback never runs inside getLegend. Requests run on one background thread, one at a time in
 * the order submitted. Successful responses are cached before delivery, and errors reach the
 * caller as onDataNotAvailable.
 */
public class LegendsBarModel implements LegendsBarContract.Model {
  private LruCache<String, Legend> legendCache;
  private ExecutorService pool;
  private static final ExecutorService SHARED_POOL = Executors.newFixedThreadPool(1);

  public LegendsBarModel() {
    this.pool = SHARED_POOL;
    // sizeOf is not overridden, so the limit counts entries: the 10 most recently used legends are
    // kept.
    this.legendCache = new LruCache<>(10);
  }

  @Override
  public void getLegend(@NonNull String code, @NonNull String config, @NonNull LegendsBarContract.LegendLoaderCallback legendLoaderCallback) {
    Preconditions.checkNotNull(code, "code cannot be null");
    Preconditions.checkNotNull(config, "config cannot be null");
    Preconditions.checkNotNull(legendLoaderCallback, "callback cannot be null");

    // The key is code and config joined with no separator; one code with several configs gets
    // separate entries.
    String cacheKey = code + config;
    Legend l = legendCache.get(cacheKey);
    if (l != null) {
      // A cache hit is still posted rather than returned directly, so callers always get the
      // callback later on the main thread.
      new Handler(Looper.getMainLooper()).post(() -> legendLoaderCallback.onLegendLoaded(l));
      return;
    }

    pool.execute(() -> {
      APICallback callback = new APICallback() {
        @Override
        public void onResponse(@NonNull Object o) {
          // The cast assumes the legend request always responds with a Legend object.
          Legend l = (Legend) o;
          // Cached before delivery, so a repeat request made from inside the callback already hits
          // the cache.
          cacheLegend(cacheKey, l);
          deliverLegend(l, legendLoaderCallback);
        }

        @Override
        public void onError(@NonNull Error e) {
          notifyDataUnavailable(legendLoaderCallback);
        }
      };

      VelocityWeatherAPI.miscellaneous().requestLegend(code, config, new LegendResponseHandler(callback));
    });
  }

  private void deliverLegend(Legend l, LegendsBarContract.LegendLoaderCallback legendLoaderCallback) {
    new Handler(Looper.getMainLooper()).post(() -> legendLoaderCallback.onLegendLoaded(l));
  }

  private void cacheLegend(@NonNull String cacheKey, @NonNull Legend l) {
    Preconditions.checkNotNull(cacheKey, "key cannot be null");
    Preconditions.checkNotNull(l, "legend cannot be null");

    legendCache.put(cacheKey, l);
  }

  private void notifyDataUnavailable(LegendsBarContract.LegendLoaderCallback callback) {
    new Handler(Looper.getMainLooper()).post(callback::onDataNotAvailable);
  }
}
