/*
 * Shows a list of navigation entries and passes taps on to the adapter that fills the list:
 * setNavItemAdapter installs the adapter and also keeps it as the listener, so the position of
 * each clicked row reaches onPageSelected.
 */
package com.bradanor.mobilemet.modules.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.home.interfaces.NavigationListener;
import com.bradanor.mobilemet.modules.home.models.NavItemAdapter;

public class NavigationSidebar extends ListFragment {

    /**
     * Stays null until setNavItemAdapter runs, so any click before then does nothing beyond the
     * base class handling.
     */
    private NavigationListener navigationListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the main layout for this screen without a parent
        return inflater.inflate(R.layout.nav_list, null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if(navigationListener != null) {
            navigationListener.onPageSelected(position);
        }
    }

    public void setNavItemAdapter(NavItemAdapter<?> listAdapter) {
        setListAdapter(listAdapter);
        // The same adapter object is the click listener, so replacing the adapter also replaces
        // where clicks are sent.
        navigationListener = listAdapter;
    }
}
