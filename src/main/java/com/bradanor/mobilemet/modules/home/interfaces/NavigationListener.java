/*
 * Told which entry of the navigation sidebar was tapped.
 */
package com.bradanor.mobilemet.modules.home.interfaces;

public interface NavigationListener {
    void onPageSelected(int position);
}
