/*
 * Subtype of APICallback that adds no methods of its own.
 */
package com.bradanor.velocityweather.Core;

import androidx.annotation.NonNull;

public interface UIThreadAPICallback<T> extends APICallback<T> {
    @Override
    void onResponse(@NonNull final T response);
    @Override
    void onError(@NonNull final Error error);
}
