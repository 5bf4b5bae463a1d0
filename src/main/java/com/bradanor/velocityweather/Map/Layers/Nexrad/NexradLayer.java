/*
 * Shows every NEXRAD station returned by the loader as a map marker labelled with the station
 * identifier, and lets the user select one station at a time. onCreate builds the markers and
 * caches four icon sizes per station. onCameraChange swaps icons when the zoom crosses a size
 * bucket, and onSelectMarker toggles the selection and notifies the click listener. Selecting a
 * station paints it red at once; when a tile product and variant are set, the loader is asked for
 * the station state, and its callback repaints the marker and records the state in selectedRadar.
 * radarsByMarker, iconsByRadar and selectedRadar are shared by all of these paths.
 */
package com.bradanor.velocityweather.Map.Layers.Nexrad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Radar;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.RadarArray;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class NexradLayer extends Layer
{
    /**
     * Read by onCreate as the initial visibility of new markers, so calling hideRadars before
     * creation still takes effect.
     */
    private boolean radarsVisible = true;

    /**
     * Cached DEFAULT-state icons per station, filled in onCreate alongside the markers;
     * getIconForZoom assumes that every marker's radar has an entry here.
     */
    private Map<Radar, ZoomIconSet> iconsByRadar = new HashMap<>();

    /**
     * Every marker this layer added, mapped to its station; it decides which taps belong to this
     * layer and is scanned linearly by findMarker and setRadar.
     */
    private Map<Marker, Radar> radarsByMarker = new HashMap<>();

    private NexradLayerContract.Loader loader;

    private OnNexradStationClickListener clickListener;

    private @Nullable String tileProduct;
    private @Nullable String tileVariant;

    /**
     * The one station currently selected, with its last known state, or null; onCameraChange uses
     * that state to redraw the selected icon at a new size.
     */
    private @Nullable NexradLayer.SelectedRadar selectedRadar;

    /**
     * Pixel size of the icons last applied, compared with currentIconSize so that icons are
     * swapped only when the zoom bucket changes.
     */
    private int iconSize;

    /**
     * Holds the four pre-rendered label sizes for one station; its zoom cutoffs match
     * currentIconSize, so a cached icon is the same size as a freshly drawn one.
     */
    private class ZoomIconSet
    {
        private BitmapDescriptor largeIcon;
        private BitmapDescriptor mediumIcon;
        private BitmapDescriptor smallIcon;
        private BitmapDescriptor tinyIcon;

        public ZoomIconSet(BitmapDescriptor largeIcon, BitmapDescriptor mediumIcon, BitmapDescriptor smallIcon, BitmapDescriptor tinyIcon)
        {
            this.largeIcon = largeIcon;
            this.mediumIcon = mediumIcon;
            this.smallIcon = smallIcon;
            this.tinyIcon = tinyIcon;
        }

        /**
         * Example: zoom 4.5 fails the first test and passes the second, giving smallIcon, which
         * onCreate rendered at 12 units.
         */
        public BitmapDescriptor iconForZoom(float zoom)
        {
            if (zoom < 4.0f)
            {
                return tinyIcon;
            }
            else if (zoom < 5.0f)
            {
                return smallIcon;
            }
            else if (zoom < 6.0f)
            {
                return mediumIcon;
            }

            return largeIcon;
        }
    }

    public interface OnNexradStationCheckListener
    {
        void onStationChecked(Radar station, long time, boolean checked);
    }

    /**
     * Receives selection changes caused by taps; when the selection moves from one station to
     * another, onRadarDeselect is always called before onRadarSelect.
     */
    public interface OnNexradStationClickListener
    {
        void onRadarDeselect();

        void onRadarSelect(@NonNull Radar radar);
    }

    /**
     * Sets OnNexradStationClickListener.
     */
    public void setOnNexradStationClickListener(OnNexradStationClickListener listener)
    {
        this.clickListener = listener;
    }

    /**
     * Stores the product and variant used for station-state requests, then re-queries the selected
     * station so its color follows the new product.
     */
    public void setTileProduct(String product, String variant)
    {
        this.tileProduct = product;
        this.tileVariant = variant;
        if (this.selectedRadar != null)
        {
            this.requestStationState(this.selectedRadar.radar);
        }
    }

    /**
     * With these null, requestStationState sends nothing, so a newly selected station keeps its
     * red UNAVAILABLE label.
     */
    public void removeTileProduct()
    {
        this.tileProduct = null;
        this.tileVariant = null;
    }

    /**
     * Sets Radar.
     */
    public void setRadar(String station)
    {
        // Selects the first station whose identifier matches, ignoring case; an unknown identifier
        // does nothing, and unlike a tap this path never calls the click listener.
        Radar radarToSelect = null;
        for(Map.Entry<Marker,Radar> entry : radarsByMarker.entrySet())
        {
            Radar radar = entry.getValue();
            if(station.equalsIgnoreCase(radar.identifier))
            {
                radarToSelect = radar;
                break;
            }
        }
        if (radarToSelect == null)
            return;

        selectRadar(radarToSelect);
    }

    public void showRadars()
    {
        radarsVisible = true;

        setMarkersVisible(true);
    }

    public void hideRadars()
    {
        setMarkersVisible(false);

        radarsVisible = false;
    }

    @Override
    protected void onCameraChange(CameraPosition camera, Projection projection)
    {
        float zoom = camera.zoom;
        // Redraws only when the size bucket changes; the selected station is drawn afresh with its
        // stored state, and all others take the cached DEFAULT icon for the zoom.
        if (this.currentIconSize() != this.iconSize)
        {
            this.iconSize = this.currentIconSize();
            for(Map.Entry<Marker,Radar> entry : this.radarsByMarker.entrySet())
            {
                Marker marker = entry.getKey();
                Radar radar = entry.getValue();

                if (selectedRadar != null && radar.equals(selectedRadar.radar))
                {
                    marker.setIcon(createRadarIcon(radar, this.selectedRadar.state, this.currentIconSize()));
                }
                else
                {
                    marker.setIcon(getIconForZoom(radar, zoom));
                }
            }
        }
    }

    @Override
    protected void onCreate(LayerOptions layerOptions)
    {
        // The loader is built here, so onDestroy's cancel and every state request depend on
        // onCreate having run first.
        loader = new NexradLoader();

        RadarArray nexradStations = loader.getNexradRadars();
        for(Radar radar : nexradStations)
        {
            // Pre-renders the four sizes used by ZoomIconSet; with getScale() at 2 these are 40,
            // 32, 24 and 16 pixels, truncated by the int cast.
            BitmapDescriptor icon20 = createRadarIcon(radar, NexradLayerContract.NexradState.DEFAULT, (int)(20 * getScale()));
            BitmapDescriptor icon16 = createRadarIcon(radar, NexradLayerContract.NexradState.DEFAULT, (int)(16 * getScale()));
            BitmapDescriptor icon12 = createRadarIcon(radar, NexradLayerContract.NexradState.DEFAULT, (int)(12 * getScale()));
            BitmapDescriptor icon8 = createRadarIcon(radar, NexradLayerContract.NexradState.DEFAULT, (int)(8 * getScale()));
            ZoomIconSet zoomIconSet = new ZoomIconSet(icon20, icon16, icon12, icon8);
            this.iconsByRadar.put(radar, zoomIconSet);

            // The first icon is drawn at the current bucket size rather than taken from the cache,
            // and its visibility follows radarsVisible.
            MarkerOptions markerOptions = new MarkerOptions().icon(createRadarIcon(radar, NexradLayerContract.NexradState.DEFAULT, this.currentIconSize())).position(radar.coordinate).zIndex(this.getZIndex()).visible(radarsVisible);
            Marker m = this.addMarker(markerOptions);
            this.radarsByMarker.put(m, radar);
        }

        // Restores a recorded selection, which repaints that station red and asks again for its
        // state.
        if (this.selectedRadar != null)
        {
            this.selectRadar(this.selectedRadar.radar);
        }
        // Recorded last, so the first onCameraChange redraws only if the zoom bucket has changed
        // since creation.
        this.iconSize = this.currentIconSize();
    }

    @Override
    protected void onDestroy()
    {
        // Cancels any pending state request before the markers and maps are torn down.
        this.loader.cancel();
        Set<Marker> markers = this.radarsByMarker.keySet();
        for(Marker m : markers)
        {
            removeMarker(m);
        }
        this.radarsByMarker.clear();
        this.iconsByRadar.clear();
        // With the selection and listener cleared, a later onCreate starts with nothing selected.
        this.selectedRadar = null;

        this.clickListener = null;
    }

    @Override
    protected boolean onSelectMarker(@NonNull Marker selected)
    {
        // Returns false for markers this layer did not add, reporting that the tap is not its own.
        Radar radar = radarsByMarker.get(selected);

        if (radar == null)
            return false;

        // Nothing was selected yet, so only a select is reported.
        if (selectedRadar == null)
        {
            this.selectRadar(radar);
            // we were not selected yet, so we don't need to send the deselect

            // now send the select
            if (clickListener != null)
                clickListener.onRadarSelect(radar);
        }
        else
        {
            // we are already selected so send the deselect
            Radar selected_radar = selectedRadar.radar;
            // Puts the cached icon for the current zoom back on the previously selected station
            // and clears the selection.
            Marker oldMarker = this.findMarker(selected_radar);
            if (oldMarker != null)
            {
                selected_radar = selectedRadar.radar;
                float zoom = this.getCameraPosition().zoom;
                BitmapDescriptor descriptor = this.iconsByRadar.get(selected_radar).iconForZoom(zoom);
                oldMarker.setIcon(descriptor);
                selectedRadar = null;
            }
            // no matter what, always send the deselect
            if (clickListener != null)
                clickListener.onRadarDeselect();

            // now, if this was a different marker, select it
            if (!radar.equals(selected_radar))
            {
                // Reached only when a different station was tapped; a second tap on the selected
                // station ends as a plain deselect.
                this.selectRadar(radar);
                // now that the right one is deselected, select the current
                if (clickListener != null)
                    clickListener.onRadarSelect(radar);
            }
        }
        return true;
    }

    /**
     * Maps zoom to a label height: below 4 gives 8 units, below 5 gives 12, below 6 gives 16,
     * otherwise 20, each multiplied by getScale(); zoom 5.0 with scale 1.5 gives (int)24.0, which
     * is 24.
     */
    private int currentIconSize()
    {
        float zoom = getCameraPosition().zoom;
        int size;
        if (zoom < 4.0f)
        {
            size = (int)(8 * this.getScale());
        }
        else if (zoom < 5.0f)
        {
            size = (int)(12 * this.getScale());
        }
        else if (zoom < 6.0f)
        {
            size = (int)(16 * this.getScale());
        }
        else
        {
            size = (int)(20 * this.getScale());
        }

        return size;
    }

    private void selectRadar(@NonNull Radar radar)
    {
        Preconditions.checkNotNull(radar, "radar cannot be null");

        // A station without a marker, such as one asked for before onCreate, leaves the selection
        // untouched.
        Marker marker = this.findMarker(radar);
        if (marker == null)
        {
            return;
        }

        // Marks the station UNAVAILABLE before any answer arrives, so the marker shows a state
        // even when no request can be made.
        marker.setIcon(this.createRadarIcon(radar, NexradLayerContract.NexradState.UNAVAILABLE, this.currentIconSize()));
        this.selectedRadar = new SelectedRadar(radar, NexradLayerContract.NexradState.UNAVAILABLE);

        this.requestStationState(radar);
    }

    @Nullable
    private Marker findMarker(Radar radar)
    {
        // Linear scan over all markers, returning null when the station has none.
        for(Map.Entry<Marker,Radar> entry : this.radarsByMarker.entrySet())
        {
            if (radar.equals(entry.getValue()))
            {
                return entry.getKey();
            }
        }
        return null;
    }

    private BitmapDescriptor createRadarIcon(Radar radar, NexradLayerContract.NexradState state, int size)
    {
        // The label is a colored box with the identifier in white. Text size is 0.8 of the height,
        // and the box is 1.2 times the text width, with the text starting a tenth of the width in.
        // For size 20 the text is 16 units high and its baseline sits at y 16.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(0.8f * (float)size);

        int width = (int)(paint.measureText(radar.identifier) * 1.2f);

        Bitmap bitmap = Bitmap.createBitmap(width, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        RectF bounds = new RectF(0f, 0f, (float)width, (float)size);
        // The background shows the state: red for UNAVAILABLE, the parsed ARGB color for SELECTED,
        // and black for DEFAULT or anything else.
        switch (state)
        {
            case UNAVAILABLE:
                paint.setColor(Color.RED);
                break;
            case SELECTED:
                paint.setColor(Color.parseColor("#C8009DFF"));
                break;
            case DEFAULT:
                paint.setColor(Color.BLACK);
                break;
            default:
                paint.setColor(Color.BLACK);
                break;
        }
        canvas.drawRect(bounds, paint);

        paint.setColor(Color.WHITE);
        canvas.drawText(radar.identifier, (float)width * 0.1f, (float)size * 0.8f, paint);

        BitmapDescriptor r = BitmapDescriptorFactory.fromBitmap(bitmap);

        return r;
    }

    private void setMarkersVisible(boolean visible)
    {
        // Affects existing markers only; radarsVisible covers markers created later.
        Set<Marker> markers = this.radarsByMarker.keySet();
        for(Marker m : markers)
        {
            m.setVisible(visible);
        }
    }

    private void requestStationState(Radar radar)
    {
        // No request is made until both product and variant are set. The lambda captures radar so
        // that the answer goes to the station that asked, and the loader cancels its earlier
        // request before each new one.
        if (this.tileProduct != null && this.tileVariant != null)
        {
            loader.getNexradStationState(radar.identifier, this.tileProduct, this.tileVariant, state -> updateRadarState(radar, state));
        }
    }

    private void updateRadarState(Radar radar, NexradLayerContract.NexradState state)
    {
        // Does nothing once the marker is gone. Only the current selection is repainted and has
        // its stored state changed.
        Marker marker = this.findMarker(radar);
        if (marker == null)
        {
            return;
        }

        if (this.selectedRadar != null && this.selectedRadar.radar.equals(radar))
        {
            marker.setIcon(this.createRadarIcon(radar, state, this.currentIconSize()));
            this.selectedRadar.state = state;
        }
    }

    private BitmapDescriptor getIconForZoom(Radar radar, float zoom)
    {
        // Relies on onCreate having filled iconsByRadar for every station that has a marker.
        return iconsByRadar.get(radar).iconForZoom(zoom);
    }

    /////////////////////////////////
    /////////////////////////////////
    ///// inner classes
    /////////////////////////////////
    /////////////////////////////////

    protected class SelectedRadar
    {
        /**
         * The station is fixed, while state is rewritten by updateRadarState each time a lookup
         * answers.
         */
        public final Radar radar;
        public NexradLayerContract.NexradState state;

        SelectedRadar(Radar radar, NexradLayerContract.NexradState state)
        {
            this.radar = radar;
            this.state = state;
        }
    }

}
