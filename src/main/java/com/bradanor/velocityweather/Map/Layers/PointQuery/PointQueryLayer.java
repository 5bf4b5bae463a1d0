/*
 * Shows a single pin marker for one point query on the map, with an info window that carries the
 * query's description. showPointQuery replaces any earlier pin, stores the query for
 * getInfoContents to read, and calls the click listener at once. hidePointQuery and onDestroy
 * remove the pin, and selecting any other marker hides it. The marker field is the shared state:
 * getLocation, getInfoContents and onSelectMarker all read it or compare against it, and it is
 * null before the first show and after hidePointQuery.
 */
package com.bradanor.velocityweather.Map.Layers.PointQuery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

@SuppressWarnings("WeakerAccess")
public class PointQueryLayer extends Layer {

    /**
     * Query whose description the info window shows. It is replaced by each showPointQuery and may
     * be null, which getInfoContents renders as "No data".
     */
    private PointQuery pointQuery;


    /**
     * Pin for the current query. Only one exists at a time, because showPointQuery removes the
     * previous one before adding another.
     */
    private Marker marker;
    private OnPointQueryClickListener clickListener;

    @Override
    protected void onCreate(LayerOptions options) {
    }

    // *********************************************************************************************
    // region Layer Overrides

    @Override
    protected View getInfoContents(Context context, Marker marker) {
        // Info windows are requested for every marker, but only this layer's own pin gets a view;
        // null is returned for any other marker.
        if (marker.equals(this.marker)) {
            // Getting view from the layout file for the point query info window
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = inflater.inflate(R.layout.wm_info_window_layout, null);

            TextView title = v.findViewById(R.id.wm_infoWindow_TextView_title);
            TextView subtitle = v.findViewById(R.id.wm_infoWindow_TextView_subtitle);
            ImageView weatherImage = v.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
            ImageView arrowImage = v.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

            if (pointQuery == null) {
                title.setText("No data");
            } else  {
                title.setText(pointQuery.getDescription());
            }

            // The shared layout's subtitle and both images are hidden, so only the title line
            // shows.
            subtitle.setVisibility(View.GONE);

            weatherImage.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);

            return v;
        } else {
            return null;
        }
    }

    // endregion

    // *********************************************************************************************
    // region Public

    /**
     * Current location of the point query
     * @return The coordinates of the point query
     */
    public LatLng getLocation() {
        // Null when no pin is shown; otherwise the position the pin was added at.
        if (marker != null) {
            return marker.getPosition();
        }
        return null;
    }

    /**
     * Hide the point query currently shown (if any)
     */
    public void hidePointQuery() {
        if (marker != null) {
            removeMarker(marker);
            // Clearing the field stops a second call from removing the same marker again, and it
            // makes getLocation return null.
            marker = null;
        }
    }

    /**
     * Sets the clicklistener for the point query marker.
     * @param clickListener clicklistener for the point query marker.
     */
    public void setOnPointQueryClickListener(OnPointQueryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Show a point query at the specified location
     * @param location The coordinates where the point query will be displayed
     */
    public void showPointQuery(LatLng location, PointQuery pointQuery) {

        deselectWeatherMapMarkers();

        // The old marker is removed before a new one is made at the new location, so there is only
        // ever one pin.
        if (marker != null) {
            removeMarker(marker);
        }

        this.pointQuery = pointQuery;

        MarkerOptions options = new MarkerOptions().position(location);

        Context context = getContext();
        int iconTypeLocal = R.drawable.wm_pin_point_query;
        // The icon height is 35 density-independent pixels converted to pixels, e.g. 70 px at
        // density 2.
        float imageHeight = 35 * context.getResources().getDisplayMetrics().density;
        // Anchor (0.35, 1.0) puts the bottom of the icon, 35% in from its left edge, on the
        // location. The info window is anchored at the top, at the same horizontal point.
        options
                .icon(MediaManager.getInstance().getBitmapDescriptor(context, iconTypeLocal, (int) imageHeight))
                .draggable(false)
                .visible(true)
                .infoWindowAnchor(0.35f,0.0f)
                .anchor(0.35f, 1.0f)
                .zIndex(getZIndex());

        marker = addMarker(options);

        // The listener fires each time a query is shown, not when the pin is tapped. It receives
        // the same query that was stored above.
        if (clickListener != null) {
            clickListener.onClick(pointQuery);
        }

        // The info window opens only after marker holds the new pin, because getInfoContents
        // matches against that field.
        if (isUseInfoWindow()) {

            marker.showInfoWindow();
        }
    }

    public interface OnPointQueryClickListener {
        void onClick(PointQuery pointQuery);
    }

    // endregion

    // *********************************************************************************************
    // region Overrides/Implemented Methods

    @Override
    protected void onDestroy() {
        // Removes the pin if one exists and drops the listener reference.
        if (marker != null) {
            removeMarker(marker);
        }

        clickListener = null;
    }

    @Override
    protected boolean onSelectMarker(@NonNull Marker marker) {
        // Selecting any marker other than the pin hides the query, while selecting the pin itself
        // leaves it shown. True is returned in both cases.
        if (!marker.equals(this.marker)) {
            hidePointQuery();
        }

        return true;
    }

    // endregion

}
