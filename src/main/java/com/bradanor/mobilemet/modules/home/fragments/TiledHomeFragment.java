/*
 * Builds a tablet home screen with a swipeable pager of saved locations above rows of tiles taken
 * from the page configuration. The tiles are grouped into rows, and each row becomes a child
 * fragment that holds one tile or two. The selected location index is shared state that has to
 * stay in step across the pager, the favourite and active location managers, and local broadcasts.
 * A swipe in the pager sends "tileChangedLocation", and an incoming "forecastTileChangedLocation"
 * moves the pager. Listeners added in onResume are removed in onPause, and the favourite listener
 * added in onCreateView is removed in onDestroyView.
 */
package com.bradanor.mobilemet.modules.home.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.config.models.pages.HomePageModel;
import com.bradanor.mobilemet.modules.config.models.tiles.HomeTile;
import com.bradanor.mobilemet.modules.home.views.AdTileView;
import com.bradanor.mobilemet.modules.home.views.AlertsTileView;
import com.bradanor.mobilemet.modules.home.views.BaseTileView;
import com.bradanor.mobilemet.modules.home.views.ExternalWebPageView;
import com.bradanor.mobilemet.modules.home.views.FullRowView;
import com.bradanor.mobilemet.modules.home.views.HalfRowView;
import com.bradanor.mobilemet.modules.home.views.MasterWeatherConditionView;
import com.bradanor.mobilemet.modules.home.views.TabletArticleFeedView;
import com.bradanor.mobilemet.modules.home.views.TabletFeedView;
import com.bradanor.mobilemet.modules.home.views.TabletMediaView;
import com.bradanor.mobilemet.modules.home.views.TabletTwitterTileView;
import com.bradanor.mobilemet.modules.home.views.UGCTileView;
import com.bradanor.mobilemet.modules.home.views.WeatherMapboxView;
import com.bradanor.mobilemet.modules.home.views.WebPageTileView;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManagerListener;
import com.sybemex.forecastsdk.controllers.BSLocationManager;
import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BaseLocationModel;
import com.sybemex.forecastsdk.ui.forecast.CurrentLocationAction;
import com.sybemex.forecastsdk.ui.forecast.SeparateCurrentLocationView;

import java.util.ArrayList;
import java.util.List;

public class TiledHomeFragment extends Fragment implements CurrentLocationAction {
    protected static final String TAG = "TiledHomeFragment";

    /**
     * True once onCreateView has run and reset only in onDestroy, so tile rows are built only on
     * the first view creation after the fragment is created.
     */
    protected boolean created = false;
    protected LinearLayout layout;

    private BSLocationDataSource locationDataSource;
    private List<BSLocationModel> locations = new ArrayList<>();

    private SeparateCurrentLocationView locationView;

    /**
     * Index into locations of the location now shown; -1 means none yet, so the first valid swipe
     * always counts as a change.
     */
    private int selectedIndex = -1;

    private View blankViewShadow;

    /**
     * The switch covers seven types directly; FEED, STD_ADS and MASTER_WEATHER_CONDITION are
     * picked in the default branch, and any other type falls back to UGCTileView.
     */
    public BaseTileView createView(HomeTile.Type type) {
        switch (type) {
            case ALERTS: return new AlertsTileView();
            case DATA_FEED: return new TabletFeedView();
            case DATA_TWITTER: return new TabletTwitterTileView();
            case IMAGERY: return new WeatherMapboxView();
            case HTML: return new WebPageTileView();
            case HTML_EXTERNAL: return new ExternalWebPageView();
            case DATA_MEDIA: {
                return new TabletMediaView();
            }
            default: return (type == HomeTile.Type.FEED) ? new TabletArticleFeedView() :
                    (type == HomeTile.Type.STD_ADS) ? new AdTileView() :
                            (type == HomeTile.Type.MASTER_WEATHER_CONDITION) ? new MasterWeatherConditionView() :
                                    new UGCTileView();
        }
    }

    /**
     * Both callbacks do the same thing: they reload the ordered location list from the data source
     * and refresh the pager, because turning the current location on or off can change that list.
     */
    private final BSDeviceManagerListener deviceListener = new BSDeviceManagerListener() {
        @Override
        protected void currentLocationEnabled(BSDeviceLocationModel currentLocation) {
            locations = locationDataSource.getOrderedLocationList(true);
            refreshLocationViews();
        }

        @Override
        protected void currentLocationDisabled(BSDeviceLocationModel currentLocation) {
            locations = locationDataSource.getOrderedLocationList(true);
            refreshLocationViews();
        }
    };

    /**
     * Needs onCreateView to have run, since it touches locationView and blankViewShadow; with an
     * empty list the pager and its shadow are hidden together.
     */
    private void refreshLocationViews() {
        locationView.setCurrentLocationModels(locations, false);
        locationView.setVisibility(locations.isEmpty() ? View.GONE : View.VISIBLE);
        blankViewShadow.setVisibility(locations.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Called by the pager when the user swipes to a location; it stores the index, updates both
     * managers, and tells other local listeners through a "tileChangedLocation" broadcast that
     * carries the uuid.
     */
    @Override
    public void currentLocationChanged(int position) {
        // For example, with 3 locations a position of 3 is ignored, and swiping to the index
        // already selected does not broadcast again.
        if (position == selectedIndex || position >= locations.size()) return;
        selectedIndex = position;
        BSLocationModel model = locations.get(position);
        BSFavLocManager.getInstance().setLocationVisible(model);
        BSActiveLocationManager.getInstance().setSelectedLocation(model.getUuid());
        // Because selectedIndex has already been set, this call returns at its own guard.
        setActiveLocation(position);
        Intent intent = new Intent("tileChangedLocation");
        intent.putExtra("uuid", locations.get(position).getUuid());
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Handles "forecastTileChangedLocation" by finding the index whose uuid matches the extra; an
     * unknown uuid leaves the local index at -1 and the method returns without any change.
     */
    private final BroadcastReceiver locationChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String uuid = intent.getStringExtra("uuid");
            // This local variable shadows the field; the field is updated only through
            // setActiveLocation.
            int selectedIndex = -1;
            for (int i = 0; i < locations.size(); i++) {
                if (uuid.equals(locations.get(i).getUuid())) {
                    selectedIndex = i;
                    break;
                }
            }
            if (selectedIndex < 0) return;
            // The pager callback is switched off around the selection so that selecting here does
            // not go back through the swipe path into currentLocationChanged and send another
            // broadcast.
            locationView.unRegisterCallback();
            locationView.selectLocation(selectedIndex, false);
            setActiveLocation(selectedIndex);
            locationView.registerCallback();
        }
    };

    /**
     * Keeps the local list in step with favourite edits: added locations go to the end of the
     * list, and deletions are matched by uuid ignoring case.
     */
    private final BSFavLocManagerListener favLocListener = new BSFavLocManagerListener() {
        @Override
        protected void locationAdded(BSLocationModel locationModel) {
            locations.add(locationModel);
            locationView.updateLocations(locations);
        }

        @Override
        protected void locationDeleted(String uuid) {
            BSLocationModel toRemove = null;
            // The loop does not stop at a match, so if several entries match, the last one is
            // removed.
            for (BSLocationModel model: locations) {
                if(model.getUuid().equalsIgnoreCase(uuid)) {
                    toRemove = model;
                }
            }
            if (toRemove != null) {
                locations.remove(toRemove);
            }
            locationView.updateLocations(locations);
        }

        @Override
        public void alertTappedForLocation(BSLocationModel location) {

        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forces the root view to redraw after a rotation or other configuration change.
        getView().invalidate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once for each fragment instance, before onCreateView asks it for the ordered
        // list.
        locationDataSource = new BSLocationManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tablet_home, container, false);
        locations = locationDataSource.getOrderedLocationList(true);
        layout = (LinearLayout)v.findViewById(R.id.linearLayout);
        locationView = (SeparateCurrentLocationView) v.findViewById(R.id.currentLocationViewPagerView);
        locationView.setCurrentLocationModels(locations, false);
        blankViewShadow = v.findViewById(R.id.blank_view_shadow);

        //Set the initial location to display
        if (locations.size() > 0) {
            BSLocationModel model = locations.get(0);
            BSFavLocManager.getInstance().setLocationVisible(model);
        }
        // Registered each time the view is created and removed in onDestroyView, so the listener
        // lives as long as the view does.
        BSFavLocManager.getInstance().addLocationChangeListener(favLocListener);
        locationView.setSwipeDelegate(this);

        if(!created) {
            HomePageModel homePageModel = (HomePageModel) SybeMexConfig.getPage(this);
            if(homePageModel != null && homePageModel.tiles != null) {
                List<List<HomeTile>> tileRows = new ArrayList<>();
                List<HomeTile> currentRow;

                // A row closes when it holds a FULL tile, 2 tiles with the current one HALF, 4
                // tiles with the current one QUARTER, or any STD_ADS tile. Only a FULL first tile
                // closes at once. For sizes FULL, HALF, HALF, HALF the rows are [FULL], [HALF,
                // HALF], then the leftover [HALF].
                if (homePageModel.tiles.size() != 0) {
                    HomeTile tileModel = homePageModel.tiles.get(0);
                    currentRow = new ArrayList<>();
                    currentRow.add(tileModel);
                    if (tileModel.getSize() == HomeTile.TileSize.FULL) {
                        tileRows.add(currentRow);
                        currentRow = new ArrayList<>();
                    }

                    for(int i = 1; i < homePageModel.tiles.size(); i++) {
                        boolean rendered = false;
                        tileModel = homePageModel.tiles.get(i);
                        HomeTile.TileSize size = tileModel.getSize();
                        currentRow.add(tileModel);

                        if(size == HomeTile.TileSize.FULL) {
                            rendered = true;
                        }
                        if(size == HomeTile.TileSize.HALF && currentRow.size() > 1) {
                            rendered = true;
                        }
                        if(size == HomeTile.TileSize.QUARTER && currentRow.size() > 3) {
                            rendered = true;
                        }
                        // An ad tile ends its row whatever its size.
                        if (tileModel.getType() == HomeTile.Type.STD_ADS) {
                            rendered = true;
                        }
                        if(rendered) {
                            tileRows.add(currentRow);
                            currentRow = new ArrayList<HomeTile>();
                        }
                    }
                    // Tiles still waiting at the end form a last, shorter row.
                    if (!currentRow.isEmpty()) {
                        tileRows.add(currentRow);
                    }
                }
                // Each row becomes a child fragment tagged "row" plus its index inside the linear
                // layout. Rows with one tile use FullRowView, rows with two use HalfRowView, and a
                // row of any other size adds no view.
                for(int i = 0; i < tileRows.size(); i++) {
                    List<HomeTile> tileRow = tileRows.get(i);
                    if(tileRow.size() == 1) {
                        FullRowView row = new FullRowView();
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.add(layout.getId(), row, "row" + i);
                        transaction.commit();

                        // The tile fragment is passed to the row after the transaction is
                        // committed, and the row is then left to place it.
                        HomeTile tileModel = tileRow.get(0);
                        BaseTileView fragment = createView(tileModel.getType());
                        fragment.setTileModel(tileModel);
                        row.setInnerFragment(fragment, tileModel);
                    } else if(tileRow.size() == 2) {
                        HalfRowView row = new HalfRowView();
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.add(layout.getId(), row, "row" + i);
                        transaction.commit();

                        // In a two-tile row the first tile goes on the left and the second on the
                        // right, keeping their order in the configuration.
                        HomeTile tileModel = tileRow.get(0);
                        BaseTileView fragment = createView(tileModel.getType());
                        fragment.setTileModel(tileModel);
                        row.setLeftFragment(fragment);

                        tileModel = tileRow.get(1);
                        fragment = createView(tileModel.getType());
                        fragment.setTileModel(tileModel);
                        row.setRightFragment(fragment);
                    }
                }
            }
        }

        // Set even when there is no page model, so a later view creation does not try to build the
        // tiles again.
        created = true;
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets a new view built after the fragment is destroyed and re-created build its tile rows
        // again.
        created = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BSFavLocManager.getInstance().removeLocationChangeListener(favLocListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes each registration made in onResume, so no callback or broadcast arrives while the
        // fragment is paused.
        locationView.unRegisterCallback();
        BSDeviceManager.getInstance().removeDeviceChangeListener(deviceListener);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(locationChangeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.logPageView(getActivity().getApplicationContext(), this);
        BSDeviceManager.getInstance().addDeviceChangeListener(deviceListener);
        locationView.registerCallback();
        // The list is reloaded because favourites may have changed while the fragment was paused.
        locations = locationDataSource.getOrderedLocationList(true);
        BaseLocationModel activeLocation = BSActiveLocationManager.getInstance().getSelectedLocation();
        if ( activeLocation != null) {
            String uuid = activeLocation.getUuid();
            // Counts entries until the uuid matches. For example, a match at the third entry gives
            // 2; no match leaves it equal to the list size, and that case is skipped.
            int selectedIndex = 0;
            for (BSLocationModel item : locations) {
                if (item.getUuid().equals(uuid)) {
                    break;
                }
                selectedIndex++;
            }
            if (selectedIndex < locations.size()) {
                locationView.selectLocation(selectedIndex, false);
                // When this index differs from the one already stored, the call also sends the
                // "tileChangedLocation" broadcast.
                currentLocationChanged(selectedIndex);
            }
        }
        refreshLocationViews();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).
                registerReceiver(locationChangeReceiver, new IntentFilter("forecastTileChangedLocation"));
    }

    /**
     * Works like currentLocationChanged but sends no broadcast, so it can be used when the change
     * came from outside this fragment.
     */
    private void setActiveLocation(int selectedIndex) {
        if (selectedIndex == this.selectedIndex || selectedIndex >= locations.size()) return;
        this.selectedIndex = selectedIndex;
        BSLocationModel model = locations.get(selectedIndex);
        BSFavLocManager.getInstance().setLocationVisible(model);
        BSActiveLocationManager.getInstance().setSelectedLocation(model.getUuid());
    }
}
