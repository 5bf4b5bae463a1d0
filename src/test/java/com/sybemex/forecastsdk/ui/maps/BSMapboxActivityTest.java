package com.sybemex.forecastsdk.ui.maps;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.UiTestBase;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

import stubs.robolectric.MapboxShadows;

/** J10, J12: the map screen draws the saved product selection, a pin for each favourite and the map ad. */
public class BSMapboxActivityTest extends UiTestBase {

    @Test
    public void theMapScreenShowsTheSelectedProductsAndTheFavouritesPins() throws Exception {
        forecastKeys();
        BSFavLocManager.getInstance().addLocation(new BSFavoriteLocationModel(34.73, -86.59, null, "Home"));
        app().getSharedPreferences("MapsConfiguration", Context.MODE_PRIVATE).edit()
                .putStringSet("secondaryProducts", Collections.singleton("Lightning")).commit();
        Mapbox.getInstance(app(), "test-token");

        BaronForecast.mapAdKey = new BSAdInfo("dfp", "unit-2", "banner");
        BSMapboxActivity activity = Robolectric.buildActivity(BSMapboxActivity.class).setup().get();
        BaronForecast.mapAdKey = null;
        BSMapboxFragment screen = (BSMapboxFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapFragmentContainer);

        waitFor(() -> MapboxShadows.layerIds().contains("tile_layer_north-american-radar")
                && MapboxShadows.layerIds().contains("LIGHTNINGS_LAYER_ID"));
        // the pins' symbol manager: its layer mapbox-android-symbol-layer-N draws source ...-source-N
        String symbols = MapboxShadows.layerIds().stream().filter(id -> id.startsWith("mapbox-android-symbol-layer-")).findFirst().get();
        List<Feature> pins = MapboxShadows.features(symbols.replace("-layer-", "-source-"));
        assertEquals(1, pins.size());
        assertEquals(Point.fromLngLat(-86.59, 34.73), pins.get(0).geometry());
        ViewGroup ad = (ViewGroup) screen.getChildFragmentManager().findFragmentById(R.id.adContainer).getView();
        assertEquals(AdSize.BANNER, ((AdView) ad.getChildAt(0)).getAdSize());
    }
}
