/*
 * Wraps a GoogleMap: each add method passes its options straight to the map and returns the object
 * the map created. It also records at most one selected marker. selectMarker stores the marker and
 * then asks onSelectMarker whether the click is consumed. deselectMarker passes the stored marker
 * to onDeselectMarker and clears it. removeMarker clears the selection first when the marker being
 * removed is the selected one. Subclasses override the hooks onSelectMarker, onDeselectMarker and
 * isContainsMarker, whose defaults do nothing, return false, or report no containment.
 */
package com.bradanor.velocityweather.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

/**
 * Class that implements basic methods to add objects to the map and handle marker selection.
 */
public class LayerPresenter {

    /**
     * Google map object; a Layer gets it when it is added to a WeatherMap.
     */
    @NonNull
    GoogleMap map;

    /**
     * Selected marker under the layer.
     */
    @Nullable
    private Marker selectedMarker = null;

    /**
     * Every add method calls this map directly, so it must be non-null for any of them to work.
     */
    public LayerPresenter(GoogleMap map) {
        this.map = map;
    }

    /**
     * Adds circle to the map.
     *
     * <p> Ex: showing the area of a position in the map.
     * </p>
     *
     * @param options Defines a Circle to add to the map.
     * @return circle.
     */
    public Circle addCircle(CircleOptions options) {
        // The returned Circle is the handle the caller keeps to change or remove the shape later;
        // the presenter keeps no list of what it added.
        return map.addCircle(options);
    }

    /**
     * Adds ground overlay (image) to the map by specifying options.
     *
     * <p>Ground overlays are an extension of the Overlay class, representing an
     * image that is affixed to a map. {@link GroundOverlay} and {@link TileOverlay}
     * both implement the Overlay class.
     *
     * <p>  Ground overlays are a graphic that is fixed to a map which scale when you zoom.
     * On the 2D map, it moves as you pan the camera.
     *
     * @param options the options of the overlay.
     * @return ground overlay.
     */
    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return map.addGroundOverlay(options);
    }

    /**
     * Adds marker to the map.
     *
     * <p>
     * A marker is an icon image that is positioned at a specified LatLng on the map surface.
     * </p>
     *
     * @param options Defines a Marker to add to the map.
     * @return marker.
     */
    public Marker addMarker(MarkerOptions options) {
        // Markers added here are not selected automatically; selection only changes through
        // selectMarker.
        return map.addMarker(options);
    }

    /**
     * Adds polygon to the map.
     *
     * <p> A polygon is a line on the map that is computed as a dependent when all the vertex is connected at the ends. It provides
     * covers a place in the map.
     * </p>
     *
     * @param options defines the Polygon to add to the map.
     * @return polygon.
     */
    public Polygon addPolygon(PolygonOptions options) {
        return map.addPolygon(options);
    }

    /**
     * Adds polyline to the map.
     *
     * <p>
     * A polyline is a line on the map connecting two or more LatLng. Polyline zooms in and out with your camera view and also
     * estimates the curvature of the Earth’s surface as you pan over long distances.
     * </p>
     *
     * @param options defines the polyline.
     * @return polyline.
     */
    public Polyline addPolyline(PolylineOptions options) {
        return map.addPolyline(options);
    }

    /**
     * Adds a tile overlay to the map.
     *
     * <p>
     * Tile overlays are images displayed on top of the base map tiles. Tile overlays comprise images (tiles) and are added to the
     * map above the base map tiles, but below annotations, such as markers or info windows.
     * </p>
     *
     * @param options Defines a TileOverlay to add to the map.
     * @return tile overlay.
     */
    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return map.addTileOverlay(options);
    }

    /**
     * Unselects currently selected marker.
     */
    protected void deselectMarker() {
        // The hook runs before the field is cleared, so an override can still read the marker
        // through getSelectedMarker.
        onDeselectMarker(selectedMarker);
        selectedMarker = null;
    }

    /**
     * Returns selected marker.
     */
    @Nullable
    protected Marker getSelectedMarker() {
        return selectedMarker;
    }

    /**
     * Returns true if there is a selected marker.
     */
    protected boolean hasSelectedMarker() {
        return selectedMarker != null;
    }

    /**
     * Returns true if specified marker is selected.
     *
     * @param marker that is checked on selection.
     */
    protected boolean isMarkerSelected(@NonNull Marker marker) {
        // Comparison uses Marker.equals against the current selection; with no selection the
        // result is always false.
        Marker selectedMarker = getSelectedMarker();
        return selectedMarker != null && selectedMarker.equals(marker);
    }

    /**
     * Method that should be overridden.
     * <p>
     * Provide condition for events on the {@link com.google.android.gms.maps.GoogleMap.OnMapClickListener}.
     *
     * @param marker that will be checked on containment
     */
    protected boolean isContainsMarker(Marker marker) {
        // The default of false means no marker counts as belonging to this presenter until a
        // subclass overrides it.
        return false;
    }


    /**
     * Invoked when the selected marker is deselected.
     *
     * @param marker the marker that was selected.
     */
    protected void onDeselectMarker(@NonNull Marker marker) {
    }

    /**
     * Removes a marker from the map.
     *
     * @param marker the marker to remove.
     */
    public void removeMarker(@NonNull Marker marker) {
        // Deselecting first lets onDeselectMarker run while the marker is still on the map; the
        // marker is then removed whether or not it was selected.
        if (isMarkerSelected(marker)) {
            deselectMarker();
        }
        marker.remove();
    }

    /**
     * Method that will be called when there is a marker click on the map.
     *
     * <p>The {@code return value} is used to specify that this behavior
     * is final and there are no additional behavior from Google Map SDK.
     *
     * @param marker clicked marker.
     * @return true if the listener has consumed the event (i.e., the default behavior should not occur);
     * false otherwise (i.e., the default behavior should occur). The default behavior is for the
     * camera to move to the marker and an info window to appear.
     */
    protected boolean onSelectMarker(@NonNull Marker marker) {
        // Returning false lets the map do its default click handling, which moves the camera to
        // the marker and opens its info window.
        return false;
    }

    /**
     * Selects marker.
     */
    protected boolean selectMarker(@NonNull Marker marker) {
        // A previously selected marker is replaced without onDeselectMarker being called; the new
        // one is stored before the hook runs, so an override already sees it as selected, and the
        // hook's answer becomes this method's result.
        selectedMarker = marker;
        return onSelectMarker(marker);
    }
}
