package com.bradanor.mobilemet.modules.config.models;

/**
 * One web page from the "www" data of the UI config.
 */
public class WebConfigModel {
    public final String url;

    public WebConfigModel(String url) {
        this.url = url;
    }
}
