/*
 * Tablet version of the radar map fragment. It inflates its layout only once and reuses it on
 * later view creations. It shows the product and place names in a places button that the activity
 * provides; the fragment attaches to it on resume and lets go of it on pause. The animation bar
 * and legend bar are connected to mapController as on phones. It also holds a per-icon cache of
 * composited weather pin graphics, built on a background task: each weather icon is drawn onto
 * red, blue and yellow pin bitmaps, and those become map marker descriptors.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.UI.Animation.AnimationBar;
import com.bradanor.velocityweather.UI.Animation.AnimationBarView;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBarView;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.models.BSCoreLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.maps.pins.PlacePin;
import com.bradanor.mobilemet.utils.images.ImageUtil;
import com.sybemex.forecastsdk.utils.Logger;
import com.bradanor.mobilemet.Util;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class BSMapFragment_Tablet extends AdvancedMapFragment {

    private final static String TAG = "BaronWx:MapTablet";
    /**
     * Keyed by drawable resource id. Each entry holds the three coloured pin descriptors built for
     * that weather icon.
     */
    private final SparseArray<WeatherPinGraphic> weatherPinGraphics = new SparseArray<>();
    private TextView productNameView = null;
    private TextView locationNameView = null;
    /**
     * Cached so the product name can be shown again in onResume after the views were dropped in
     * onPause.
     */
    private String productName = null;

    private AnimationBar animationBar = null;

    /**
     * Starts true and follows the lifecycle: false between onResume and onPause.
     */
    private boolean paused = true;

    /**
     * Returns true only when the pin needs its icon redrawn. That is the case when the condition's
     * icon resource differs from the stored iconID, or when the stored icon is not yet marked as
     * shown. On true it stores the new id and clears correctIconShown. A missing condition or
     * weather code returns false and leaves the pin untouched.
     */
    private boolean checkWeather(WeatherPin traccsPin) {
        Condition condition = traccsPin.loc.getCondition();

        if (condition != null) {
            String weatherCode = condition.weatherCodeValue;

            if (weatherCode == null) {
                return false;
            }

            // daylight is inverted because the second argument of getSybeMexIcon selects the
            // night variant.
            int weatherID = ImageUtil.getSybeMexIcon(weatherCode, !condition.daylight);
            Logger.wLog(TAG, String.format(Locale.US, "iconID == %1$d", weatherID), getContext());

            // Example: a new pin has iconID -1, so the first valid code always gives a mismatch
            // and returns true.
            if (weatherID != traccsPin.iconID || !traccsPin.correctIconShown) {
                traccsPin.iconID = weatherID;
                traccsPin.correctIconShown = false;
                return true;
            }
        }

        return false;
    }

    private Bitmap getBitmap(Resources resources, int resID) {

        // Returns null for any drawable that is not a BitmapDrawable, because only those expose a
        // Bitmap directly.
        Drawable drawable = resources.getDrawable(resID);

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            return null;
        }
    }

    private String getPlaceName() {
        BSCoreLocationModel location = BSActiveLocationManager.getInstance().getSelectedLocation();

        if (location == null) {
            // With no selected location the label falls back to the literal "Current location".
            return "Current location";
        } else {
            return location.getNickName();
        }
    }

    /**
     * Registers the graphic under resID at once, before the background work finishes. Callers can
     * therefore see an entry whose loaded flag is still false. The three pins are composited off
     * the main thread and loaded is set back on the main thread in onPostExecute.
     */
    private void loadWeatherPinGraphics(final int resID) {
        final WeatherPinGraphic graphic = new WeatherPinGraphic();
        final Resources res = getResources();

        this.weatherPinGraphics.put(resID, graphic);

        Logger.wLog("test", String.format(Locale.US, "Loading graphics for %1$d", resID), getContext());

        new AsyncTask<Void, Void, WeatherPinGraphic>() {

            @Override
            protected WeatherPinGraphic doInBackground(Void... voids) {
                WeatherPinGraphic g = null;

                Bitmap bitmap = getBitmap(res, resID);

                // If the weather icon resource is not a bitmap, the task yields null and the entry
                // stays registered with loaded false.
                if (bitmap == null) {
                    return null;
                }

                try {
                    // requireNonNull throws if a pin drawable is not a bitmap. Only
                    // Resources.NotFoundException is caught below, so that case is not handled
                    // here.
                    graphic.red = createPinIcon(bitmap, Objects.requireNonNull(getBitmap(res, R.drawable.wxmap_pin_red)));
                    graphic.blue = createPinIcon(bitmap, Objects.requireNonNull(getBitmap(res, R.drawable.wxmap_pin_blue)));
                    graphic.orange = createPinIcon(bitmap, Objects.requireNonNull(getBitmap(res, R.drawable.wxmap_pin_yellow)));
                    graphic.usedFlag = true;
                    g = graphic;
                } catch (Resources.NotFoundException e) {
                    Logger.wLog(TAG, e.getMessage(), getContext());
                }

                return g;
            }

            @Override
            protected void onPostExecute(WeatherPinGraphic result) {
                if (result != null) {
                    // Setting loaded in onPostExecute means it changes on the main thread only
                    // after all three descriptors have been assigned.
                    result.loaded = true;
                    Logger.wLog(TAG, String.format(Locale.US, "Finished loading graphics for %1$d", resID), getContext());
                }
            }
        }.execute();
    }

    @Override
    protected void checkPlaces() {
        super.checkPlaces();

        // The name view exists only between onResume and onPause, so outside that window only the
        // base refresh happens.
        if (locationNameView != null) {
            locationNameView.setText(getPlaceName());
        }

    }

    /**
     * Draws the weather image into a fixed window of a mutable ARGB_8888 copy of the pin,
     * stretched to fit. Example: a 100x120 pin gives the destination rectangle (14.4, 20.76) to
     * (50, 72). The copy leaves pinBitmap unchanged, since Canvas needs a mutable bitmap.
     */
    BitmapDescriptor createPinIcon(Bitmap image, Bitmap pinBitmap) {

        Bitmap iconBitmap = pinBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(iconBitmap);
        Rect src = new Rect(0, 0, image.getWidth(), image.getHeight());

        float w = pinBitmap.getWidth();
        float h = pinBitmap.getHeight();

        RectF dst = new RectF(
                w * 0.144f,
                h * 0.173f,
                w * 0.500f,
                h * 0.600f
        );

        canvas.drawBitmap(image, src, dst, null);

        return BitmapDescriptorFactory.fromBitmap(iconBitmap);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allow this fragment to provide menu items
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first means only the tablet map options appear, whatever the activity or other
        // fragments added before.
        menu.clear();
        inflater.inflate(R.menu.tablet_map_options, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        destroyed = false;

        // The previously inflated view is returned as is, so the animation and legend bars are set
        // up, and init() runs, only once per fragment instance.
        if (topView != null) {
            return topView;
        }

        topView = inflater.inflate(R.layout.tablet_map, container, false);

        animationBar = ((AnimationBarView) findViewById(R.id.mapAnimationBar)).getAnimationBar();
        animationBar.setOnAnimationBarListener(new AnimationBar.AnimationBarListener() {
            @Override
            public void onAnimationProgressChanged(int progress) {
                mapController.setMapAnimationProgress(progress);
            }

            @Override
            public void onNowButtonClick() {
                mapController.stopMapAnimation();
            }

            @Override
            public void onStateButtonClick(AnimationBar.AnimationBarState state) {
                if (state == AnimationBar.AnimationBarState.PLAYING) {
                    mapController.startMapAnimation();
                } else {
                    mapController.pauseMapAnimation();
                    // Forces the bar to PAUSED after any non-PLAYING press so the bar matches the
                    // paused controller.
                    animationBar.setState(AnimationBar.AnimationBarState.PAUSED);
                }
            }
        });

        LegendsBarView legendsBarView = topView.findViewById(R.id.mapLegendBar);
        legendsBarView.setTrioLegendCodes(Arrays.asList(
                "C39-0x0361-0",
                "baron-hires-preciprate-inph-surface",
                "bams-5km-preciprate-inph-surface",
                "C39-0x0302-0",
                "C39-0x0309-0",
                "north-american-radar"
        ));
        mLegendsBar = legendsBarView.getLegendsBar();

        init();

        return topView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.mapOverlay) {
            showMapLayersActivity(0);
        } else if (itemId == R.id.mapLocations) {
            // Both handled items still fall through to the superclass, so the return value comes
            // from there.
            showPlacesChooser();
        }

        //noinspection UnnecessaryLocalVariable
        boolean result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;

        // The places button and its child views belong to the activity, so the references are
        // dropped here and reacquired in onResume.
        Util.hidePlacesButton((AppCompatActivity) getActivity());

        productNameView = null;
        locationNameView = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;

        // Assumes the host is an AppCompatActivity and that showPlacesButton returns a view
        // containing locationManagerButton and productName.
        View view = Util.showPlacesButton((AppCompatActivity) getActivity());
        locationNameView = view.findViewById(R.id.locationManagerButton);
        productNameView = view.findViewById(R.id.productName);

        view.setOnClickListener(view1 -> showPlacesChooser());

        locationNameView.setText(getPlaceName());
        // productName is null until setProductText has run, in which case the view keeps whatever
        // text it had.
        if (productName != null) {
            productNameView.setText(productName);
        }
        productNameView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setAnimationBarProgress(Date date, int progress) {
        animationBar.setProgress(progress);
        animationBar.setDate(date);
    }

    @Override
    public void setAnimationBarState(AnimationBar.AnimationBarState animationBarState) {
        animationBar.setState(animationBarState);
    }

    @Override
    protected void setProductText(String productName, int numPastFrames, int numFutureFrames) {
        // Always cached, even while paused, so that onResume can show the latest product.
        this.productName = productName;
        if (productNameView != null) {
            productNameView.setText(this.productName);
        }
    }

    @Override
    protected void setLegendImage(int index) {

    }

    @Override
    protected void setSecondaryProductText(String productName) {

    }

    @Override
    protected void updateLocationName() {

    }

    private static class WeatherPin extends PlacePin {

        /**
         * -1 marks a pin that has no icon assigned yet. The flag records whether the icon drawn on
         * the map matches iconID.
         */
        int iconID = -1;
        boolean correctIconShown = false;

        public WeatherPin(BSLocationModel traccsLocation) {
            super(traccsLocation);
        }
    }


    private static class WeatherPinGraphic {
        Bitmap blueBitmap;
        BitmapDescriptor blue;
        Bitmap redBitmap;
        BitmapDescriptor red;
        Bitmap orangeBitmap;
        BitmapDescriptor orange;
        boolean usedFlag;
        boolean loaded = false;

        /**
         * Recycles only the raw Bitmap fields that are set. The BitmapDescriptor fields are left
         * untouched.
         */
        public void recycle() {

            if (blueBitmap != null) {
                blueBitmap.recycle();
            }

            if (redBitmap != null) {
                redBitmap.recycle();
            }

            if (orangeBitmap != null) {
                orangeBitmap.recycle();
            }
        }
    }
}
