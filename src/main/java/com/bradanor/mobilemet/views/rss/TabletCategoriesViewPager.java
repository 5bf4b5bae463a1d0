/*
 * Shows the feeds of one categories page as swipeable pages and mirrors the selection in the
 * action bar: as tabs when the tablet_mode resource is true, and as a drop-down list otherwise.
 * The ViewPager is found in onCreateView, and the TabsAdapter is built in onActivityCreated from
 * this fragment's config page. lastpage remembers the selected page across pause, view destruction
 * and saved state. onStart rebuilds the action bar navigation and onStop clears it, because the
 * action bar belongs to the activity. The hosting fragment calls setActivePage and
 * resetPageSelection to choose which feed is shown.
 */
package com.bradanor.mobilemet.views.rss;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesPageModel;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.sybemex.forecastsdk.utils.Logger;

public class TabletCategoriesViewPager extends Fragment implements Util.PageRefresh {
    private ViewPager viewPager = null;
    protected TabsAdapter adapter = null;
    /**
     * Index of the selected page, or -1 when none is remembered. A value of -1 makes getActivePage
     * fall back to the feed argument.
     */
    protected int lastpage = -1;

    /**
     * Undoes both navigation styles: it removes the tabs, returns to standard mode and detaches
     * the list callbacks.
     */
    public void clearNavigation() {
        // clear out the tabs and drop down code
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.removeAllTabs();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setListNavigationCallbacks(null, null);
    }

    /**
     * Returns the remembered page first. Otherwise it searches the feed list for the entry whose
     * feed id equals the feed argument. With feed ids 7, 12 and 30 and a feed argument of 12, it
     * returns 1. An id not in the list, or no arguments, gives -1. It reads adapter, so it must
     * run after onActivityCreated.
     */
    public int getActivePage() {
        if (lastpage >= 0) {
            return lastpage;
        }
        if (getArguments() != null) {
            Logger.dLog("BaronWx:TabletCatsVP", String.format("find active page %s", getArguments().getLong("feed")), getContext());
            for (int i = 0; i < adapter.page.feed_list.size(); ++i) {
                if (adapter.page.feed_list.get(i).feed._id == getArguments().getLong("feed")) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void initNavigation() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // makeTabs only adds tabs when none exist. onStop clears them, so each onStart builds them
        // once.
        if (getResources().getBoolean(R.bool.tablet_mode)) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            adapter.makeTabs();
        } else {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setListNavigationCallbacks(adapter, adapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.dLog("BaronWx:TabletCatsVP", "onActivityCreated()", getContext());
        super.onActivityCreated(savedInstanceState);

        // onDestroyView nulls the adapter, so this branch builds a new one bound to the newly
        // inflated ViewPager.
        if (adapter == null) {
            Logger.dLog("BaronWx:TabletCatsVP", " - Create TabsAdapter", getContext());
            adapter = new TabsAdapter(this, viewPager, (CategoriesPageModel) SybeMexConfig.getPage(this));
            initNavigation();
        }

        // A saved current_page overrides lastpage, so after recreation the page the user was on
        // wins over the feed argument.
        if (savedInstanceState != null) {
            Logger.dLog("BaronWx:TabletCatsVP", " - savedInstanceState exists", getContext());
            lastpage = savedInstanceState.getInt("current_page");
        }
        Logger.dLog("BaronWx:TabletCatsVP", String.format("lastpage %d", lastpage), getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Logger.dLog("BaronWx:TabletCatsVP", "onCreateView()", getContext());
        View v = inflater.inflate(R.layout.tablet_categories_viewpager, parent, false);
        viewPager = v.findViewById(R.id.categoriesViewPager);
        this.setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onDestroy() {
        Logger.dLog("BaronWx:TabletCatsVP", "onDestroy()", getContext());
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.dLog("BaronWx:TabletCatsVP", "onDestroyView()", getContext());
        super.onDestroyView();

        // Remembered before the pager is dropped so that a rebuilt view can return to the same
        // page.
        lastpage = viewPager.getCurrentItem();
        adapter = null;
        viewPager = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Kept current on every pause so setActivePage and onStart in list mode restore the page
        // last shown.
        lastpage = viewPager.getCurrentItem();
    }

    @Override
    public void onResume() {
        Logger.dLog("BaronWx:TabletCatsVP", "onResume()", getContext());
        super.onResume();

        // This runs after onStart has set up navigation, so for a single feed it overrides the
        // tabs or list set there.
        final ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        final CategoriesPageModel page = (CategoriesPageModel) SybeMexConfig.getPage(this);

        // if there's only 1 category, no nav
        if (page.feed_list.size() < 2)
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        AnalyticsManager.getInstance().logEvent("RSS_Tile_Clicked", (Bundle) null);
        Util.logPageView(getActivity().getApplicationContext(), this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // copy the current page
        if (viewPager != null) {
            // Read from the pager while the view exists. After onDestroyView, viewPager is null and
            // the lastpage field, written below, holds the page.
            outState.putInt("current_page", viewPager.getCurrentItem());
        } else {
            outState.putInt("current_page", lastpage);
        }
    }

    @Override
    public void onStart() {
        Logger.dLog("BaronWx:TabletCatsVP", "onStart()", getContext());
        super.onStart();

        // In tablet mode, makeTabs selects the pager's current page. In list mode, the remembered
        // lastpage is selected in the drop-down, and that selection reaches
        // onNavigationItemSelected, which moves the pager.
        if (getResources().getBoolean(R.bool.tablet_mode)) {
            initNavigation();
        } else {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setListNavigationCallbacks(adapter, adapter);
            actionBar.setSelectedNavigationItem(lastpage);
        }
    }

    @Override
    public void onStop() {
        Logger.dLog("BaronWx:TabletCatsVP", "onStop()", getContext());
        super.onStop();

        // Runs on every stop so this screen's tabs or list do not stay in the activity's action
        // bar.
        clearNavigation();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Logger.dLog("BaronWx:TabletCatsVP", String.format("onViewStateRestored() %s", ((savedInstanceState==null)?"null":"got bundle")), getContext());
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void refresh() {
        // Otherwise it rebuilds the adapter from the current config page. The new TabsAdapter sets
        // itself on the pager, replacing the old one.
        if ((adapter == null) || (viewPager == null)) {
            // too early
            return;
        }

        // clear up all the navigation widgets
        clearNavigation();

        // take another pass at creating where all the pages will be
        adapter = new TabsAdapter(this, viewPager, (CategoriesPageModel) SybeMexConfig.getPage(this));
        initNavigation();
    }

    public void resetPageSelection() {
        // Forgets the remembered page, so the next getActivePage looks up the feed argument
        // instead.
        lastpage = -1;
    }

    /**
     * Needs the adapter. When no page can be resolved, the pager stays where it is.
     */
    public void setActivePage() {
        if (adapter == null) {
            return;
        }

        int num = getActivePage();
        if (num < 0) {
            // don't know which page to select
            return;
        }

        viewPager.setCurrentItem(getActivePage());
    }
}
