/*
 * Info window of a spaghetti plot track point: the point's time, such as "Mon 3:05 PM", alone.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
import com.bradanor.velocityweather.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Builds only the contents of a track point's window; the frame part returns null.
 */
class SpaghettiPlotInfoWindowAdapter implements SpaghettiPlotsContract.InfoWindowAdapter {

  private final Context context;
  /**
   * For example, "Mon 3:05 PM", in the device's default time zone. Locale.US keeps English day
   * names and AM/PM.
   */
  private final SimpleDateFormat timeFormat = new SimpleDateFormat("E h:mm aa", Locale.US);

  SpaghettiPlotInfoWindowAdapter(Context context) {
    this.context = context;
  }

  @Nullable @Override public View getInfoContents(@NonNull SpaghettiPlotPoint spaghettiPlotPoint) {
    View view = LayoutInflater.from(context).inflate(R.layout.wm_info_window_layout, null);
    TextView title = view.findViewById(R.id.wm_infoWindow_TextView_title);
    // The formatted time is the only text shown, placed in the title.
    title.setText(timeFormat.format(spaghettiPlotPoint.time));
    // The shared layout's subtitle and both images are hidden, because a track point shows nothing
    // but its time.
    view.findViewById(R.id.wm_infoWindow_TextView_subtitle).setVisibility(View.GONE);
    view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage).setVisibility(View.GONE);
    view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage).setVisibility(View.GONE);
    return view;
  }

  @Nullable @Override public View getInfoWindow(@NonNull SpaghettiPlotPoint spaghettiPlotPoint) {
    // No custom frame is built; getInfoContents supplies the only view.
    return null;
  }
}
