/*
 * Adds Baron signing headers to outgoing OkHttp requests bound for the two weather tile hosts. For
 * each request it asks Credential for a fresh signature and timestamp. Tile-host requests get the
 * access key, signature and timestamp as headers. Requests to any other host, and any request
 * whose signing throws SignatureException, go on unchanged.
 */
package com.bradanor.velocityweather.Mapbox;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Client.Credential;

import java.io.IOException;
import java.security.SignatureException;
import java.util.Arrays;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BaronCredentialsInterceptor implements Interceptor {

    private final Credential credential;
    private final String accessKey;
    private final String accessKeySecret;

    public BaronCredentialsInterceptor(@NonNull String accessKey, @NonNull String accessKeySecret) {
        this.accessKey = accessKey;
        this.accessKeySecret = accessKeySecret;
        this.credential = new Credential();
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String host = request.url().host();
        Credential.BaronSignature credentials;
        try {
            // The signature is computed before the host check, so every request pays for signing,
            // including ones forwarded untouched.
            credentials = credential.getBaronSignature(accessKey, accessKeySecret);
        } catch (SignatureException ex) {
            return chain.proceed(request);
        }
        if (!Arrays.asList(System.getProperty("mobilemet.mapTileHosts", "vmaps.weather-tiles.example,cdnmaps.weather-tiles.example").split(",")).contains(host)) {
            return chain.proceed(request);
        }

        // OkHttp's header() replaces any existing value with the same name instead of adding a
        // second one.
        final Request newRequest = request.newBuilder()
                .header("x-vw-key", accessKey)
                .header("x-vw-sig", credentials.getSig())
                .header("x-vw-ts", Long.toString(credentials.getTs()))
                .build();
        return chain.proceed(newRequest);
    }
}
