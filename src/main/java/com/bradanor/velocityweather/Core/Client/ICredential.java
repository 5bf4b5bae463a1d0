package com.bradanor.velocityweather.Core.Client;

import androidx.annotation.NonNull;

import java.security.SignatureException;

/**
 * This class create a signature for Velocity API.
 */
public interface ICredential {
    /**
     * Function that can create baron signature and timestamp of the signature from the shared access
     * key and its secret
     * @param sharedAccessKey The URL encoded key.
     * @param sharedAccessKeySecret The URL encoded key  secret.
     * @return The baron signature.
     * @throws SignatureException if the algorithm for computing hmac cannot be instantaited.
     */
    @NonNull
    String getSignature(@NonNull final String sharedAccessKey, @NonNull final String sharedAccessKeySecret)
            throws SignatureException;
}
