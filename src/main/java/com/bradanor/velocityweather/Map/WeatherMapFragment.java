/*
 * Fragment that inflates a layout holding a MapView, forwards the create, resume, pause,
 * low-memory and destroy events to it, and hands out a WeatherMap built from the loaded GoogleMap.
 */
package com.bradanor.velocityweather.Map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bradanor.velocityweather.R;
import com.google.android.gms.maps.MapView;

/**
 * A Fragment that hosts a MapView and forwards its lifecycle automatically.
 */
public class WeatherMapFragment extends Fragment {

    private MapView mapView;

    /**
     * mapView is assigned only in onCreateView, so this must be called after the view exists;
     * every call builds a new WeatherMap bound to the fragment's current context.
     */
    public void getWeatherMapAsync(@NonNull final WeatherMapView.OnWeatherMapReadyCallback callback) {
        mapView.getMapAsync(gmap -> callback.onWeatherMapLoaded(new WeatherMap(gmap, getContext())));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_map, container, false);
        setHasOptionsMenu(true);

        mapView = view.findViewById(R.id.mapView);
        // The MapView must get onCreate with the saved state before its other lifecycle calls or
        // getMapAsync take effect.
        mapView.onCreate(savedInstanceState);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment's own view teardown runs first, then the map view releases its resources.
        mapView.onDestroy();
        mapView = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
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
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

}
