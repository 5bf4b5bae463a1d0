/*
 * A dialog fragment that hosts a video-capable web view and shows either HTML content or a URL
 * taken from its arguments. onCreateView configures the web view, reads an injectable script from
 * the assets, and installs a client. After each page finishes loading, that client runs the script
 * and then tries to autoplay the first video element. A VideoEnabledWebChromeClient switches the
 * activity between fullscreen and normal window chrome and hides or shows the ad container to
 * match. onStart calls refresh. refresh either loads content, loads a URL, or hands m3u8 streams
 * to PlayerActivity and pops the page. A JavascriptThunk exposed to the page as "android" lets
 * page scripts log, open URLs and ask whether the fragment has closed.
 */
package com.bradanor.mobilemet.views.web;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.activities.PlayerActivity;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.views.video.VideoEnabledWebChromeClient;
import com.bradanor.mobilemet.views.video.VideoEnabledWebView;
import com.sybemex.forecastsdk.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TabletWebView extends DialogFragment {
    protected final static String TAG = "TabletWebView";

    protected LinearLayout webframe;
    protected VideoEnabledWebView webview;
    protected FrameLayout mainframe;
    protected VideoEnabledWebChromeClient webChromeClient;

    /**
     * Subclasses replace this in their constructors; it is read once per onCreateView, when the
     * layout is inflated.
     */
    protected int custom_layout = R.layout.tablet_twitter_webview;
    protected View custom = null;
    protected WebChromeClient.CustomViewCallback customcallback = null;
    /**
     * Holds the cached script text. loadJavaScript only reads the asset while this is empty, so
     * once loaded the script is reused on later view creations.
     */
    protected String javascript = "";
    /**
     * The asset path for the injected script; null means no script is loaded.
     */
    protected String javascript_src = "fix_twitter_links.js";
    protected boolean destroyed = false;
    protected boolean autorefresh = true;
    /**
     * When true, links tapped after a page has finished loading open through an ACTION_VIEW intent
     * instead of inside the web view.
     */
    protected boolean intercept = false;

    protected JavascriptThunk jsobj;
    /**
     * Set once an m3u8 URL has been handed to PlayerActivity. After that, refresh loads nothing
     * for URL arguments.
     */
    protected Boolean videoPlayed = false;

    /**
     * Depends on webChromeClient, which exists only after onCreateView has run.
     */
    public boolean isPlayingVideoFullScreen() {
        return webChromeClient.isVideoFullscreen();
    }

    public class JavascriptThunk {
        private boolean closed = false;

        public void close() {
            closed = true;
        }

        @JavascriptInterface
        public boolean isClosed() {
            return closed;
        }

        @JavascriptInterface
        public void log(String msg) {
            Logger.iLog(TAG, String.format("JS message: %1$s", msg), getContext());
        }

        @JavascriptInterface
        public void launch(String targeturl) {
            Logger.iLog(TAG, String.format("Launch: %1$s", targeturl), getContext());

            Intent browserintent = new Intent(Intent.ACTION_VIEW, Uri.parse(targeturl));
            try {
                startActivity(browserintent);
            }
            catch (ActivityNotFoundException ex) {
                Logger.dLog(TAG, "ActivityNotFoundException: " + ex.getLocalizedMessage(), getContext());
            }
        }
    }

    /**
     * Reads the asset in 1024-character chunks, decoding it with the platform default charset, and
     * appends the chunks into one string. It needs an attached activity to reach the assets.
     */
    public void loadJavaScript() {

        if (javascript.length() == 0 && javascript_src != null) {
            InputStream input;
            int readBytes;
            char[] buffer = new char[1024];
            StringBuilder content = new StringBuilder();
            InputStreamReader reader;

            try {
                input = getActivity().getAssets().open(javascript_src);
                reader = new InputStreamReader(input);

                while ((readBytes = reader.read(buffer)) != -1)
                    content.append(buffer, 0, readBytes);

                reader.close();

                javascript = content.toString();
            } catch (IOException e) {
                // javascript stays empty when the asset can't be read
            }
        }
    }

    /**
     * Returns true only when it actually stepped back in the web view's history. It returns false
     * when there is no view or no history, so the caller can handle the back press itself.
     */
    public boolean moveBackBrowserIfNeeded() {
        if (webview == null)
            return false;
        else if (!webview.canGoBack())
            return false;

        webview.goBack();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.dLog(TAG, "onCreate", getContext());
        setHasOptionsMenu(true);
        // The thunk is created here, before onCreateView registers it with the web view, and lives
        // until onDestroy closes it.
        jsobj = new JavascriptThunk();

        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog builds the dialog, or the theme and
        // no-title style would not apply.
        setStyle(STYLE_NO_TITLE, R.style.BaronWxDialogTheme);

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            dialog.setTitle(args.getString("title"));
        }

        return dialog;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Logger.dLog(TAG, "onCreateOptionsMenu", getContext());

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.dLog(TAG, "onCreateView", getContext());

        destroyed = false;

        // Inflated without a parent, so layout parameters from a container are not applied to the
        // root view.
        View v = inflater.inflate(custom_layout, null, false);

        Util.setupAd(this, v, 0);

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The script is loaded before any page can load, so onPageFinished has it ready on the
        // first page.
        loadJavaScript();

        RelativeLayout parentLayout = (RelativeLayout) v.findViewById(R.id.webviewparent);
        final RelativeLayout adContainer = (RelativeLayout) v.findViewById(R.id.adContainer);

        webview = (VideoEnabledWebView) v.findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Caching is turned off, so every refresh fetches the page from the network again.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setMediaPlaybackRequiresUserGesture(false);

        webview.setWebChromeClient(new WebChromeClient() {
            public void onShowCustomView(View view, CustomViewCallback customcallback) {
                Logger.dLog(TAG, "onShowCustomView", getContext());
            }

            public void onHideCustomView() {
                Logger.dLog(TAG, "onHideCustomView", getContext());
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                return true;
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            // Stays false while a page is loading, so redirects during the first load are never
            // sent out to another app.
            private boolean pageLoaded = false;

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returning null lets the web view fetch every resource itself.
                return null;
            }

            public void onPageFinished(WebView view, String url) {
                Logger.dLog(TAG, String.format("onPageFinished %s", url), getContext());

                if (javascript.length() > 0) {
                    // The asset must be a function expression: a script of "function(){...}"
                    // becomes "javascript:(function(){...})();" and runs once per finished page.
                    String jscall = String.format ("javascript:(%s)();", javascript);
                    view.loadUrl(jscall);
                }
                // Tries to start the first video on the page. It works without a tap because
                // user-gesture playback was turned off above.
                view.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()");

                pageLoaded = true;
            }

            public void onPageStarted(WebView view, String url, Bitmap icon) {
                Logger.dLog(TAG, String.format("onPageStarted %s", url), getContext());

                pageLoaded = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.dLog(TAG, String.format("shouldOverrideUrlLoading %s", url), getContext());

                // For example, with intercept on, a page that has finished loading and a tapped
                // link, the link opens through ACTION_VIEW and true keeps the web view where it
                // is. In every other case false lets the web view navigate itself.
                if (pageLoaded && intercept) {
                    Intent browserintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(browserintent);
                    }
                    catch (ActivityNotFoundException ex) {
                        Logger.dLog(TAG, "ActivityNotFoundException: " + ex.getLocalizedMessage(), getContext());
                    }

                    return true;
                }

                return false;
            }
        });

        // Page scripts reach the thunk under the global name "android".
        webview.addJavascriptInterface(jsobj, "android");

        ViewGroup fullscreenContainer = (ViewGroup) v.findViewById(R.id.videoLayout);
        View nonfullscreenView = v.findViewById(R.id.nonVideoLayout);

        webChromeClient = new VideoEnabledWebChromeClient(nonfullscreenView, fullscreenContainer, null, webview);
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Entering fullscreen hides the action bar, sets the fullscreen and keep-screen-on
                // flags, dims the system bars and hides a visible ad container. Leaving fullscreen
                // undoes each of these steps.
                if (fullscreen) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }

                    if (adContainer.getVisibility() == View.VISIBLE)
                        adContainer.setVisibility(View.GONE);
                }
                else {
                    activity.getSupportActionBar().show();
                    WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    activity.getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }

                    if (adContainer.getVisibility() == View.GONE)
                        adContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        // This replaces the anonymous chrome client set earlier, since a web view holds only one
        // chrome client at a time.
        webview.setWebChromeClient(webChromeClient);

        return v;
    }

    @Override
    public void onDestroy() {
        Logger.dLog(TAG, "onDestroy()", getContext());
        super.onDestroy();
        // Once closed, isClosed lets any still-running page script find out that the fragment is
        // gone.
        jsobj.close();

        // Requires customcallback to be set whenever custom is set, since it is called without a
        // null check.
        if (custom != null) {
            custom.setVisibility(View.GONE);
            customcallback.onCustomViewHidden();
        }
    }

    @Override
    public void onDestroyView() {
        Logger.dLog(TAG, "onDestroyView()", getContext());
        super.onDestroyView();
        // Loading a blank page replaces the current one before the reference is dropped. webview
        // stays null until the next onCreateView.
        webview.loadUrl("about:blank");
        mainframe = null;
        webframe = null;
        webview = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Context ct = getActivity().getApplicationContext();
        Bundle args = getArguments();
        // The page view is logged with the "url" argument, or with null when the fragment shows
        // content instead.
        Util.logPageView(ct, this, !args.containsKey("url") ? null : args.getString("url"));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Subclasses can turn off autorefresh to keep onStart from reloading the page each time
        // the fragment becomes visible.
        if (autorefresh)
            refresh();
    }

    public void refresh() {
        Bundle args = getArguments();
        if (args == null)
            return;

        if (args.containsKey("content")) {
            String base_url = null;

            // An optional base URL lets relative links in the content resolve; without it the base
            // is null.
            if (args.containsKey("baseurl"))
                base_url = args.getString("baseurl");

            webview.loadDataWithBaseURL(base_url, args.getString("content"), "text/html", "utf-8", null);
        }
        else if (args.containsKey("url")) {
            String video_url = args.getString("url");

            // A URL containing "m3u8" goes to PlayerActivity, but only while no video has been
            // played yet in this fragment instance.
            if(video_url.contains("m3u8") && !videoPlayed) {

                Uri videoURI = Uri.parse(video_url);
                Intent newIntent = new Intent(getContext(), PlayerActivity.class);

                newIntent.putExtra("url", args.getString("url"));
                newIntent.putExtra("mimetype","video/m3u8");
                newIntent.setDataAndType(videoURI, "video/m3u8");


                try {
                    getContext().startActivity(newIntent);
                }
                catch (ActivityNotFoundException ex) {
                    Log.i("TabletCategoriesView", "ActivityNotFoundException: " + ex.getLocalizedMessage());
                }

                // Set even when no activity could be started, so the stream is never offered
                // again.
                videoPlayed = true;
                MobileMetActivity lifecycleActivity = (MobileMetActivity) getActivity();
                // Requires the host to be a MobileMetActivity; the page is removed once the player
                // has been launched.
                lifecycleActivity.getAppRouter().popPage(lifecycleActivity);

            } else {

                // After a stream has been handed off, a later refresh with that URL returns
                // without loading anything.
                if(videoPlayed) {
                    return;
                }
                webview.loadUrl(args.getString("url"));
            }
        }

    }
}
