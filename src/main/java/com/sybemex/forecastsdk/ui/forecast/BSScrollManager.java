/*
 * Holds one process-wide vertical scroll offset and tells registered listeners when it changes. It
 * is created lazily with double-checked locking. The volatile field ensures other threads see a
 * fully built instance. Listeners live in a plain list, so adding one twice means it is called
 * twice, and each remove drops only one entry.
 */
package com.sybemex.forecastsdk.ui.forecast;

import java.util.ArrayList;

class BSScrollManager {
    private static volatile BSScrollManager instance;

    public static BSScrollManager getInstance() {
        if (instance == null) {
            synchronized (BSScrollManager.class) {
                if (instance == null) {
                    instance = new BSScrollManager();
                }
            }
        }
        return instance;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Data Members
    ///////////////////////////////////////////////////////////////////////////

    private final ArrayList<BSScrollListener> listeners = new ArrayList<>();
    /**
     * Starts at 0, so a first call to setScrollYOffset(0) notifies no one.
     */
    private float activeY = 0.0f;

    ///////////////////////////////////////////////////////////////////////////
    // Default BSScrollManager constructor
    ///////////////////////////////////////////////////////////////////////////

    private BSScrollManager() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Adds a scroll listener.
     *
     * @param scrollListener Listener to add
     */
    public void addScrollListener(BSScrollListener scrollListener) {
        listeners.add(scrollListener);
    }

    public float getScrollYOffset() {
        return activeY;
    }

    /**
     * Removes a scroll listener.
     * @param scrollListener Listener to remove
     */
    public void removeScrollListener(BSScrollListener scrollListener) {
        listeners.remove(scrollListener);
    }

    public void setScrollYOffset(float scrollY) {
        // Only a changed value notifies. Setting 10 and then 10 again calls listeners once, in the
        // order they were added.
        if (scrollY != activeY) {
            activeY = scrollY;
            for (BSScrollListener listener : listeners) {
                listener.scrollValueChanged(activeY);
            }
        }
    }
}
