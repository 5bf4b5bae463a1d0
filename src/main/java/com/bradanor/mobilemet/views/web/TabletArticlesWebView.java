/*
 * Shows an article passed in the fragment arguments as a locally built HTML page instead of
 * loading a URL. The constructor swaps in the article layout and turns on link interception, so
 * links tapped after the page loads open outside the web view. onCreateView picks a phone or
 * tablet script for article content and applies the saved zoom level. refresh assembles the page
 * from two raw CSS resources and the image, title, author, date and content arguments. It falls
 * back to the parent's URL loading when no "content" argument is present.
 */
package com.bradanor.mobilemet.views.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.bradanor.mobilemet.R;
import com.sybemex.forecastsdk.utils.Logger;

import java.io.InputStream;

public class TabletArticlesWebView extends TabletWebView {
    protected final static String TAG = "TabletArticlesWebView";
    private Context viewContext;

    public TabletArticlesWebView() {
        super();
        // Both fields must be set before the parent's onCreateView inflates custom_layout and
        // installs the client that reads intercept.
        custom_layout = R.layout.tablet_articles_webview;
        intercept = true;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The stored context is what readFontsCSS and readStyleCSS open resources with, so they
        // only work after this view has been created.
        viewContext = container.getContext();

        // Only article content changes the script; otherwise the parent's default asset name stays
        // in place. The choice follows the tablet_mode boolean resource.
        if (getArguments().containsKey("content")) {
            if (!getResources().getBoolean(R.bool.tablet_mode))
                javascript_src = "phone_article.js";
            else
                javascript_src = "tablet_article.js";
        }

        // Mode 0 is private preferences. If nothing is saved, the default of 100 maps to NORMAL
        // text size in setZoomLevel.
        SharedPreferences settings = getActivity().getSharedPreferences("settings", 0);
        setZoomLevel(settings.getInt("articles.webview.zoomlevel", 100));

        return v;
    }

    /**
     * Reads the whole raw fonts resource into a buffer sized by available() and decodes it with
     * the platform charset. On any exception it logs and returns an empty string, so the page is
     * built without that stylesheet.
     */
    public String readFontsCSS() {
        try (InputStream in_s = viewContext.getResources().openRawResource(R.raw.fonts)) {

            byte[] b = new byte[in_s.available()];

            while (in_s.read(b) != -1);

            return new String(b);
        }
        catch (Exception e) {
            Logger.eLog("ArticlesAdapter", "" + e.toString(), getActivity());
        }

        return "";
    }

    /**
     * Same reading pattern as readFontsCSS, for the raw style resource; failures also give an
     * empty string.
     */
    public String readStyleCSS() {
        try (InputStream in_s = viewContext.getResources().openRawResource(R.raw.style)) {

            byte[] b = new byte[in_s.available()];

            while (in_s.read(b) != -1);

            return new String(b);
        }
        catch (Exception e) {
            Logger.eLog("ArticlesAdapter", "" + e.toString(), getActivity());
        }

        return "";
    }

    @Override
    public void refresh() {
        Bundle args = getArguments();
        if (args.containsKey("content")) {
            String cssFont = readFontsCSS();
            String css = readStyleCSS();
            StringBuilder header = new StringBuilder();

            // The style sheet comes before the fonts sheet in the head, so a rule in the fonts
            // sheet that matches the same selector wins.
            header.append("<html><head><style>" + css + "</style>");
            header.append("<style>" + cssFont + "</style></head><body>");
            header.append("<div id=\"header\">");

            // The image tag appears only when an "img" argument exists; its value is HTML-escaped
            // before it goes into the src attribute.
            if (args.containsKey("img")) {
                String image = args.getString("img");
                header.append("<img width=\"100%%\" src=\"");
                header.append(htmlText(image));
                header.append("\"/>");
            }

            header.append("<h3>");
            // A missing title makes htmlText return null, which StringBuilder appends as the text
            // "null".
            header.append(htmlText(args.getString("title")));
            header.append("</h3>");
            header.append("</div>");

            String author = args.getString("author");
            String date = args.getString("date");

            // The author block appears only when both author and date are present; if either is
            // missing, both are left out.
            if (author != null && date != null) {
                header.append("<div id=\"author-info\">");
                header.append("<div id=\"author\">");
                header.append(htmlText(author));
                header.append("</div>");
                header.append("<div id=\"date\">");
                header.append(htmlText(date));
                header.append("</div>");
                header.append("</div>");
            }

            header.append("<div style=\"color:#212121; font-family: 'Roboto'; font-weight:300; font-size: 20px; font-stretch:normal;\">");
            // Content is not escaped, so any markup it holds renders as HTML inside the styled
            // div.
            header.append(args.getString("content"));
            header.append(".");
            header.append("</div>");

            header.append("</body></html>");

            // With a null base URL, relative links in the content have no base to resolve against.
            webview.loadDataWithBaseURL(null, header.toString(), "text/html", "utf-8", null);
            return;
        }

        // Without "content", the parent's refresh decides between a URL and a video stream.
        super.refresh();
    }

    /**
     * Escapes HTML special characters and passes null through unchanged.
     */
    private static String htmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Maps a percent to one of five WebView text sizes: 75 gives SMALLER and 200 gives LARGEST.
     * Any value not listed, such as 125, gives NORMAL. Nothing happens while webview is null,
     * which is the case before onCreateView and after onDestroyView.
     */
    public void setZoomLevel(int zoomLevel) {
        if (webview != null) {
            switch (zoomLevel) {
                case 50:
                    webview.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
                    break;
                case 75:
                    webview.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
                    break;
                case 100:
                    webview.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                    break;
                case 150:
                    webview.getSettings().setTextSize(WebSettings.TextSize.LARGER);
                    break;
                case 200:
                    webview.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
                    break;
                default:
                    webview.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                    break;
            }
        }
    }
}
