/*
 * Serves one CategoriesPageModel as the ViewPager's adapter and as both kinds of action bar
 * navigation, keeping them in step. Each page is a TabletCategoriesView that getItem creates with
 * the feed id, page id and page title, and the spinner methods show each feed's category name.
 * Picking a tab or list entry moves the pager without animation. Swiping the pager selects the
 * matching navigation item and logs an analytics event.
 */
package com.bradanor.mobilemet.views.rss;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesFeedModel;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesPageModel;

class TabsAdapter extends
        FragmentStatePagerAdapter implements
        SpinnerAdapter,
        ActionBar.OnNavigationListener,
        ActionBar.TabListener,
        ViewPager.OnPageChangeListener {
    private final Context context;
    private final ActionBar actionBar;
    private final ViewPager viewPager;
    /**
     * Public because TabletCategoriesViewPager reads its feed list to find the active page.
     */
    public final CategoriesPageModel page;

    /**
     * Needs the fragment attached to an AppCompatActivity, since it casts the activity to get the
     * support action bar. The page fragments become children of the parent fragment. The
     * constructor registers this object as the pager's adapter and page listener and logs page 0
     * at once, which reads feed_list.get(0).
     */
    public TabsAdapter(Fragment parent, ViewPager pager, CategoriesPageModel model) {
        // use the child fragment manager
        super(parent.getChildFragmentManager());

        this.page = model;
        this.context = parent.getActivity();
        this.actionBar = ((AppCompatActivity) parent.getActivity()).getSupportActionBar();
        this.viewPager = pager;
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);

        this.logPageSelected(0);
    }

    public void makeTabs() {
        // Tabs are added unselected. Selecting the pager's current page afterwards fires
        // onTabSelected, which leaves the pager where it is.
        if (actionBar.getTabCount() == 0) {
            for (CategoriesFeedModel item: page.feed_list) {
                ActionBar.Tab tab = actionBar.newTab();
                tab.setText(item.category);
                if (item.icon != null) {
                    // The icon field is a file path loaded directly into a Drawable.
                    tab.setIcon(Drawable.createFromPath(item.icon));
                }
                tab.setTabListener(this);
                actionBar.addTab(tab, false);
            }
            Log.d("TabsAdapter", String.format("makeTabs %d", viewPager.getCurrentItem()));
            actionBar.setSelectedNavigationItem(viewPager.getCurrentItem());
        }
    }

    @Override
    public int getCount() {
        // One page per feed entry, and the same count backs the spinner through isEmpty.
        return page.feed_list.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = LayoutInflater.from(context).inflate(R.layout.support_simple_spinner_dropdown_item, parent, false);
        } else {
            v = convertView;
        }
        TextView tv = v.findViewById(android.R.id.text1);
        tv.setText(page.feed_list.get(position).category);
        return v;
    }

    @Override
    public Fragment getItem(int position) {
        // Called whenever the pager needs a page it does not hold. Any saved state for that
        // position is applied to the new fragment afterwards. page_id is looked up from the config
        // so that TabletCategoriesView.getFeed can find this model again.
        Bundle args = new Bundle();
        args.putLong("feed", page.feed_list.get(position).feed._id);
        args.putInt("page_id", SybeMexApplication.getInstance().config.getPageId(page));
        args.putString("title", page.title);
        return Fragment.instantiate(context, TabletCategoriesView.class.getName(), args);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id. Ids therefore stay stable only while feed_list keeps its
        // order.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
        } else {
            v = convertView;
        }
        TextView tv = v.findViewById(android.R.id.text1);
        tv.setText(page.feed_list.get(position).category);
        return v;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return page.feed_list.size() == 0;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // false skips the scroll animation when jumping from the list.
        viewPager.setCurrentItem(itemPosition, false);
        return true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.d("TabsAdapter", String.format("%d page selected", position));
        // Keeps the tab or list selection in step with swipes.
        actionBar.setSelectedNavigationItem(position);
        this.logPageSelected(position);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Log.d("TabsAdapter", String.format("%d tab selected", tab.getPosition()));
        viewPager.setCurrentItem(tab.getPosition(), false);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * Logs an event named after the feed's category, so category Weather gives "RSS Page:
     * Weather". A null entry in the list is skipped.
     */
    private void logPageSelected(int pagenumber)
    {
        CategoriesFeedModel feed = this.page.feed_list.get(pagenumber);

        if (feed != null)
        {
            String eventName = "RSS Page: " + feed.category;
            Util.logEvent(this.context.getApplicationContext(), eventName);
        }
    }
}
