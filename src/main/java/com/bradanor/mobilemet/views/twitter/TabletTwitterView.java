/*
 * Shows a Twitter feed in a web page that is rebuilt whenever its laid-out size changes. The feed
 * config comes from the page model when this fragment's page is a TwitterPageModel, and otherwise
 * from the twitter argument. On each global layout, the web view size is converted to
 * density-independent units. When that size changes, the config formats new content for it and the
 * page is refreshed.
 */
package com.bradanor.mobilemet.views.twitter;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;
import com.bradanor.mobilemet.modules.config.models.pages.PageModel;
import com.bradanor.mobilemet.modules.config.models.pages.TwitterPageModel;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.bradanor.mobilemet.views.web.TabletWebView;

public class TabletTwitterView extends TabletWebView implements ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * The last width and height in dp that content was built for. A value of 0 forces a rebuild on
	 * the next layout.
	 */
	protected int cw = 0;
	protected int ch = 0;
	
	public TabletTwitterView() {
		super();
		custom_layout = R.layout.tablet_twitter_webview;
		javascript_src = "fix_twitter_links.js";
		autorefresh = false;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle state) {
		// Switches the inherited custom_layout to the dialog variant before the superclass builds
		// the dialog.
		custom_layout = R.layout.tablet_twitter_webview_dialog;
		return super.onCreateDialog(state);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		TwitterConfigModel tw = null;
		PageModel page = SybeMexConfig.getPage(this);
		
		if (page != null && page instanceof TwitterPageModel) {
			tw = ((TwitterPageModel)page).twitter;
		}
		
		else {
			String twitter = getArguments().getString("twitter");
			tw = SybeMexApplication.getInstance().config.twitterConfigMap.get(twitter);
		}
		
		getArguments().putString("baseurl", "http://www.twitter.com");
		
		webview.getViewTreeObserver().addOnGlobalLayoutListener(this);
		webview.setPadding(0, 0, 0, 0);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.setBackgroundColor(tw.backcolor);
		
		Util.logEvent(getActivity().getApplicationContext(),
				"Twitter Popup: " + tw.url);
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// Removes the listener before the view is torn down. Resetting cw and ch makes a recreated
		// view format its content again.
		webview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		super.onDestroyView();
		
		ch = 0;
		cw = 0;
	}
	
	@Override
	public void onGlobalLayout() {
		if (webview == null) {
			return;
		}
		
		Resources resources = Resources.getSystem();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		int density = metrics.densityDpi;
	
		// Divides pixels by density over 160. For example, 1200 px at 480 dpi gives 1200 / 3 =
		// 400.
		int w = (int)(webview.getWidth() / ((float)density / (float)DisplayMetrics.DENSITY_DEFAULT));
		int h = (int)(webview.getHeight() / ((float)density / (float)DisplayMetrics.DENSITY_DEFAULT));
		
		TwitterConfigModel tw = null;
		PageModel page = SybeMexConfig.getPage(this);
		
		if (page != null && page instanceof TwitterPageModel) {
			tw = ((TwitterPageModel)page).twitter;
		}
		
		else {
			String twitter = getArguments().getString("twitter");
			tw = SybeMexApplication.getInstance().config.twitterConfigMap.get(twitter);
		}
			
		if (w != cw || h != ch) {
			// The size is recorded even when no config is found, so the lookup is tried again only
			// after the next size change.
			if (tw != null) {
				getArguments().putString("content", tw.formatContent(w, h));
				refresh();
			}
			
			cw = w;
			ch = h;
		}
	}
}
