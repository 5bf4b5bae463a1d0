/*
 * Keeps sensor observation markers on the map in step with the camera. Every camera change, and
 * onCreate, calls refreshSensors, which cancels any running RefreshTask and starts a new one on a
 * single-thread executor. In the background, the task works out which shown sensors have left the
 * bounds or zoom range and which listed sensors should now appear. Back on the main thread it
 * removes the stale markers and requests a METAR for each new sensor. Each request's
 * MetarResponseCallback then asks the subclass's addSensorMarker to draw that sensor. markerModels
 * is the shared state that links every marker to its SensorModel for clicks and removal.
 */
package com.bradanor.velocityweather.Map.Layers.Sensors;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.SensorArray;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.HashMapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base layer class for the {@link Sensor} layer. The layer is responsible for displaying the
 * {@link Sensor sensor observations} and keeping those up to date.
 *
 * @see LayerOptions
 */
public abstract class SensorsLayer extends Layer {

    // *********************************************************************************************
    // region Private Members

    /**
     * Array of sensors retrieved from the server
     */
    private List<Sensor> sensors;

    /**
     * Async task used to refresh the sensor observations
     */
    private RefreshTask refreshTask;

    /**
     * Maps each of the {@link Marker}s with the {@link SensorModel} that has
     * the data associated with that marker
     */
    private Map<Marker, SensorModel> markerModels = new HashMap<>();

    /**
     * Executor service used by {@link SensorsLayer#refreshTask} when executing asynchronously
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Click listener for when the user click on a {@link Marker} associated with the
     * {@link SensorsLayer}
     */
    private OnSensorClickListener clickListener;

    // endregion

    // *********************************************************************************************
    // region Protected methods

    /**
     * Add a new {@link SensorModel} to {@link #markerModels} so that the {@link SensorModel} can be
     * retrieved by querying {@link #markerModels} using {@link Marker}.
     *
     * @param marker  {@link Marker} associated with the {@link SensorModel}
     * @param stationModel Model to store
     */
    protected void addMarkerModel(Marker marker, SensorModel stationModel) {

        // Several markers may map to the same model; removeModels later finds all of them by that
        // shared value.
        markerModels.put(marker, stationModel);
    }

    /**
     * Create a {@link Marker} for the {@link Sensor} using the
     * {@link com.bradanor.velocityweather.Core.Models.Observation.Condition}
     *
     * @param station {@link com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor} to create the marker for
     * @param metar {@link com.bradanor.velocityweather.Core.Models.Observation.Condition} to associate with the marker
     *
     * @see com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor
     * @see com.bradanor.velocityweather.Core.Models.Observation.Condition
     */
    protected abstract void addSensorMarker(Sensor station, Condition metar);

    // endregion

    // *********************************************************************************************
    // region Public methods

    /**
     * Get the list of sensors currently loaded in the map
     *
     * @return sensor array
     */
    @NonNull
    public SensorArray getSensors() {
        // Each call reads the array from VelocityWeatherAPI.miscellaneous() rather than returning
        // the sensors field. onCreate stores the result in that field once.
        return VelocityWeatherAPI.miscellaneous().getSensors();
    }

    /**
     * Update the sensors currently on the map.
     *
     * @param region area to update
     */
    public void refreshSensors(CameraRegion region) {

        // A running task is cancelled first, so an older, slower pass cannot add markers for a
        // region the camera has left. MetarResponseCallback checks the same cancelled flag before
        // drawing.
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }

        refreshTask = new RefreshTask();
        // The single-thread executor runs background passes one after another, never two at once.
        refreshTask.executeOnExecutor(executor, region);
    }

    /**
     * Sets the {@link OnSensorClickListener} for {@link SensorsLayer}.
     *
     * @param listener clicklistener
     */
    public void setOnSensorClickListener(OnSensorClickListener listener) {
        this.clickListener = listener;
    }

    // endregion

    // *********************************************************************************************
    // region Overrides

    @Override
    protected void onCameraChange(CameraPosition cameraPosition, Projection projection) {

        // Each camera move starts a fresh pass with the visible bounds and zoom at that moment.
        refreshSensors(new CameraRegion(projection.getVisibleRegion().latLngBounds, cameraPosition.zoom));
    }

    @Override
    protected void onCreate(LayerOptions options) {
        // The options are checked against SensorsLayerOptions before anything is loaded.
        Preconditions.checkInstanceOf(options, SensorsLayerOptions.class);
        // The list must be in place before the first refresh, because doInBackground iterates over
        // it.
        sensors = getSensors();
        refreshSensors(new CameraRegion(getProjection().getVisibleRegion().latLngBounds, getCameraPosition().zoom));
    }

    @Override
    protected void onDestroy() {

        if (refreshTask != null) {
            refreshTask.cancel(true);
        }

        executor.shutdown();

        // Every marker, including both markers of one model, is removed from the map before the
        // model map is cleared.
        Set<Marker> markers = markerModels.keySet();
        for (Marker marker : markers) {
            removeMarker(marker);
        }

        markerModels.clear();

        clickListener = null;
    }

    @Override
    protected boolean onSelectMarker(@NonNull Marker marker) {

        // Get the StationModel associated with this marker
        SensorModel stationModel = markerModels.get(marker);

        if (isUseInfoWindow()) {
            marker.showInfoWindow();
        }

        // The model is null for a marker this layer did not record, and it is passed to the
        // listener as it is.
        if (clickListener != null) {
            clickListener.onClick(stationModel);
        }

        // Always returns true, whether or not a model was found.
        return true;
    }

    // endregion

    // *********************************************************************************************
    // region Private methods

    /**
     * Remove all of the station models specified and their associated markers from
     * {@link #markerModels}
     *
     * @param stationModels models to remove
     */
    private void removeModels(Collection<SensorModel> stationModels) {

        // Remove the old sensors
        for (SensorModel stationModel : stationModels) {
            // Collects every marker whose value is this model, so both markers that
            // AdvancedSensorsLayer registers per sensor are removed together.
            Collection<Marker> markers = HashMapHelper.getKeysByValue(markerModels, stationModel);

            for (Marker m : markers) {
                removeMarker(m);
                // Each marker leaves both the map and markerModels, so later passes no longer
                // count its sensor as shown.
                markerModels.remove(m);
            }
        }
    }

    // endregion

    // *********************************************************************************************
    // region Private classes

    /**
     * Hold data related to the bounds shown by the map and the zoom. Used by {@link RefreshTask}
     */
    private class CameraRegion {

        /**
         * Bounds of the camera on the map
         */
        private LatLngBounds bounds;

        /**
         * Camera's zoom
         */
        private float zoom;

        /**
         * Constructor for {@link CameraRegion}
         * @param bounds Bounds to use
         * @param zoom Zoom to use
         */
        public CameraRegion(LatLngBounds bounds, float zoom) {
            this.bounds = bounds;
            this.zoom = zoom;
        }

        public LatLngBounds getBounds() {
            return bounds;
        }

        public float getZoom() {
            return zoom;
        }
    }

    /**
     * Loads the latest Metars and draws them on the map.
     */
    class RefreshTask extends AsyncTask<CameraRegion, Void, Void> {

        /**
         * Layer that started this task
         */
        final SensorsLayer layer = SensorsLayer.this;

        /**
         * These lists are filled by doInBackground and used by onPostExecute. Each task instance
         * serves one pass, so both lists start empty.
         */
        Collection<SensorModel> staleModels = new ArrayList<>();
        List<Sensor> newSensors = new ArrayList<>();

        @Override
        protected Void doInBackground(CameraRegion... params) {

            // Only the first region is read; refreshSensors always passes exactly one.
            LatLngBounds bounds = params[0].getBounds();
            float zoom = params[0].getZoom();

            // A station is only shown while its priority is below the current zoom.

            // Keep only the metars in the bounds that haven't been removed due to priority.
            Collection<SensorModel> existingModels = markerModels.values();

            // Find all of the stations no longer on the map
            for (SensorModel existingModel : existingModels) {

                Sensor station = existingModel.station;

                // A model is stale when its sensor is outside the bounds or its priority is not
                // below the zoom. For example, priority 8 at zoom 7.5 gives 0.5, which is ≥ 0, so
                // the model is removed; at zoom 9 it stays.
                if (!bounds.contains(station.coordinate) || station.priority - zoom >= 0) {
                    staleModels.add(existingModel);
                }
            }

            // Now check for any new stations
            for (Sensor station : sensors) {

                // Find all of the stations that are in the bounds and are of the correct priority
                if (bounds.contains(station.coordinate) && station.priority - zoom < 0) {

                    // Set to true when some model already holds this very Sensor object (compared
                    // by identity, not equals). The sensor is then skipped, so only sensors with
                    // no model go into newSensors.
                    boolean isNew = false;

                    // Check to see if the station is not in the markerModels collection
                    for (SensorModel stationModel : markerModels.values()) {
                        if (stationModel.station == station) {
                            isNew = true;
                            break;
                        }
                    }

                    if (!isNew) {
                        newSensors.add(station);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // When a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute. Both
            // lists are emptied so nothing from this pass is applied.
            staleModels.clear();
            newSensors.clear();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Stale markers are removed here on the main thread, before any new sensors are
            // requested.
            removeModels(staleModels);

            // New sensors are requested only for a pass that has not been cancelled. Their markers
            // are added later, one per successful response, by MetarResponseCallback.
            if (!isCancelled()) {
                for (Sensor newSensor : newSensors) {
                    // Each request gets its own callback holding this task, so a response that
                    // arrives after the task is cancelled draws nothing.
                    VelocityWeatherAPI.observation().getMETAR(newSensor.identifier)
                            .executeAsync(new MetarResponseCallback(this, newSensor));
                }
            }
        }
    }

    // endregion

    // *********************************************************************************************
    // region Public classes

    /**
     * Invoked when a {@link SensorModel} associated with a map {@link Marker} has been clicked.
     */
    public interface OnSensorClickListener {
        /**
         * Receives the model of the clicked marker, which is null when the marker has no recorded
         * model.
         */
        void onClick(SensorModel stationModel);
    }

    // endregion
}
