package com.bradanor.mobilemet.modules.config.models;

import java.util.Locale;

/**
 * One Twitter timeline from the "twitter" data of the UI config. The app has no Twitter SDK: the
 * timeline is shown as an embedded widget in a web view (see formatContent).
 */
public class TwitterConfigModel {
    public final String id;
    public final String title;
    public final String url;
    public final String data_widget_id;
    public final int backcolor;

    public TwitterConfigModel(String id, String title, String url, String data_widget_id, int backcolor) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.data_widget_id = data_widget_id;
        this.backcolor = backcolor;
    }

    /**
     * The HTML page of the timeline widget sized to the web view.
     * @param width Width in dp.
     * @param height Height in dp.
     */
    public String formatContent(int width, int height) {
        return String.format(Locale.US,
                "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head>"
                        + "<body style=\"margin:0;background-color:#%06X\">"
                        + "<a class=\"twitter-timeline\" data-width=\"%d\" data-height=\"%d\" data-widget-id=\"%s\" href=\"%s\">%s</a>"
                        + "<script async src=\"https://platform.twitter.com/widgets.js\" charset=\"utf-8\"></script>"
                        + "</body></html>",
                backcolor & 0xFFFFFF, width, height, data_widget_id, url, title);
    }
}
