/*
 * Shows recent earthquakes as magnitude icons (EarthquakesResources). onCreate asks the loader for
 * the last maxAge hours (the options' maximum age); the answer is kept, and the quakes that pass
 * the magnitude and age filters get a marker. Changing a filter redraws from the kept list without
 * a new load. Selecting a marker, with info windows on, shows the quake's id, position, depth,
 * magnitude and time.
 */
package com.bradanor.velocityweather.Map.Layers.Earthquakes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.Earthquake;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.Earthquakes.EarthquakesResources;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Passes itself to the loader as the callback, so each load result arrives at onEarthquakesLoaded
 * and is kept in earthquakes.
 */
public final class EarthquakesLayer extends Layer implements EarthquakesLayerContract.LoadEarthquakesCallback {

    /**
     * Quakes weaker than this are hidden. A quake of exactly 4.0 still shows, because the test in
     * refreshEarthquakes is a strict less-than.
     */
    private float minMagnitude = 4;
    private int maxAge = 72;
    /**
     * Starts empty, so a refresh before the first load answer draws nothing. It later holds the
     * whole unfiltered answer, so a filter change can draw again from it.
     */
    private List<Earthquake> earthquakes = new ArrayList<>();
    /**
     * Tells which quake each drawn marker stands for. It is refilled on every refresh and read by
     * getInfoContents.
     */
    private final Map<Marker, Earthquake> markers = new HashMap<>();
    private EarthquakesLayerContract.Loader loader;
    /**
     * Formats in the device's default time zone, for example "Mon, 3:05 PM". Locale.US keeps
     * English day names and AM/PM.
     */
    private final SimpleDateFormat issueTimeFormat = new SimpleDateFormat("EEE, h:mm aa", Locale.US);

    @Override
    protected void onCreate(LayerOptions options) {
        Preconditions.checkInstanceOf(options, EarthquakesLayerOptions.class);
        // The options' age is both the loading window and the first display filter. No later call
        // loads again, so a setMaxAge larger than this value cannot bring back quakes that were
        // never fetched.
        maxAge = options.getMaxAge();
        loader = new EarthquakesLoader();
        loader.getEarthquakes(maxAge, this);
    }

    @Override
    protected void onDestroy() {
        // The loader's pending request is cancelled before the markers are cleared.
        loader.cancel();
        loader = null;
        clearMarkers();
    }

    @Override
    public void onEarthquakesLoaded(@NonNull List<Earthquake> earthquakes) {
        // The whole list is kept, not just the quakes that pass the filters, so setMaxAge and
        // setMinMagnintude can filter it again.
        this.earthquakes = earthquakes;
        refreshEarthquakes();
    }

    @Override
    public void onDataNotAvailable() {
    }

    /**
     * @param maxAge in hours; applies to the quakes already loaded.
     */
    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
        refreshEarthquakes();
    }

    public void setMinMagnintude(float minMagnitude) {
        this.minMagnitude = minMagnitude;
        refreshEarthquakes();
    }

    private void clearMarkers() {
        // Removes each marker through the layer, iterating over a copy of the keys; the lookup is
        // then emptied so getInfoContents no longer finds them.
        for (Marker marker : new ArrayList<>(markers.keySet())) {
            removeMarker(marker);
        }
        markers.clear();
    }

    /**
     * A quake is shown when its magnitude is at least the minimum and it was issued after now
     * minus maxAge hours.
     */
    private void refreshEarthquakes() {
        // Icons need a context. Without one, the refresh is skipped and the kept list stays, so a
        // later refresh can still draw.
        if (getContext() == null) {
            return;
        }
        // Clearing first makes each refresh replace the markers rather than add to them.
        clearMarkers();
        // With maxAge 72 the cutoff is 72·60·60·1000 = 259,200,000 ms before now. maxAge·3600 is
        // still computed as an int before the long multiply.
        Date oldest = new Date(System.currentTimeMillis() - maxAge * 60 * 60 * 1000L);
        for (Earthquake earthquake : earthquakes) {
            double magnitude = earthquake.magnitude.getSourceValue();
            // after() is strict, so a quake issued exactly at the cutoff is left out.
            if (magnitude < minMagnitude || !earthquake.issueTime.after(oldest)) {
                continue;
            }
            // The 0.5/0.5 anchor centres the magnitude icon on the epicentre instead of hanging it
            // from its bottom edge.
            Marker marker = addMarker(new MarkerOptions()
                    .position(earthquake.coordinate)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(EarthquakesResources.getBitmap(getContext(), magnitude)))
                    .zIndex(getZIndex()));
            markers.put(marker, earthquake);
        }
    }

    @Override
    protected boolean onSelectMarker(@NonNull Marker marker) {
        if (isUseInfoWindow()) {
            marker.showInfoWindow();
        }
        return true;
    }

    @Override
    protected View getInfoContents(Context context, Marker marker) {
        // Any marker this layer did not create in its latest refresh gets no contents.
        Earthquake earthquake = markers.get(marker);
        if (earthquake == null) {
            return null;
        }
        // Locale.US keeps a dot as the decimal mark. For example, 35.6789, -117.4 becomes
        // "Coordinate [35.68, -117.40]".
        String text = "ID: " + earthquake.identifier
                + String.format(Locale.US, "\nCoordinate [%.2f, %.2f]", earthquake.coordinate.latitude, earthquake.coordinate.longitude);
        // Depth may be missing; then its line is left out.
        if (earthquake.depth != null) {
            text += "\nDepth " + earthquake.depth.getDescription(Units.Meter, Units.Foot);
        }
        // The magnitude prints as the raw double, for example "4.5", followed by its units.
        text += "\nMagnitude " + earthquake.magnitude.getSourceValue() + " " + earthquake.magnitude.getUnits()
                + "\nIssue time " + issueTimeFormat.format(earthquake.issueTime);

        View window = LayoutInflater.from(context).inflate(R.layout.wm_info_window_layout, null);
        ((TextView) window.findViewById(R.id.wm_infoWindow_TextView_title)).setText("Earthquake");
        ((TextView) window.findViewById(R.id.wm_infoWindow_TextView_subtitle)).setText(text);
        // The shared info-window layout has weather and arrow images that a quake has no use for,
        // so both are hidden.
        window.findViewById(R.id.wm_infoWindow_ImageView_weatherImage).setVisibility(View.GONE);
        window.findViewById(R.id.wm_infoWindow_ImageView_arrowImage).setVisibility(View.GONE);
        return window;
    }
}
