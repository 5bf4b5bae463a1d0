package com.bradanor.mobilemet.listeners;

/**
 * Told by SybeMexConfig when the download of the secondary splash images (node_assets.zip) has
 * finished.
 */
public interface SecondarySplashDownloadListener {
    void secondarySplashDownloaded();
}
