/*
 * A WebView whose HTML5 videos can play full screen (with VideoEnabledWebChromeClient) and that
 * leaves full screen by itself when the video ends: while a video is full screen, the page's
 * video elements report their end through the "_VideoEnabledWebView" JavaScript interface.
 */
package com.bradanor.mobilemet.views.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class VideoEnabledWebView extends WebView {
    static final String JS_INTERFACE = "_VideoEnabledWebView";

    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;
    private boolean jsInterfaceAdded = false;

    public class JavascriptInterfaceBridge {
        @JavascriptInterface
        public void notifyVideoEnd() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (videoEnabledWebChromeClient != null) {
                        videoEnabledWebChromeClient.onHideCustomView();
                    }
                }
            });
        }
    }

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        getSettings().setJavaScriptEnabled(true);
        if (client instanceof VideoEnabledWebChromeClient) {
            videoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
            if (!jsInterfaceAdded) {
                addJavascriptInterface(new JavascriptInterfaceBridge(), JS_INTERFACE);
                jsInterfaceAdded = true;
            }
        }
        super.setWebChromeClient(client);
    }

    /**
     * Makes the page's video elements report their end.
     */
    void listenForVideoEnd() {
        loadUrl("javascript:(function(){var v=document.getElementsByTagName('video');"
                + "for(var i=0;i<v.length;i++){v[i].addEventListener('ended',function(){"
                + JS_INTERFACE + ".notifyVideoEnd();});}})()");
    }
}
