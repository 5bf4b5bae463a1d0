/*
 * Callbacks by which the startup controller reports that startup finished, or that it stopped
 * for lack of a network.
 */
package com.bradanor.mobilemet.modules.intro.controllers;

public interface StartupControllerListener {
    void startupCompleted();

    void noInternetFoundOnStartup();
}
