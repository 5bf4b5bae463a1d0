/*
 * Hosts the category pager as a child fragment and passes its own arguments and refresh requests
 * on to it. On first creation it adds a TabletCategoriesViewPager under the tag
 * "categories_view_pager" and gives it the same arguments bundle. Each onStart looks that child up
 * again, merges the current arguments into it and asks it to select the page for the requested
 * feed. A refresh only sets a flag. The next onStart clears the pager's remembered page after that
 * selection.
 */
package com.bradanor.mobilemet.views.rss;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.sybemex.forecastsdk.utils.Logger;

public class TabletCategories extends Fragment implements Util.OnBackPressedListener, Util.PageRefresh {
    /**
     * Always returns false, so this fragment never claims a back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Set by refresh() and cleared by the next onStart that finds the pager child. It is not
     * written to instance state.
     */
    boolean refreshPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.dLog("TabletCategories", "onCreate()", getContext());
        super.onCreate(savedInstanceState);

        // Only runs on a fresh creation. After recreation the fragment manager restores the child
        // itself, and adding it again would put a second pager in the container.
        if (savedInstanceState == null) {
            FragmentManager fm = this.getChildFragmentManager();
            Fragment f = new TabletCategoriesViewPager();
            f.setArguments(this.getArguments());
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.categoriesContainer, f, "categories_view_pager");
            ft.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Logger.dLog("TabletCategories", "onCreateView()", getContext());
        View v = inflater.inflate(R.layout.tablet_categories, parent, false);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.logPageView(getActivity().getApplicationContext(), this);
    }

    @Override
    public void onStart() {
        Logger.dLog("TabletCategories", "onStart()", getContext());
        super.onStart();

        Fragment f;
        TabletCategoriesViewPager v;

        f = getChildFragmentManager().findFragmentByTag("categories_view_pager");
        if (f != null && f.getArguments() != null && f instanceof TabletCategoriesViewPager) {
            // Copies the host's current arguments over the child's, so a feed id passed in after
            // creation reaches the pager before it picks the active page.
            f.getArguments().putAll(getArguments());
            v = (TabletCategoriesViewPager) f;
            v.setActivePage();
            if (refreshPending) {
                v.resetPageSelection();
                refreshPending = false;
            }
        }
    }

    @Override
    public void refresh() {
        refreshPending = true;
    }
}
