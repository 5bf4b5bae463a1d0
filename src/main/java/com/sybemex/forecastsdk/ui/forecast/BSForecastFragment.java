/*
 * Hosts the forecast screen, with a location pager on top and four weather pages (overview,
 * currents, hourly, daily) beneath a matching tab bar. The location list comes from a
 * BSLocationManager data source and is reloaded on resume. It is kept in step between resumes by
 * favourite-location and device-location listeners, which are registered in onCreateView and
 * removed in onDestroyView. Swipes in the location pager arrive through currentLocationChanged and
 * are passed to every weather page by index, so all four pages and the pager must hold the same
 * ordered list. Tab presses and page changes drive each other in both directions.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManagerListener;
import com.sybemex.forecastsdk.controllers.BSLocationManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.interfaces.BSLocationDelegate;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BaseLocationModel;
import com.sybemex.forecastsdk.ui.baronalerts.BSAlertsInboxActivity;
import com.sybemex.forecastsdk.ui.dialogs.UnitPrefsDialog;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BSForecastFragment extends Fragment implements BSLocationDelegate, TabLayoutAction, CurrentLocationAction {
    private BSLocationDelegate delegate;
    private SeparateCurrentLocationView separateCurrentLocationView;
    /**
     * Index of the location last reported by the location pager; it stays 0 until the first swipe
     * callback.
     */
    private int currentPage;

    private List<BSLocationModel> locationModels = new ArrayList<>();
    private TextView noLocationsTextView;
    /**
     * These page instances are created once with the fragment, and the adapter hands out these
     * same objects, so calls made on them here reach the displayed pages.
     */
    final WeatherOverviewFragment weatherOverviewFragment = new WeatherOverviewFragment();
    final WeatherCurrentsFragment weatherCurrentsFragment = new WeatherCurrentsFragment();
    final WeatherHourlyFragment weatherHourlyFragment = new WeatherHourlyFragment();
    final WeatherDailyFragment weatherDailyFragment = new WeatherDailyFragment();
    private TabLayout tabLayout;
    private ViewPager2 weatherViewpager;
    final ViewPager2.OnPageChangeCallback pageChangeCallbackTab = new ViewPager2.OnPageChangeCallback() {
        // Tells a drag that settled onto a page apart from one that went straight back to idle.
        private boolean doneScrolling = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            if (state == ViewPager2.SCROLL_STATE_DRAGGING)
                doneScrolling = false;
            if (state == ViewPager2.SCROLL_STATE_SETTLING)
                doneScrolling = true;
            // A drag that returns to idle without a settling phase, on any page but the first,
            // opens the radar view. An example is a drag against the end of the pager.
            if (state == ViewPager2.SCROLL_STATE_IDLE && !doneScrolling) {
                if (weatherViewpager.getCurrentItem() != 0 && delegate != null)
                    delegate.radarViewMapButtonPressed();
            }
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
        }
    };
    private View buttonTabRadar;
    private final View.OnClickListener radarButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Guards against currentPage pointing past a list that shrank since the last swipe;
            // the radar is still opened without a selection.
            if (currentPage < locationModels.size()) {
                BSActiveLocationManager.getInstance().setSelectedLocation(locationModels.get(currentPage).getUuid());
            }
            if (delegate != null)
                delegate.radarViewMapButtonPressed();
        }
    };

    public BSForecastFragment() {
        // Field initializers run before this body whatever their place in the source, so adUnits
        // already holds an empty list here and is replaced only when shared keys exist.
        if (BaronForecast.forecastAdKeys != null) {
            adUnits = BaronForecast.forecastAdKeys;
        }
    }

	private final BSFavLocManagerListener locListener = new BSFavLocManagerListener() {
		@Override
		public void alertTappedForLocation(BSLocationModel locationModel) {
			// Shows the alert over the forecast in alertContainer and puts it on the back stack.
			// Tabs and the radar button stay disabled until the alert's close listener turns them
			// back on.
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			AlertDisplayFragment alertDisplayFragment = new AlertDisplayFragment();
			alertDisplayFragment.setCloseListener(() -> setEnableTabs(true));
			ft.replace(R.id.alertContainer, alertDisplayFragment);
			ft.addToBackStack(null);
			// Allows the commit even if the activity has already saved its state, at the cost of
			// the transaction not being restored.
			ft.commitAllowingStateLoss();
			setEnableTabs(false);
		}

		@Override
        protected void locationAdded(BSLocationModel locationModel) {
            // Appends without reordering; the full ordered list is only fetched again on the next
            // resume or device-location change.
            locationModels.add(locationModel);
			separateCurrentLocationView.updateLocations(locationModels);
			updateLocationsForFragments();
		}

		@Override
        protected void locationDeleted(String uuid) {
            BSLocationModel removeLocation = null;
            // The scan has no break, so with duplicate uuids the last match is removed; uuids are
            // compared case-insensitively.
            for (BSLocationModel locationModel : locationModels) {
                if (locationModel.getUuid().equalsIgnoreCase(uuid)) {
                    removeLocation = locationModel;
                }
            }
            if (removeLocation != null)
                locationModels.remove(removeLocation);
            separateCurrentLocationView.updateLocations(locationModels);
            updateLocationsForFragments();
        }
	};

	private void setEnableTabs(boolean enable) {
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			// Throws if the tab count and the tabs returned disagree; every tab is created in
			// tabLayoutView.
			Objects.requireNonNull(tabLayout.getTabAt(i)).view.setEnabled(enable);
		}
		buttonTabRadar.setEnabled(enable);
	}

    private final BSDeviceManagerListener deviceListener = new BSDeviceManagerListener() {
        @Override
        protected void currentLocationDisabled(BSDeviceLocationModel deviceLocationModel) {
            // Same removal as locationDeleted, keyed by the device location's uuid.
            BSLocationModel removeLocation = null;
            for (BSLocationModel locationModel : locationModels) {
                if (locationModel.getUuid().equalsIgnoreCase(deviceLocationModel.getUuid())) {
                    removeLocation = locationModel;
                }
            }
            if (removeLocation != null)
                locationModels.remove(removeLocation);
            separateCurrentLocationView.updateLocations(locationModels);
            updateLocationsForFragments();
        }

        @Override
        protected void currentLocationEnabled(BSDeviceLocationModel deviceLocationModel) {
            // The pager first gets the list with the device location appended. The list is then
            // replaced by the data source's ordered list, which the pager, the weather pages and
            // visibility checks all use.
            locationModels.add(deviceLocationModel);
            separateCurrentLocationView.updateLocations(locationModels);
            locationModels = dataSource.getOrderedLocationList(true);
            separateCurrentLocationView.updateLocations(locationModels);
            // An empty list shows only the "no locations" message and hides the pager, tabs and
            // location view.
            noLocationsTextView.setVisibility(locationModels.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            weatherViewpager.setVisibility(locationModels.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            separateCurrentLocationView.setVisibility(locationModels.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            tabLayout.setVisibility(locationModels.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            updateLocationsForFragments();
        }
    };

    private final BSLocationDataSource dataSource = new BSLocationManager();
    protected ArrayList<BSAdInfo> adUnits = new ArrayList<>();

    ///////////////////////////////////////////////////////////////////////////
    // Overrides
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bsforecastview, container, false);

        // Loaded before any view is wired, because the location pager, the visible-location call
        // below and setupWeatherViewPager all read this list.
        locationModels = dataSource.getOrderedLocationList(true);
        separateCurrentLocationView = view.findViewById(R.id.currentLocationViewPagerView);
        separateCurrentLocationView.setCurrentLocationModels(locationModels, true);
		noLocationsTextView = view.findViewById(R.id.tv_noLocationsMsg);
		noLocationsTextView.setVisibility(locationModels.isEmpty() ? View.VISIBLE : View.INVISIBLE);

		tabLayout = view.findViewById(R.id.tabLayout);
		// Must run before setupWeatherViewPager, whose page callback selects tabs by position.
		tabLayoutView();

        buttonTabRadar = view.findViewById(R.id.btn_radar_map_tab);
        buttonTabRadar.setOnClickListener(radarButtonListener);

        // Paired with the removals in onDestroyView so a destroyed view receives no location
        // events.
        BSFavLocManager.getInstance().addLocationChangeListener(locListener);
        BSDeviceManager.getInstance().addDeviceChangeListener(deviceListener);

        // Set up the weather ViewPager and its adapter
		weatherViewpager = view.findViewById(R.id.weather_viewpager);
		// The tab listener added in tabLayoutView reads weatherViewpager only when a tab is
		// pressed, after this assignment.
		setupWeatherViewPager(weatherViewpager);

        weatherViewpager.registerOnPageChangeCallback(pageChangeCallbackTab);

        // The first location is the one shown at start, so it is marked visible until a swipe
        // changes it.
        if (locationModels.size() > 0)
            BSFavLocManager.getInstance().setLocationVisible(locationModels.get(0));

        weatherOverviewFragment.tabLayoutActionDelegate = this;

        weatherOverviewFragment.delegate = this;
        // Passes on whatever delegate is set at this moment, so setDelegate must be called before
        // the view is created for the overview page to receive it.
        weatherOverviewFragment.setDelegate(delegate);
        separateCurrentLocationView.setSwipeDelegate(this);

        weatherOverviewFragment.setAdUnits(adUnits);
        weatherCurrentsFragment.setAdUnits(adUnits);
        weatherHourlyFragment.setAdUnits(adUnits);
        weatherDailyFragment.setAdUnits(adUnits);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BSFavLocManager.getInstance().removeLocationChangeListener(locListener);
        BSDeviceManager.getInstance().removeDeviceChangeListener(deviceListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_locations) {
            startActivity(new Intent(getContext(), BSLocationsActivity.class));
        }

        if (id == R.id.action_inbox) {
            if (BaronForecast.alertsViewHandler == null) {
                startActivity(new Intent(getContext(), BSAlertsInboxActivity.class));
            } else {
                BaronForecast.alertsViewHandler.showAlertsView();
            }
        }

        if (id == R.id.action_units) {
            showPrefsDialog();
        }

        if (id == R.id.action_share) {
            BSLocationModel locationModel = BSFavLocManager.getInstance().getVisibleLocation();
            if (locationModel != null) {
                // Shares the location last marked visible, falling back to the first location.
                ShareUtils.shareForecast(getActivity(), locationModel);
            } else if (locationModels.size() > 0) {
                ShareUtils.shareForecast(getActivity(), locationModels.get(0));
            }
        }

        // Every item is reported as handled, including ids not matched above.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is rebuilt from scratch on each prepare, so the inbox item's visibility follows
        // the current alerts setting.
        menu.clear();
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        menu.findItem(R.id.action_inbox).setVisible(BaronForecast.getInstance().isBaronAlertsActive());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to the GPS manager, which handles location permission.
        GPSManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
		// Reloaded on every resume so edits made in the locations screen are shown.
		locationModels = dataSource.getOrderedLocationList(true);
		separateCurrentLocationView.updateLocations(locationModels);
		noLocationsTextView.setVisibility(locationModels.isEmpty() ? View.VISIBLE : View.INVISIBLE);
		weatherViewpager.setVisibility(locationModels.isEmpty() ? View.INVISIBLE : View.VISIBLE);
		separateCurrentLocationView.setVisibility(locationModels.isEmpty() ? View.INVISIBLE : View.VISIBLE);
		tabLayout.setVisibility(locationModels.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        updateLocationsForFragments();

        BaseLocationModel selectedLocation = BSActiveLocationManager.getInstance().getSelectedLocation();
        if (selectedLocation != null) {
            // Finds the selected location by exact uuid match. If it is missing, index ends equal
            // to the list size and nothing is selected. With three locations and the selected one
            // second, index stops at 1 and selectLocation(1, false) is called.
            int index = 0;
            for (BSLocationModel loc : locationModels) {
                if (loc.getUuid().equals(selectedLocation.getUuid())) {
                    break;
                }
                index++;
            }
            if (index < locationModels.size()) {
                separateCurrentLocationView.selectLocation(index, false);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private
    ///////////////////////////////////////////////////////////////////////////


    /**
     * Updates the location data in all of the fragments.
     */
    private void updateLocationsForFragments() {
        weatherOverviewFragment.updateLocations(locationModels);
        weatherCurrentsFragment.updateLocations(locationModels);
        weatherHourlyFragment.updateLocations(locationModels);
        weatherDailyFragment.updateLocations(locationModels);
    }

    /**
     * Initializes the weather ViewPager and keeps the selected tab in sync with it.
     *
     */
    private void setupWeatherViewPager(ViewPager2 supportViewPager) {
        // Pages get the current list before the adapter can create their views.
        updateLocationsForFragments();

		WeatherFragmentAdapter adapter = new WeatherFragmentAdapter(this);
		// Page order here must match the tab order in tabLayoutView, since tab position and page
		// index are used interchangeably; the titles are ignored by the adapter.
		adapter.addFrag(weatherOverviewFragment, "Overview");
		adapter.addFrag(weatherCurrentsFragment, "Currents");
		adapter.addFrag(weatherHourlyFragment, "Hourly");
		adapter.addFrag(weatherDailyFragment, "Daily");

        supportViewPager.setAdapter(adapter);

        supportViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
			}

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Keeps the tab bar on the page reached by swiping. Selecting a tab calls
                // setCurrentItem back with the position of the page already shown.
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        });
    }

    public void setDelegate(BSLocationDelegate delegate) {
        this.delegate = delegate;
    }

    private void showPrefsDialog() {
        UnitPrefsDialog unitPrefsDialog = new UnitPrefsDialog();
        unitPrefsDialog.show(getParentFragmentManager(), "unit_prefs_dialog_popup");
    }


    ///////////////////////////////////////////////////////////////////////////
    // Swipe Interface
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void currentLocationChanged(int position) {
        // A pager whose list went empty (or held a device location still without a fix) reports
        // page 0 all the same; there is no location to select then.
        if (position >= locationModels.size())
            return;
        currentPage = position;
        weatherOverviewFragment.selectLocation(position);
        weatherCurrentsFragment.selectLocation(position);
        weatherHourlyFragment.selectLocation(position);
        weatherDailyFragment.selectLocation(position);
        BSFavLocManager.getInstance().setLocationVisible(locationModels.get(currentPage));
    }


    ///////////////////////////////////////////////////////////////////////////
    // TabLayout Adapter and Tab Stuff
    ///////////////////////////////////////////////////////////////////////////

	private void tabLayoutView() {
		TabLayout.Tab overviewTab = tabLayout.newTab().setText("Overview");
		tabLayout.addTab(overviewTab);
		// The selection listener is attached only after all tabs are added, so the first tab's
		// initial selection never reaches it. It gets its selected look directly here instead.
		makeTabSelected(overviewTab);
		tabLayout.addTab(tabLayout.newTab().setText("Currents"));
		tabLayout.addTab(tabLayout.newTab().setText("Hourly"));
		tabLayout.addTab(tabLayout.newTab().setText("Daily"));

		// Navigates the pageView to the appropriate fragment when a tab is pressed.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				makeTabSelected(tab);
				// Tab position maps straight to the page index in the adapter.
				weatherViewpager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				makeTabDeselected(tab);
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	private void makeTabSelected(@NonNull TabLayout.Tab tab) {
		final CharSequence tabText = tab.getText();
		// Replacing the custom view may drop the tab's text, so it is saved first and set again.
		tab.setCustomView(R.layout.overview_selected_tab_layout);
		tab.setText(tabText);
	}

	private void makeTabDeselected(@NonNull TabLayout.Tab tab) {
		tab.setCustomView(null);
	}

    @Override
    public void radarViewMapButtonPressed() {
        if (delegate != null)
            delegate.radarViewMapButtonPressed();
    }


    @Override
    public void tapForTabLayout(int tabNumber) {
        // Looks the tab bar up through the activity rather than the field, so nothing happens when
        // the activity's layout has no view with that id.
        TabLayout tabLayout = getActivity().findViewById(R.id.tabLayout);
        if (tabLayout != null){
            // Tab 3 is the daily forecast
            if (tabNumber == 3)
                BaronForecast.getInstance().setUserTappedForecastFromOverview(true);
			// Selecting the tab triggers the tab listener, which moves the weather pager to that
			// page.
			Objects.requireNonNull(tabLayout.getTabAt(tabNumber)).select();
        }
    }

	private static class WeatherFragmentAdapter extends FragmentStateAdapter {
		/**
		 * Holds prebuilt pages, so createFragment returns the same instance for a position every
		 * time rather than a new one.
		 */
		private final List<WeatherBaseFragment> mFragmentList = new ArrayList<>();

		public WeatherFragmentAdapter(Fragment fragment) {
			super(fragment);
		}

		public void addFrag(WeatherBaseFragment fragment, String title) {
			mFragmentList.add(fragment);
		}

		@NonNull
		@Override
		public Fragment createFragment(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getItemCount() {
			return mFragmentList.size();
		}

		/**
		 * Ids name the page instances, so pages restored from a saved state are dropped in favour
		 * of these.
		 */
		@Override
		public long getItemId(int position) {
			return System.identityHashCode(mFragmentList.get(position));
		}

		@Override
		public boolean containsItem(long itemId) {
			for (WeatherBaseFragment fragment : mFragmentList) {
				if (System.identityHashCode(fragment) == itemId) return true;
			}
			return false;
		}
	}
}
