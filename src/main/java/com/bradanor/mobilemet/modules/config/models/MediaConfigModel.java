package com.bradanor.mobilemet.modules.config.models;

/**
 * One audio stream from the "media" data of the UI config, with the title and subtitle that the
 * player's notification shows.
 */
public class MediaConfigModel {
    public final String url;
    public final String notify_title;
    public final String notify_subtitle;

    public MediaConfigModel(String url, String title, String subtitle) {
        this.url = url;
        this.notify_title = title;
        this.notify_subtitle = subtitle;
    }
}
