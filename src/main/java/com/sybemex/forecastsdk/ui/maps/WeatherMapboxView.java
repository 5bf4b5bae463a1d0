/*
 * Wraps a Mapbox MapView inflated from view_mapbox_weather and hands callers a WeatherMapbox once
 * the map is ready. Each constructor registers the view as an observer on its Context's lifecycle,
 * so the context must be a LifecycleOwner or the cast throws. Start, pause, resume, stop and
 * destroy events are then forwarded to the MapView.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.bradanor.velocityweather.Mapbox.OnWeatherMapReadyCallback;
import com.bradanor.velocityweather.Mapbox.WeatherMapbox;
import com.sybemex.forecastsdk.R;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class WeatherMapboxView extends FrameLayout implements LifecycleObserver {

    private MapView mapView;

    public WeatherMapboxView(Context context) {
        super(context);
        initView();
    }

    public WeatherMapboxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WeatherMapboxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private WeatherMapbox createWeatherMap(MapboxMap mapboxMap, WeatherMapbox.OnWeatherMapLoadListener listener) {
        return new WeatherMapbox(mapView, mapboxMap, getContext(), listener);
    }

    private void initView() {
        View view = inflate(getContext(), R.layout.view_mapbox_weather, this);
        mapView = view.findViewById(R.id.map_view);

        // A Context that is not a LifecycleOwner throws ClassCastException here, during
        // construction.
        LifecycleOwner lifecycleOwner = (LifecycleOwner) getContext();
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((LifecycleOwner) getContext()).getLifecycle().addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        Lifecycle lifecycle = ((LifecycleOwner) getContext()).getLifecycle();
        lifecycle.removeObserver(this);
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            mapView.onPause();
        }
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            mapView.onStop();
        }
        super.onDetachedFromWindow();
    }

    public void getWeatherMapAsync(@NonNull OnWeatherMapReadyCallback callback) {
        // When Mapbox delivers the map, a new WeatherMapbox is built on the same MapView, and its
        // load listener calls back into callback.onWeatherMapLoaded.
        mapView.getMapAsync(mapboxMap -> createWeatherMap(mapboxMap, callback::onWeatherMapLoaded));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        mapView.onDestroy();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        mapView.onPause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        mapView.onResume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        mapView.onStart();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        mapView.onStop();
    }
}
