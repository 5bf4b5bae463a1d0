/*
 * Shows a small radar map for one location and serves as the map's location data source. The
 * constructor sets up a transparent image overlay. Tapping it marks the stored location as
 * selected, then either notifies the delegate or opens BSMapboxActivity. The data-source methods
 * forward to the active-location, favorites and device managers, and setLocation updates both the
 * stored location and the map.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.ui.maps.BSMapboxActivity;
import com.sybemex.forecastsdk.ui.maps.SimpleMapboxView;

import java.util.List;

/**
 * Radar View currently uses mapbox
 */
public class RadarView extends BaseDataView implements BSLocationDataSource
{
	/**
	 * When set, overlay taps go to it instead of starting the map activity.
	 */
	public RadarViewDelegate delegate;
	private final SimpleMapboxView mapView;
	/**
	 * Null until setLocation is called; while it is null, a tap skips marking a selected location.
	 */
	private BSWeatherLocationModel location = null;

	public interface RadarViewDelegate
	{
		void radarViewMapButtonPressed();
	}

	public RadarView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_radar, this, true);
		ImageView imageView = view.findViewById(R.id.map_transparent_image_view);
		imageView.setOnClickListener(v ->
		{
			if (location != null)
			{
				BSActiveLocationManager.getInstance().setSelectedLocation(location.getUuid());
			}
			if (delegate != null)
			{
				delegate.radarViewMapButtonPressed();
			}
			else
			{
				context.startActivity(new Intent(getContext(), BSMapboxActivity.class));
			}
		});

		mapView = findViewById(R.id.simple_mapbox_view);
		mapView.useDefaultRadarProduct = true;
		// The map asks this view for its locations through the overrides below.
		mapView.setDataSource(this);
	}


	@Override
	public List<BSLocationModel> getOrderedLocationList(boolean allowDeviceLocation)
	{
		List<BSLocationModel> list = BSFavLocManager.getInstance().getLocations();

		BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();

		// The device location goes first only when it exists, the device has GPS and the caller
		// allows it; the active location is then moved to the front, so it can end up ahead of the
		// device entry.
		if (deviceLocation != null && GPSManager.getInstance().hasGPS() && allowDeviceLocation)
			list.add(0, deviceLocation);

		BSActiveLocationManager.getInstance().moveActiveToFront(list);
		return list;
	}

	@Override
	public BSLocationModel getSelectedLocation()
	{
		return BSActiveLocationManager.getInstance().getSelectedLocation();
	}

	@Override
	public void clearSelectedLocation()
	{
		BSActiveLocationManager.getInstance().clearSelected();
	}

	@Override
	public BSLocationModel getActiveLocation()
	{
		return BSActiveLocationManager.getInstance().getActiveLocation();
	}

	@Override
	public BSLocationModel getLocationForId(String id)
	{
		return BSFavLocManager.getInstance().getLocationForId(id);
	}

	@Override
	public BSLocationModel getDeviceLocation()
	{
		// Returned only when the user has enabled it; otherwise the result is null.
		BSDeviceLocationModel dlm = BSDeviceManager.getInstance().getDeviceLocation(true, false, true);
		if (dlm != null && dlm.getUserEnabled())
		{
			return dlm;
		}
		return null;
	}

	public void setLocation(BSWeatherLocationModel location)
	{
		// Kept so that later overlay taps can mark this location as selected.
		this.location = location;
		mapView.setLocation(location);
	}

}
