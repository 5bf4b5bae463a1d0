package com.bradanor.mobilemet.listeners;

/**
 * Told by SybeMexConfig when a refresh of the dynamic UI (ui.zip) has finished and the pages were
 * parsed again.
 */
public interface UIDownloadListener {
    void uiDownloaded();
}
