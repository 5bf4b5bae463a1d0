package com.bradanor.mobilemet.modules.home.interfaces;

import android.os.Bundle;

import com.bradanor.mobilemet.modules.application.controllers.TabController;

/**
 * An entry of the navigation: a page of the UI config (PageModel and its subclasses).
 */
public interface NavTab {
    TabController.TabType getType();

    String getTitle();

    /**
     * Adds what the page's view reads from its arguments.
     * @param args The page's fragment arguments.
     */
    void getBundle(Bundle args);
}
