/*
 * Mapbox map fragment that installs a process-wide OkHttp client, with Baron request signing, for
 * the Mapbox SDK's HTTP layer once the map is ready, then hands control back to the base fragment.
 */
package com.bradanor.velocityweather.Mapbox;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.SupportMapFragment;
import com.mapbox.mapboxsdk.module.http.HttpRequestUtil;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class BaronSupportMapboxFragment extends SupportMapFragment {

    public static final String BARON_MAPBOX_STYLE_URL = System.getProperty("mobilemet.mapStyle", "https://cdnmaps.weather-tiles.example/styles/light/style.json");

    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        final OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder();
        final Dispatcher dispatcher = new Dispatcher();
        // Lets up to 20 requests to the same host run at once, above OkHttp's default of 5.
        dispatcher.setMaxRequestsPerHost(20);
        // As a network interceptor, the signer runs for every request that actually reaches the
        // network, including redirect follow-ups.
        final OkHttpClient client =
                okhttpBuilder.dispatcher(dispatcher)
                        .addNetworkInterceptor(new BaronCredentialsInterceptor(
                                SDKConfiguration.getSharedAccessKey(),
                                SDKConfiguration.getSharedAccessKeySecret()))
                        .build();

        // This is a static setting, so it applies to every map in the process; it is set before
        // super.onMapReady so the signing client is in place before the base class continues.
        HttpRequestUtil.setOkHttpClient(client);

        super.onMapReady(mapboxMap);
    }



}
