/*
 * Hands the legend request's answer to the model's callback as it comes, on the request's thread:
 * LegendsBarModel caches the legend and posts the result to the main thread itself.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;

class LegendResponseHandler implements APICallback<Legend> {

  private final APICallback<Object> callback;

  @SuppressWarnings("unchecked")
  LegendResponseHandler(APICallback callback) {
    this.callback = callback;
  }

  @Override
  public void onResponse(@NonNull Legend legend) {
    callback.onResponse(legend);
  }

  @Override
  public void onError(@NonNull Error error) {
    callback.onError(error);
  }
}
