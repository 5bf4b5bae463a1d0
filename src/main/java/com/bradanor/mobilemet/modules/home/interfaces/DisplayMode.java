/*
 * What differs between the phone and the tablet forms of the main screen: which view shows each
 * page type, the options menu, the navigation entries and how a linked web page opens.
 */
package com.bradanor.mobilemet.modules.home.interfaces;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.modules.home.models.NavItemAdapter;

public interface DisplayMode {
    /**
     * Prepares the activity's chrome (action bar) for this form.
     */
    void init(MobileMetActivity activity);

    /**
     * @return The fragment that shows pages of the type, or null when an activity shows them
     * (see getIntentFactory).
     */
    Class<? extends Fragment> getDisplayClass(TabController.TabType type, Context context);

    /**
     * @return The factory of the activity that shows pages of the type, or null.
     */
    TabIntentFactory getIntentFactory(TabController.TabType type);

    /**
     * @return The options menu resource.
     */
    int getMenuID();

    /**
     * @return A new adapter of the navigation entries (the config's pages).
     */
    NavItemAdapter<?> initNavItemAdapter(MobileMetActivity activity);

    /**
     * Opens a web page (or PDF) given by URL, in the app or, when external, in the browser.
     */
    void showWebPage(MobileMetActivity activity, String title, String url, boolean external);
}
