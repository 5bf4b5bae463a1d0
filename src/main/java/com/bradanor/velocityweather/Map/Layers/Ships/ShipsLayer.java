/*
 * Shows ships as clustered map markers. The loader, made in the constructor, is started in
 * onCreate with this layer as the callback, and each loaded list is wrapped into ShipClusterItem
 * objects and added in one batch. Rendering goes to ShipClusterRenderer. A click on a single ship
 * shows the info window when enabled and passes the ship to the listener. getInfoContents builds a
 * multi-line text summary of the ship's observations.
 */
package com.bradanor.velocityweather.Map.Layers.Ships;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.Ship;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.ClusterLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Ships layer, representing ships on the map as markers.
 */
public final class ShipsLayer extends ClusterLayer<ShipClusterItem> implements ShipsLayerContract.LoadShipsCallback {

    public interface OnShipClickListener {
        void onClick(Ship ship);
    }

    private OnShipClickListener clickListener;
    /**
     * Created in the constructor so that it exists before onCreate uses it. onDestroy sets it to
     * null.
     */
    public ShipsLoader loader;
    /**
     * Shared by every instance. The pattern gives an abbreviated weekday, a 12-hour time and an
     * AM/PM marker, fixed to US English.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, h:mm aa", Locale.US);

    public ShipsLayer() {
        loader = new ShipsLoader();
    }

    @Override
    protected DefaultClusterRenderer<ShipClusterItem> getClusterRenderer(ClusterManager<ShipClusterItem> clusterManager) {
        return new ShipClusterRenderer(getContext(), this, clusterManager);
    }

    @Override
    public View getInfoContents(Context context, Marker marker) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = inflater.inflate(R.layout.wm_info_window_layout, null);

        final TextView titleTextView = (TextView) view.findViewById(R.id.wm_infoWindow_TextView_title);
        final TextView subtitleTextView = (TextView) view.findViewById(R.id.wm_infoWindow_TextView_subtitle);

        final ImageView weatherImageView = (ImageView) view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
        final ImageView arrowImageView = (ImageView) view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

        // These defaults stay when no ship is found for the marker. Both image views are hidden
        // because only text is shown.
        titleTextView.setText("Ship");
        subtitleTextView.setText("No data");

        weatherImageView.setVisibility(View.GONE);
        arrowImageView.setVisibility(View.GONE);

        final Ship ship = getClusterItem(marker).getShip();

        if (ship != null) {
            // Each field that is present adds one line. Every line except the coordinate line
            // starts with a newline, so a missing coordinate leaves a leading blank line.
            String text = "";

            if (ship.coordinate != null) {
                // Locale.US always gives a dot as the decimal separator, and a latitude of
                // 29.12345 shows as 29.12.
                text = "Coordinate "+String.format(Locale.US,"[%.2f, %.2f]", ship.coordinate.latitude, ship.coordinate.longitude);
            }

            if (ship.temperature != null) {
                text += "\nTemperature ";
                // The wind, wave, water temperature and pressure lines follow the same pattern,
                // each with the units passed to getDescription.
                text = text+ship.temperature.getDescription(Units.Celsius, Units.Fahrenheit);
            }

            if (ship.windSpeed != null) {
                text += "\nWind ";
                text = text+ship.windSpeed.getDescription(Units.MeterPerSecond, Units.MilePerHour);
            }

            if (ship.waveHeight != null) {
                text += "\nWaves height ";
                text = text+ship.waveHeight.getDescription(Units.Meter, Units.Foot);
            }

            if (ship.waveDomPeriod != null) {
                text += "\nWawe Dom Period ";
                text = text+ship.waveDomPeriod.getDescription(Units.Second);
            }

            if (ship.waterTemperature != null) {
                text += "\nWater Temperature ";
                text = text+ship.waterTemperature.getDescription(Units.Celsius, Units.Fahrenheit);
            }

            if (ship.pressure != null) {
                text += "\nPressure ";
                text = text+ship.pressure.getDescription(Units.Hectopascal);
            }

            if (ship.issueTime != null) {
                text += "\nIssue time ";
                text = text+dateFormat.format(ship.issueTime);
            }

            subtitleTextView.setText(text);
        }

        return view;
    }

    @Override
    protected void onCreate(LayerOptions options) {
        // Base setup runs first, then the ships request starts. Results arrive through
        // onShipsLoaded or onDataNotAvailable.
        super.onCreate(options);
        loader.getShips(this);
    }

    @Override
    protected void onDestroy() {
        clickListener = null;
        // Only references are dropped here. ShipsLoader keeps no request handle, so nothing is
        // cancelled.
        loader = null;
    }

    @Override
    public void onDataNotAvailable() {
        //Do nothing on error.
    }

    @Override
    public void onShipsLoaded(@NonNull List<Ship> ships) {
        final List<ShipClusterItem> clusterItems = new ArrayList<>();

        // An empty list still calls addClusterItems, with an empty batch.
        for (int i=0; i < ships.size(); i++) {
            final ShipClusterItem item = new ShipClusterItem(ships.get(i));
            clusterItems.add(item);
        }

        addClusterItems(clusterItems);
    }

    /**
     * Set the callback when a ship is clicked
     * @param listener the callback invoked when a ship is clicked.
     */
    public void setOnShipClickListener(OnShipClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    protected void onClusterItemClick(Marker marker, ShipClusterItem shipClusterItem) {
        // The info window appears only when enabled. The listener, if set, receives the ship
        // behind the marker.
        if (isUseInfoWindow()) {
            marker.showInfoWindow();
        }

        if (clickListener != null) {
            clickListener.onClick(shipClusterItem.getShip());
        }
    }
}
