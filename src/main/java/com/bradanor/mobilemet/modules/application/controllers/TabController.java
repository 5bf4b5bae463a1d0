package com.bradanor.mobilemet.modules.application.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradanor.mobilemet.modules.home.interfaces.NavTab;

/**
 * Switches the main screen (the tab host, MobileMetActivity) to the page of a requested type.
 * The tabs are the entries of the tab host's navigation, built from the pages of the UI config:
 * a request for a type shows the first tab of that type. A request made while no tab host runs,
 * or while it is paused, waits until the host resumes; so does a requested popup message.
 */
public class TabController {
    /**
     * Page types. The config's page "type" values, upper-cased with '-' as '_', name them.
     */
    public enum TabType {
        STD_ALERTS,
        STD_EXTWEB,
        STD_FORECAST,
        STD_MAP,
        STD_MEDIA,
        STD_MICRO_BLOG,
        STD_NEWS_ARTICLES,
        STD_RSS,
        STD_RSS_ARTICLE,
        STD_TILES,
        STD_TWITTER,
        STD_UGC,
        STD_WEB,
        STD_WWW_FORM,
        STD_WWW_URL
    }

    /**
     * The tab host's navigation, which lists the tabs (NavTab items) and shows them and popups.
     */
    public interface TabRequestHandler {
        int getCount();

        Object getItem(int position);

        /**
         * Shows a tab.
         */
        void onPageSelected(int position);

        /**
         * Shows a popup.
         * @param messageId The string resource id of its title (e.g. R.string.uploadFailed).
         */
        void showPopupMessage(int messageId);
    }

    private static final String PREFS = "settings";
    private static final String COOKIE_KEY = "tabHostCookie";

    private Context context;
    private TabRequestHandler handler;
    private boolean paused = true;
    private TabType requestedTab;
    private int requestedPopupMessage;
    private int tabHostCookie;

    /**
     * Restores the cookie of the newest tab host, so that a host the system recreates after the
     * process was ended still checks out.
     */
    public void load(Context app) {
        this.context = app;
        tabHostCookie = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(COOKIE_KEY, 0);
    }

    public void save(Context app) {
        SharedPreferences.Editor editor = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putInt(COOKIE_KEY, tabHostCookie);
        editor.apply();
    }

    /**
     * @return A new cookie for a new tab host; hosts holding an older one are stale.
     */
    public int getTabHostCookie() {
        tabHostCookie++;
        if (context != null) {
            save(context);
        }
        return tabHostCookie;
    }

    /**
     * @return True when the cookie is the newest tab host's.
     */
    public boolean checkTabHostCookie(int cookie) {
        return cookie == tabHostCookie;
    }

    public void setTabRequestHandler(TabRequestHandler handler) {
        this.handler = handler;
    }

    public boolean isTabHostRunning() {
        return handler != null;
    }

    public void pause() {
        paused = true;
    }

    /**
     * The tab host resumed: shows the waiting tab and popup.
     */
    public void unpause() {
        paused = false;
        deliverRequests();
    }

    /**
     * Asks for the first page of a type.
     * @return True when a tab host runs and shows the page (now, or when it resumes); false when
     * none runs, and the request waits for one.
     */
    public boolean requestTab(TabType type) {
        requestedTab = type;
        deliverRequests();
        return isTabHostRunning();
    }

    public void clearRequestedTab() {
        requestedTab = null;
    }

    public void requestPopupMessage(int messageId) {
        requestedPopupMessage = messageId;
        deliverRequests();
    }

    private void deliverRequests() {
        if (handler == null || paused) {
            return;
        }
        if (requestedTab != null) {
            TabType type = requestedTab;
            requestedTab = null;
            for (int i = 0; i < handler.getCount(); i++) {
                Object tab = handler.getItem(i);
                if (tab instanceof NavTab && ((NavTab) tab).getType() == type) {
                    handler.onPageSelected(i);
                    break;
                }
            }
        }
        if (requestedPopupMessage != 0) {
            int messageId = requestedPopupMessage;
            requestedPopupMessage = 0;
            handler.showPopupMessage(messageId);
        }
    }
}
