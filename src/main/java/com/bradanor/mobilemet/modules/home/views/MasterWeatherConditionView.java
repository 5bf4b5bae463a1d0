/*
 * Shows a horizontally paging carousel of weather locations, each page one location filling the
 * display width, with an alert icon that follows the location currently on screen. The list starts
 * with the device location when it is valid and user-enabled, then the favourites, reordered by
 * BSActiveLocationManager.moveActiveToFront. onCreateView wires the recycler, snap helper, scroll
 * listener and initial alert icon. onResume registers the device-change listener, rebuilds the
 * adapter through reloadLocations, scrolls to the selected location and registers a local
 * broadcast receiver, which onPause unregisters. When a swipe settles, the scroll listener stores
 * the visible model in alertLocation, refreshes the icon and broadcasts its uuid; an incoming
 * "tileChangedLocation" broadcast scrolls to the matching uuid instead.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;

import java.util.ArrayList;
import java.util.List;

public class MasterWeatherConditionView extends BaseTileView {
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected LocationAdapter adapter;
    protected ImageView alertIcon;
    /**
     * Assigned in reloadLocations before any adapter is built, so it is non-null whenever
     * updateActiveLocation gets past its adapter check and uses it to broadcast.
     */
    SybeMexApplication application;
    protected TextView noLocTextView;
    /**
     * The model whose alerts drive alertIcon; alertListener ignores alert updates from any other
     * model, but accepts all of them while this is null.
     */
    private BSLocationModel alertLocation = null;
    protected int currentPage = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.noLocTextView = view.findViewById(R.id.weather_noloc_textview);
        this.noLocTextView.setVisibility(View.INVISIBLE);

        recyclerView = view.findViewById(R.id.weather_recycler_view);
        recyclerView.setHasFixedSize(true);

        alertIcon = view.findViewById(R.id.alert_icon);
        alertIcon.setVisibility(View.INVISIBLE);

        // At creation the icon follows the device location; with no valid device location
        // alertLocation stays null until a scroll settles on a page.
        BSDeviceLocationModel deviceLocationModel = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        alertLocation = deviceLocationModel;
        showAlertIcon(deviceLocationModel);
        if (deviceLocationModel != null) {
            deviceLocationModel.addWeatherListener(alertListener);
        }

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // Recycles the holders when the view goes, so they stop listening for updates.
        layoutManager.setRecycleChildrenOnDetach(true);
        // The empty body is needed because ScrollLocationListener is abstract; its constructor
        // ignores the manager it is given.
        recyclerView.addOnScrollListener(new ScrollLocationListener(layoutManager) {});

        // PagerSnapHelper stops each fling on a single item, so with items as wide as the display,
        // the first visible position read when scrolling goes idle is the page being shown.
        final SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Creates a listener when none exists yet, so removeDeviceChangeListener is never passed
        // null.
        if (deviceChangeListener == null) deviceChangeListener = new MasterLocationListener(this);
        BSDeviceManager.getInstance().removeDeviceChangeListener(this.deviceChangeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver only scrolls the carousel while
        // the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(tileLocationReceiver);
    }

    @Override
    protected void tileWasTapped() {

    }

    @Override
    protected boolean allowsTap() {
        return false;
    }

    /**
     * Created lazily and kept across resumes, so the same instance that onResume adds is the one
     * onDestroyView removes.
     */
    private BSDeviceManagerListener deviceChangeListener;

    @Override
    public void onResume() {
        super.onResume();

        if (deviceChangeListener == null) deviceChangeListener = new MasterLocationListener(this);
        BSDeviceManager.getInstance().addDeviceChangeListener(deviceChangeListener);

        // A fresh adapter is built on every resume, so favourites changed elsewhere, for example
        // in BSLocationsActivity, show up when returning.
        reloadLocations();

        BSActiveLocationManager lm = BSActiveLocationManager.getInstance();
        BSLocationModel active = lm.getSelectedLocation();
        if (active != null && adapter != null) {
            // Uses the list held by the adapter; an index of -1 (active location not in the list)
            // leaves the carousel where it is.
            int index = adapter.getLocations().indexOf(active);
            if (index >= 0) {
                recyclerView.scrollToPosition(index);
            }
        }

        // The incoming action differs from the "forecastTileChangedLocation" action this view
        // sends, so its own broadcasts do not come back to scroll it.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(tileLocationReceiver, new IntentFilter("tileChangedLocation"));
    }

    public void showAlertIcon(BSWeatherLocationModel bsWeatherLocationModel) {
        // A null model or an empty alert list hides the icon; INVISIBLE keeps its layout space, so
        // the tile does not shift.
        if (bsWeatherLocationModel != null && bsWeatherLocationModel.getAlerts().size() > 0) {
            alertIcon.setVisibility(View.VISIBLE);
        } else {
            alertIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Has one view type, and every item is stretched to the full display width and the parent
     * height, so each location takes up exactly one page.
     */
    class LocationAdapter extends RecyclerView.Adapter {
        private final Activity activity;
        private List<BSLocationModel> locations;

        public LocationAdapter(Activity activity, List<BSLocationModel> locations) {
            this.activity = activity;
            this.locations = locations;
        }

        /**
         * Copies into a new ArrayList, so the adapter stops sharing the caller's list.
         */
        public void setLocations(List<BSLocationModel> locationModels) {
            locations = new ArrayList<>();
            locations.addAll(locationModels);
        }

        /**
         * True if any entry is a BSDeviceLocationModel; a null list gives false.
         */
        public boolean hasDeviceLocation() {
            if (locations == null) return false;
            for (int i = 0; i < locations.size(); i++) {
                if (locations.get(i) instanceof BSDeviceLocationModel) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getItemCount() {
            return locations != null ? locations.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            WeatherConditionViewHolder wcvh = (WeatherConditionViewHolder) holder;
            BSLocationModel model = locations.get(position);
            wcvh.onBindData(model);

            // Width comes from the display, not from the recycler, so on a display 1280 pixels
            // wide each page is 1280 pixels wide whatever the container size.
            DisplayMetrics display = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(display);
            int width = display.widthPixels;

            final ViewGroup.LayoutParams lp = wcvh.itemView.getLayoutParams();
            // Without layout params the item keeps whatever size its layout gives it.
            if (lp != null) {
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.width = width;
                wcvh.itemView.setLayoutParams(lp);
            }

            // Every bound model gets the shared alertListener, which decides through alertLocation
            // whether its update reaches the icon.
            model.addWeatherListener(alertListener);
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            ((WeatherConditionViewHolder) holder).viewRecycled();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // viewType is ignored because getItemViewType always returns 0.
            return new WeatherConditionViewHolder(viewGroup, activity);
        }

        public List<BSLocationModel> getLocations() {
            return locations;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_master_weather_tile;
    }

    private final BSWeatherLocationModelListener alertListener = new BSWeatherLocationModelListener() {
        @Override
        protected void didUpdateAlerts(BSWeatherLocationModel weatherLocationModel) {
            // Identity comparison: only the exact model instance stored in alertLocation passes
            // once one is set.
            if (alertLocation == null || alertLocation == weatherLocationModel) {
                MasterWeatherConditionView.this.showAlertIcon(weatherLocationModel);
            }
        }
    };

    /**
     * Does nothing before onCreateView because recyclerView is still null; otherwise it either
     * installs a new adapter or shows the empty-state text.
     */
    final void reloadLocations() {
        if (recyclerView == null) return;
        BSFavLocManager mgr = BSFavLocManager.getInstance();
        List<BSLocationModel> locations = mgr.getLocations();

        final BSDeviceLocationModel deviceLocationModel = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        // For favourites [A, B] and an enabled device location D the list becomes [D, A, B] before
        // the active location is moved to the front.
        if (deviceLocationModel != null && deviceLocationModel.getUserEnabled()) {
            locations.add(0, deviceLocationModel);
        }

        BSActiveLocationManager lmgr = BSActiveLocationManager.getInstance();
        lmgr.moveActiveToFront(locations);

        application = SybeMexApplication.getInstance();
        if (locations.size() > 0) {
            noLocTextView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            // LocationAdapter needs an Activity to read display metrics, so with any other context
            // no adapter is set and adapter keeps its previous value.
            if (getContext() instanceof Activity) {
                adapter = new LocationAdapter((Activity)getContext(), locations);
                recyclerView.setAdapter(adapter);
            }
        } else {
            noLocTextView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            // In the empty state, tapping the text opens the locations screen; when the user comes
            // back, onResume reloads the list.
            noLocTextView.setOnClickListener(v -> {
                final Intent intent = new Intent(getActivity(), BSLocationsActivity.class);
                startActivity(intent);
            });
        }
    }

    private abstract class ScrollLocationListener extends RecyclerView.OnScrollListener {
        /**
         * Starts at 0, so settling on the first page at startup changes nothing; only a move to a
         * different first visible position updates and broadcasts.
         */
        int lastPosition = 0;

        public ScrollLocationListener(LinearLayoutManager manager) {

        }

        private void updateActiveLocation(final RecyclerView recyclerView) {
            LinearLayoutManager manager = (LinearLayoutManager)recyclerView.getLayoutManager();
            if (manager != null) {
                // Returns -1 (NO_POSITION) when nothing is laid out; that value is stored but
                // skipped by the check below.
                int first = manager.findFirstVisibleItemPosition();
                if (first != this.lastPosition) {
                    this.lastPosition = first;
                    if (this.lastPosition >= 0 && adapter != null) {
                        BSFavLocManager mgr = BSFavLocManager.getInstance();
                        List<BSLocationModel> locations = mgr.getLocations();

                        final BSDeviceLocationModel deviceLocationModel = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
                        if (deviceLocationModel != null) {
                            locations.add(0, deviceLocationModel);
                        }

                        BSActiveLocationManager lmgr = BSActiveLocationManager.getInstance();
                        lmgr.moveActiveToFront(locations);

                        // The model is read from the adapter's own list at the settled position,
                        // then becomes the alert source for the icon.
                        BSLocationModel activeModel = adapter.getLocations().get(this.lastPosition);
                        alertLocation = activeModel;
                        showAlertIcon(activeModel);

                        // Other tiles are told the new uuid through the application-wide
                        // LocalBroadcastManager.
                        Intent intent = new Intent("forecastTileChangedLocation");
                        intent.putExtra("uuid", activeModel.getUuid());
                        LocalBroadcastManager.getInstance(application.getApplicationContext()).sendBroadcast(intent);
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState){
                // Reacts only when motion stops, after the snap has settled, and not while the
                // user drags.
                case RecyclerView.SCROLL_STATE_IDLE:
                    updateActiveLocation(recyclerView);
                    break;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // RecyclerView reports zero deltas when the visible range changes after a layout pass,
            // such as a new adapter or scrollToPosition, so jumps without a drag also update the
            // active location.
            if (dx == 0 && dy == 0) {
                updateActiveLocation(recyclerView);
            }
        }
    }

    private final BroadcastReceiver tileLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives null, which no model uuid equals, so nothing scrolls.
            String uuid = intent.getStringExtra("uuid");

            // scroll to that location
            if (adapter == null) return;
            List<BSLocationModel> locations = adapter.getLocations();

            int index = -1;
            // Linear search by uuid; if nothing matches, index stays -1 and the position is kept.
            for (int i=0;i<locations.size();i++) {
                BSLocationModel model = locations.get(i);
                if (model.getUuid().equals(uuid)) {
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                final RecyclerView view = MasterWeatherConditionView.this.recyclerView;
                // scrollToPosition jumps without animating.
                view.scrollToPosition(index);
            }
        }
    };
}
