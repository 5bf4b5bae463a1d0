/*
 * Callback by which the splash controller reports that splash display has finished.
 */
package com.bradanor.mobilemet.modules.intro.controllers;

public interface SplashScreenControllerListener {
    public void splashScreensDisplayed();
}
