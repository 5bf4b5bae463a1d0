/*
 * Turns a host, a method path and optional parameters into a request URL, signing it when a key
 * and secret are present. signURL chooses the form: with both keys set it asks the ICredential for
 * a signature query fragment and builds the signed URL, while with either key missing, or if
 * signing throws, it builds the unsigned URL. Keys arrive only through setKeyAndSecret, so every
 * URL is unsigned until that is called.
 */
package com.bradanor.velocityweather.Core.Client;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.security.SignatureException;

/**
 * This class can compute the signed URL to make request to Velocity Cloud Api
 */
public class APIClient implements IAPIClient {
    private ICredential credential;

    @Nullable
    private String accessKey;
    @Nullable
    private String secretKey;

    public APIClient(@NonNull final ICredential credential) {
        this.credential = credential;
    }

    /**
     * Updates the keys for generate the signature
     */
    public void setKeyAndSecret(@NonNull final String accessKey, @NonNull final String secretKey){
        Preconditions.checkNotEmpty(accessKey, "accessKey cannot be empty");
        Preconditions.checkNotEmpty(secretKey, "secretKey cannot be empty");
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    /**
     * Sign the URL using the shared access keys and the ICredential implemented
     */
    @Override
    public @NonNull String signURL(@NonNull final String host, @NonNull final String method, @Nullable final APIParameters parameters) {
        Preconditions.checkNotEmpty(host, "host cannot be empty");
        Preconditions.checkNotEmpty(method, "method cannot be empty");

        // TextUtils.isEmpty treats null and "" alike, so a new client with no keys goes to the
        // unsigned branch.
        if (!TextUtils.isEmpty(accessKey) && !TextUtils.isEmpty(secretKey)) {
            try {
                final String signature = this.credential.getSignature(accessKey, secretKey);
                return buildSignedURL(accessKey, host, method, parameters, signature);
            } catch (final SignatureException e) {
                e.printStackTrace();
                // The failure is only printed, and the caller gets the unsigned URL, which has no
                // access key segment.
                return buildURL(host, method, parameters);
            }
        } else {
            return buildURL(host, method, parameters);
        }
    }

    /**
     * Builds the url with its signature
     */
    private String buildSignedURL(@NonNull final String accessKey,
                                  @NonNull final String host,
                                  @NonNull final String method,
                                  @Nullable final APIParameters parameters,
                                  @NonNull final String signature) {
        StringBuilder builder = new StringBuilder(host);
        // The slash is added only when missing, so hosts with and without a trailing slash give
        // the same URL.
        if (!host.endsWith("/")) builder.append("/");
        builder.append(accessKey)
        .append("/")
        .append(method)
        .append("?");
        if (parameters != null) {
            builder.append(parameters.toString())
            .append("&");
        }
        // Example: host "h", key "K", method "m" and parameters "a=1" give "h/K/m?a=1&" followed
        // by the fragment, such as "sig=...&ts=..."; with null parameters the fragment follows "?"
        // directly.
        builder.append(signature);
        return builder.toString();
    }

    private String buildURL(@NonNull final String host,
                            @NonNull final String method,
                            @Nullable final APIParameters parameters) {
        StringBuilder builder = new StringBuilder(host);
        if (!host.endsWith("/")) builder.append("/");
        builder.append(method)
        .append("?");
        if (parameters != null) {
            builder.append(parameters.toString())
            .append("&");
        }
        // Unlike the signed form, this always ends in "?" or "&", for example "h/m?" when
        // parameters are null.
        return builder.toString();
    }
}
