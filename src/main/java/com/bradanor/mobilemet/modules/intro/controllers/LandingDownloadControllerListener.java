/*
 * Callback by which the download controller reports that UI and products are ready.
 */
package com.bradanor.mobilemet.modules.intro.controllers;

public interface LandingDownloadControllerListener {
    public void downloadsComplete();
}
