/*
 * Base for fragments that show one page per location in a ViewPager2 and redraw those pages when
 * weather data, device location state or the forecast source changes. Subclasses supply the page
 * layout through getLayoutRes and fill each page in bindView. The inner adapter inflates that
 * layout and hands binding to bindView, and it reads its item count live from locationModels.
 * onCreateView builds the pager and registers listeners on the device manager, the forecast
 * singleton and every location model, and onDestroyView removes them again. Every listener
 * callback ends in notifyDataSetChanged, so all bound pages are rebound from the current models.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.BaronForecastListener;
import com.sybemex.forecastsdk.interfaces.BSLocationDelegate;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;
import com.sybemex.forecastsdk.ui.ads.BSAdView;

import java.util.ArrayList;
import java.util.List;

public abstract class WeatherBaseFragment extends Fragment implements BSLocationDelegate {
    /**
     * One pager page per entry, in order. The list object is final and is only cleared and
     * refilled, so the adapter always reads this same list.
     */
    final List<BSLocationModel> locationModels = new ArrayList<>();
    protected ArrayList<BSAdInfo> adUnits;
    TabLayoutAction tabLayoutActionDelegate;
    BSLocationDelegate delegate;
    ViewPagerAdapter viewPagerAdapter;
    ViewPager2 viewPager;
    /**
     * Remembered so that a view built later can open on the page chosen before it existed.
     */
    int selectedLocation = 0;
    /**
     * Every weather category update funnels into the same full redraw, so a change to any part of
     * a location's data rebinds all pages.
     */
    final BSWeatherLocationModelListener weatherLocationModelListener = new BSWeatherLocationModelListener() {
        @Override
        protected void didUpdateAlerts(BSWeatherLocationModel model) {
            super.didUpdateAlerts(model);
            weatherDidUpdate();
        }

        @Override
        protected void didUpdateCurrentConditions() {
            super.didUpdateCurrentConditions();
            weatherDidUpdate();
        }

        @Override
        protected void didUpdateDailyForecast() {
            super.didUpdateDailyForecast();
            weatherDidUpdate();
        }

        @Override
        protected void didUpdateHourlyForecast() {
            super.didUpdateHourlyForecast();
            weatherDidUpdate();
        }

        @Override
        protected void didUpdateMoonPhases() {
            super.didUpdateMoonPhases();
            weatherDidUpdate();
        }

        @Override
        protected void didUpdateSunEvents() {
            super.didUpdateSunEvents();
            weatherDidUpdate();
        }

        @Override
        protected void didUpdateTodayForecast() {
            super.didUpdateTodayForecast();
            weatherDidUpdate();
        }
    };
    private final BSDeviceManagerListener devMgrListener = new BSDeviceManagerListener() {
        protected void currentLocationGeocoded(BSFavoriteLocationModel location, double distance) {
            weatherDidUpdate();
        }
    };
    /**
     * After redrawing, it also asks every location to refresh its daily forecast.
     */
    private final BaronForecastListener baronListener = () -> {
        weatherDidUpdate();
        updateWeatherData();
    };
    private final BSDeviceManagerListener deviceListener = new BSDeviceManagerListener() {

        @Override
        protected void currentLocationDisabled(BSDeviceLocationModel location) {
            weatherDidUpdate();
        }

        @Override
        protected void currentLocationEnabled(BSDeviceLocationModel location) {
            weatherDidUpdate();
        }
    };

    /**
     * Only DAILY_FORECAST is requested. The list is built once and shared by every model in the
     * loop.
     */
    private void updateWeatherData() {
        List<BSWeatherLocationModel.BSWeatherType> updateTypes = new ArrayList<>();
        updateTypes.add(BSWeatherLocationModel.BSWeatherType.DAILY_FORECAST);
        for (BSLocationModel bsLocModel : locationModels) {
            bsLocModel.refreshWeatherData(updateTypes, true);
        }
    }

    /**
     * The adapter is null until onCreateView runs, so updates that arrive before the view exists
     * are dropped. The pages are rebound when the adapter is first attached.
     */
    private void weatherDidUpdate() {
        if (viewPagerAdapter!=null) {
            viewPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weather_base_fragment, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        // Swiping is off, so pages change only through selectLocation.
        viewPager.setUserInputEnabled(false);
        viewPagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        // ViewPager2 keeps up to three pages on each side of the current one bound. Off-screen
        // pages are therefore rebound too when the data changes.
        viewPager.setOffscreenPageLimit(3);

        BSDeviceManager.getInstance().addDeviceChangeListener(deviceListener);
        BaronForecast.getInstance().addUpdateListener(baronListener);
        BSDeviceManager.getInstance().addDeviceChangeListener(devMgrListener);
        // Removing before adding guards against a second registration when the view is created
        // again for models that already carry the listener.
        for (BSLocationModel loc : locationModels) {
            loc.removeWeatherListener(weatherLocationModelListener);
            loc.addWeatherListener(weatherLocationModelListener);
        }
        // Applies a selection made before the view existed, now that viewPager is set.
        selectLocation(selectedLocation);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registrations in onCreateView, so a destroyed view no longer receives redraw
        // callbacks.
        BSDeviceManager.getInstance().removeDeviceChangeListener(deviceListener);
        BaronForecast.getInstance().removeUpdateListener(baronListener);
        BSDeviceManager.getInstance().removeDeviceChangeListener(devMgrListener);
        for (BSLocationModel loc : locationModels)
            loc.removeWeatherListener(weatherLocationModelListener);
    }

    @Override
    public void radarViewMapButtonPressed() {
        if (delegate != null)
            delegate.radarViewMapButtonPressed();
    }

    public void selectLocation(int location) {
        // Only the upper bound is checked. For example, with 3 locations selectLocation(3) does
        // nothing and selectedLocation keeps its old value.
        if (location < locationModels.size()) {
            selectedLocation = location;
            if (viewPager != null)
                viewPager.setCurrentItem(location, false);

        }
    }

    public void setAdUnits(ArrayList<BSAdInfo> adUnits) {
        this.adUnits = adUnits;
    }

    public void setDelegate(BSLocationDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Maps ad units to the fixed containers adContainer1 to adContainer4 in the given view. A
     * missing container or a unit whose network key is "none" is skipped.
     */
    protected void setupAds(View container, List<BSAdInfo> adUnits) {


        if ((adUnits != null) && (adUnits.size() != 0)) {
            String adNetworkKey;
            String adExtraKey;

            // Special case for single ad unit
            if (adUnits.size() == 1) {
                // A lone unit always goes to adContainer4, not adContainer1.
                adNetworkKey = adUnits.get(0).getAdNetworkKey();
                adExtraKey = adUnits.get(0).getAdSizeAsString();
                if (adNetworkKey.compareTo("none") == 0) {
                    return;
                } else {
                    BSAdView adContainer = container.findViewById(R.id.adContainer4);
                    if (adContainer != null)
                        adContainer.setupAd(adNetworkKey, adExtraKey, false);
                }
                // arbitrary number of ad units
            } else {
                for (int i = 0; i < adUnits.size(); i++) {
                    adNetworkKey = adUnits.get(i).getAdNetworkKey();
                    adExtraKey = adUnits.get(i).getAdSizeAsString();
                    if (adNetworkKey.compareTo("none") == 0)
                        continue;

                    BSAdView adContainer;
                    // Example with five units: indexes 0, 1 and 2 fill containers 1, 2 and 3,
                    // while indexes 3 and 4 both target adContainer4, so the last one set up there
                    // is applied last.
                    if (i == 0)
                        adContainer = container.findViewById(R.id.adContainer1);
                    else if (i == 1)
                        adContainer = container.findViewById(R.id.adContainer2);
                    else if (i == 2)
                        adContainer = container.findViewById(R.id.adContainer3);
                    else
                        adContainer = container.findViewById(R.id.adContainer4);
                    if (adContainer != null)
                        adContainer.setupAd(adNetworkKey, adExtraKey, false);
                }
            }
        }
    }

    public void updateLocations(List<BSLocationModel> locationModels) {
        // Detaching from the old models before clearing keeps them from calling back into this
        // fragment after they leave the list.
        for (BSLocationModel loc : this.locationModels)
            loc.removeWeatherListener(weatherLocationModelListener);
        this.locationModels.clear();
        this.locationModels.addAll(locationModels);
        // The adapter's count is read from the list, so it must be notified after the list
        // changes.
        if (viewPagerAdapter != null)
            viewPagerAdapter.notifyDataSetChanged();
        for (BSLocationModel loc : this.locationModels)
            loc.addWeatherListener(weatherLocationModelListener);
    }

    /**
     * Called for every page bind, including each rebind after a data update. position indexes
     * locationModels.
     */
    public abstract void bindView(PagerVH holder, int position);

    @LayoutRes
    public abstract int getLayoutRes();


    /**
     * The itemView field holds the same view that is passed to the superclass.
     */
    static class PagerVH extends RecyclerView.ViewHolder {
        final View itemView;

        public PagerVH(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

    }

    class ViewPagerAdapter extends RecyclerView.Adapter<PagerVH> {

        @Override
        public int getItemCount() {
            return locationModels.size();
        }

        @Override
        public void onBindViewHolder(@NonNull PagerVH holder, int position) {
            bindView(holder, position);
        }

        @NonNull
        @Override
        public PagerVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PagerVH(LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false));
        }

    }
}
