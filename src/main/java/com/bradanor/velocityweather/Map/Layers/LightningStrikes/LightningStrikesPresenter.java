/*
 * Draws lightning strikes as map markers through the owning Layer. It keeps each marker paired
 * with its strike so later calls can compare against what is shown. presentLightningStrikes
 * removes the markers whose strikes are gone and adds markers only at coordinates not drawn yet.
 * removeLightningStrikes clears every marker. Icons are built once in the constructor and reused
 * for every marker.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import android.content.Context;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerException;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LightningStrikesPresenter implements LightningStrikesContract.Presenter {
    /**
     * The keys are the drawn markers and the values the strikes they show. Both the diff and the
     * full removal work from this map.
     */
    private Map<Marker, LightningStrike> markers = new ConcurrentHashMap<>();
    private BitmapDescriptor positiveIcon;
    private BitmapDescriptor negativeIcon;
    private Layer layer;
    private float zIndex = 0;

    public LightningStrikesPresenter(Context context, Layer layer, float zIndex) {
        int resourceId = Resources.getPositiveLightningStrikeImageId();
        // 15 density-independent units scaled to pixels: a density of 2.0 gives 30.
        int resourceSize = (int)(15 * context.getResources().getDisplayMetrics().density);
        positiveIcon = MediaManager.getInstance().getBitmapDescriptor(context, resourceId, resourceSize);
        resourceId = Resources.getNegativeLightningStrikeImageId();
        resourceSize = (int)(15 * context.getResources().getDisplayMetrics().density);
        negativeIcon = MediaManager.getInstance().getBitmapDescriptor(context, resourceId, resourceSize);
        this.layer = layer;
        this.zIndex = zIndex;
    }
    private Marker createMarker(LightningStrike strike, boolean testTime) throws LayerException {
        Math.abs(Math.floor((new Date().getTime() - strike.date.getTime()) / 1000.0f));
        MarkerOptions options = new MarkerOptions()
                .position(strike.coordinate)
                .icon(strike.intensity > 0 ? positiveIcon : negativeIcon)
                .zIndex(zIndex);
        Marker marker = layer.addMarker(options);
        // Recording the marker here is what lets later diffs and removeLightningStrikes find it.
        markers.put(marker, strike);
        return marker;
    }
    @Override
    public void presentLightningStrikes(List<LightningStrike> strikes) {
        // Drop markers whose strikes are no longer in the list
        List<Map.Entry<Marker, LightningStrike>> old = new ArrayList<>();
        for (Map.Entry<Marker, LightningStrike> strike : markers.entrySet()) {
            // Uses the strike's own equality through contains. Each check scans the whole list, so
            // cost grows with markers times strikes.
            boolean exists = strikes.contains(strike.getValue());
            if (!exists)
                old.add(strike);
        }
        for (Map.Entry<Marker, LightningStrike> marker : old) {
            // Takes the marker off the map before dropping its record.
            marker.getKey().remove();
            markers.remove(marker.getKey());
        }
        // Add markers only for strikes at coordinates not shown yet
        List<LightningStrike> add = new ArrayList<>();
        for (LightningStrike strike : strikes) {
            boolean exists = false;
            for (Map.Entry<Marker, LightningStrike> entry : markers.entrySet()) {
                // Matches on coordinate alone, so a strike at an already drawn coordinate keeps
                // the existing marker. Incoming strikes are compared only with existing markers,
                // so two new strikes at one coordinate both get markers.
                if (entry.getValue().coordinate.equals(strike.coordinate)) {
                    exists = true;
                    break;
                }
            }
            if (!exists)
                add.add(strike);
        }
        List<Marker> markers = new ArrayList<>();
        for (LightningStrike strike : add) {
            try {
                Marker marker = createMarker(strike, false);
                markers.add(marker);
            } catch (LayerException e) {
                // A marker that fails is printed and skipped, and the remaining strikes are still
                // drawn.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void removeLightningStrikes() {
        // Removes each recorded marker through the layer, then clears the map so the next present
        // starts from empty.
        for (Marker marker : markers.keySet())
            layer.removeMarker(marker);
        markers.clear();
    }
    @Override
    public void afterCancelAnimation() {
    }
}
