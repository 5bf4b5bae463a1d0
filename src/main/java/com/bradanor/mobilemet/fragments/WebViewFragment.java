/*
 * Shows web content in a WebView, chosen in refresh on every resume from the arguments bundle.
 * Inline "content" HTML is shown as is. A missing "url" gives a blank page. Otherwise an AsyncTask
 * runs Feed.download and acts on the result code: it loads the URL directly, shows the first feed
 * item as HTML or follows its link, or re-shows cached HTML. A script from assets is injected
 * after each page finishes. Full-screen views from the page replace the web frame inside
 * mainframe, links tapped after a page has finished loading open in other apps, and a shared
 * progress bar manager tracks loading.
 */
package com.bradanor.mobilemet.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.models.Feed;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.sybemex.forecastsdk.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@SuppressWarnings({"deprecation"})
public class WebViewFragment extends Fragment {
    private View rootView;
    private Util.ProgressBarManager progressBarManager;
    private AsyncTask<Bundle, Void, Feed.LoadResult> feedLoadTask = null;
    // Delegates to rootView, so it only works after onCreateView has inflated it.
    protected View findViewById(int id) { return rootView.findViewById(id); }

    protected FrameLayout mainframe;
    // Hold the full-screen view and its callback between onShowCustomView and onHideCustomView. A
    // null custom means none is showing.
    protected View custom = null;
    protected WebChromeClient.CustomViewCallback customcallback = null;
    // Conditional-request values sent with every feed download. They are replaced only when a
    // result with code 3 has at least one item, and they persist across refreshes of this
    // instance.
    protected String rss_etag = "", rss_modified = "";
    protected WebView webview; 
    // Empty until youtube.js has been read, and still empty if reading failed, in which case no
    // script is injected.
    protected String youtube_fix = "";

    // Reads the asset only while youtube_fix is empty, copying it in chunks of 1024 characters. An
    // IOException is ignored, which leaves the field empty so that a later call tries again.
    public void loadJavaScript() {
        if (youtube_fix.length() == 0) {
            try {
                StringBuilder sb = new StringBuilder();
                InputStream is = getActivity().getAssets().open("youtube.js");
                InputStreamReader isr = new InputStreamReader(is);
                char[] buf = new char[1024];
                for (int r = isr.read(buf); r != -1; r = isr.read(buf)) {
                    sb.append(buf, 0, r);
                }
                isr.close();
                youtube_fix = sb.toString();
            } catch (IOException e) {
            }
        }
    }

    protected LinearLayout webframe; 
    // Subclasses may supply another layout, but it must contain the topWebView, topLevelView and
    // webviewer ids used in onCreateView.
    protected View makeView(LayoutInflater inflater, ViewGroup container) { return inflater.inflate(R.layout.webview, container, false); }
    // Checked when the feed task finishes so that a late result does not touch the web view after
    // onDestroy.
    protected boolean destroyed = false;

    /**
     * Set once the feed task has handled a result. Until then, a result with
     * code 2 reloads the cached article HTML into the web view.
     */
    private boolean feedLoaded = false;
    // Formatted HTML of the first item from the last code-3 result. It is cleared by a code-1
    // result and shown again for code 2.
    private String htmlContent = null; 

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset because the view can be created again after onDestroy has set the flag.
        destroyed = false;
        rootView = makeView(inflater, container);
        progressBarManager = SybeMexApplication.getInstance().getProgressBarManager();

        mainframe = (FrameLayout)findViewById(R.id.topWebView);
        webframe = (LinearLayout)findViewById(R.id.topLevelView);

        loadJavaScript();

        // Reset with each new view so that the first code-2 result afterwards reloads the cached
        // HTML into the new web view.
        feedLoaded = false;
        webview = (WebView)findViewById(R.id.webviewer);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAllowContentAccess(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger.dLog("BROWSER", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId(), getContext());
                // Returning true marks the console message as handled.
                return true;
            }
            @Override
            public void onHideCustomView() {
                Logger.dLog("BROWSER", "HIDE VIEW", getContext());
                // Ignores a hide request when no custom view is showing, which also keeps
                // customcallback from being called while null.
                if (custom == null) return;
                custom.setVisibility(View.GONE);
                mainframe.removeView(custom);
                custom = null;
                customcallback.onCustomViewHidden();
                webframe.setVisibility(View.VISIBLE);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                Logger.dLog("BROWSER", "SHOW VIEW", getContext());
                // INVISIBLE rather than GONE, so the web frame keeps its layout space while the
                // full-screen view is on top in mainframe.
                webframe.setVisibility(View.INVISIBLE);
                mainframe.addView(view);
                custom = view;
                customcallback = callback;
            }

        });
        webview.setWebViewClient(new WebViewClient() {
            // False from the start of each page until it finishes. Navigation during that time
            // stays in the web view, so redirects while a page is loading are not sent to other
            // apps.
            private boolean pageLoaded = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.dLog("BROWSER", "PAGE FINISHED", getContext());
                if (youtube_fix.length() > 0) {
                    // Wraps the script as "javascript:(" + script + ")();", so youtube.js must
                    // hold a function expression. For example, function(){...} runs as
                    // (function(){...})().
                    view.loadUrl(String.format("javascript:(%s)();", youtube_fix));
                }
                progressBarManager.setVisible(WebViewFragment.this, false);
                pageLoaded = true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBarManager.setVisible(WebViewFragment.this, true);
                pageLoaded = false;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.dLog("BROWSER", String.format("Override %s", url), getContext());
                if (pageLoaded) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Logger.dLog("BROWSER", String.format("No handler for %s", url), getContext());
                    }
                    // The URL is consumed even when no app handles it, so the web view never
                    // navigates there itself.
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // A full-screen view still showing at destruction is hidden and its callback notified,
        // without going through onHideCustomView.
        if (custom != null) {
            custom.setVisibility(View.GONE);
            customcallback.onCustomViewHidden();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the activate call in onResume, so the manager only tracks this fragment
        // while it is resumed.
        progressBarManager.deactivate(this);
    }

    @Override
    public void onResume() {
        Logger.dLog("BROWSER", "onResume()", getContext());
        super.onResume();
        refresh();
        progressBarManager.activate(this);
        // Null when the arguments carry only "content", and that value is passed to the page-view
        // logger as is.
        String url = getArguments().getString("url");
        Util.logPageView(getActivity().getApplicationContext(), this, url);
    }

    protected void refresh() { 
        // Allows one feed task at a time. The field is cleared only in onCancelled, or in
        // onPostExecute when the fragment is not destroyed and the result is not null.
        if (feedLoadTask != null) return;

        Bundle bundle = getArguments();
        // Inline content takes priority over a URL when both keys are present.
        if (bundle.containsKey("content")) {
            webview.loadDataWithBaseURL(null, bundle.getString("content"), "text/html", "utf-8", null);
        } else if (!bundle.containsKey("url")) {
            // We may want to consider displaying an error message for this case.
            webview.loadUrl("about:blank");
        } else {
            feedLoadTask = new AsyncTask<Bundle,Void,Feed.LoadResult>() {
                protected String url;
                protected boolean followLink = false;

                @Override
                protected Feed.LoadResult doInBackground(Bundle... bundle) {
                    url = bundle[0].getString("url");
                    boolean frssfeed = false;

                    // Both flags stay false unless their keys are present in the arguments.
                    if (bundle[0].containsKey("rss")) frssfeed = bundle[0].getBoolean("rss");
                    if (bundle[0].containsKey("article-follow-link")) followLink = bundle[0].getBoolean("article-follow-link");

                    // Passes the stored etag and modified values so the download can report
                    // whether the content changed.
                    return Feed.download(url, rss_etag, rss_modified, frssfeed);
                }

                @Override
                protected void onCancelled() {
                    feedLoadTask = null;
                }

                @Override
                protected void onPostExecute(Feed.LoadResult result) {
                    // Nothing happens for a null result or after onDestroy, and in that case the
                    // progress bar and the task field are left as they are.
                    if (!destroyed && result != null) {
                        if (result.code == 0) {
                            webview.loadUrl("about:blank");
                        } else if (result.code == 1) {
                            htmlContent = null;
                            // Loading a blank page first clears the previous content before the
                            // URL itself is loaded.
                            webview.loadUrl("about:blank");
                            webview.loadUrl(url);
                        } else if (result.code == 3) {
                            // A code-3 result with no items changes nothing, and the stored etag
                            // and modified values stay as they were.
                            if (!result.feed.items.isEmpty()) {
                                rss_etag = result.etag;
                                rss_modified = result.modified;

                                // Since we're here, clear out the webview.
                                webview.loadUrl("about:blank");

                                // If we're supposed to follow a link to a website, we've got our url (this one), so 
                                // jump to it. Otherwise, make the HTML content our new main feed.
                                if (followLink) {
                                    // Only the first item is used, whether its link is followed or
                                    // its formatted HTML is shown.
                                    webview.loadUrl(result.feed.items.get(0).url);
                                } else {
                                    htmlContent = result.feed.items.get(0).formatWebView();
                                    webview.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
                                }
                            }
                        } else if (result.code == 2) {
                            // Cached HTML is shown again only for the first result after the view
                            // was created, and only if an earlier code-3 load stored some.
                            if (!feedLoaded && htmlContent != null) {
                                webview.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
                            }
                        }
                        // Every handled result hides the progress bar, frees the task slot so the
                        // next refresh can start a new task, and marks the feed as loaded.
                        progressBarManager.setVisible(WebViewFragment.this, false);
                        feedLoadTask = null;
                        feedLoaded = true;
                    }
                }

                @Override
                protected void onPreExecute() {
                    // Runs on the main thread before the download starts, showing progress until
                    // onPostExecute hides it.
                    progressBarManager.setVisible(WebViewFragment.this, true);
                }

            };
            // Sends the arguments bundle to doInBackground, which reads "url", "rss" and
            // "article-follow-link" from it.
            feedLoadTask.execute(bundle);
        }
    }
}
