/*
 * Fragment that hosts a Mapbox MapView, forwards the fragment's lifecycle to it (Mapbox needs
 * start/stop as well as resume/pause), and hands out a WeatherMapbox built on that view once the
 * map and its style are ready.
 */
package com.bradanor.velocityweather.Mapbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mapbox.mapboxsdk.maps.MapView;

/**
 * A Fragment that hosts a Mapbox MapView and forwards its lifecycle automatically.
 */
public class WeatherMapboxFragment extends Fragment {

    private MapView mapView;

    /**
     * mapView exists only between onCreateView and onDestroyView, so this must be called while the
     * view exists; every call builds a new WeatherMapbox on the same MapView.
     */
    public void getWeatherMapAsync(@NonNull final OnWeatherMapReadyCallback callback) {
        mapView.getMapAsync(mapboxMap -> new WeatherMapbox(mapView, mapboxMap, requireContext(), callback::onWeatherMapLoaded));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        mapView.onCreate(savedInstanceState);
        return mapView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
        mapView = null;
    }
}
