package com.bradanor.velocityweather.Core.Client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;

/**
 * This class can compute the signed URL to make request to Velocity Cloud Api
 */
public interface IAPIClient {
    /**
     * Sign the URL using the shared access keys and the ICredential implemented
     */
    @NonNull String signURL(@NonNull final String host, @NonNull final String method, @Nullable final APIParameters parameters);
}
