/*
 * Generic callback that receives either a non-null result or a non-null Error.
 */
package com.bradanor.velocityweather.Core;

import androidx.annotation.NonNull;

public interface APICallback<T> {
    void onResponse(@NonNull final T response);
    void onError(@NonNull final Error error);
}
