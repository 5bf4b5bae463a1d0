/*
 * Shows one feed's articles in a swipeable pager, newest first, and opens on the article the
 * caller asked for. A CursorLoader queries the feed's items. The first finished load picks the
 * start page by URL or row id, and later loads only swap the cursor into the adapter. The options
 * menu steps between pages, shares the current link and changes a stored zoom level that is pushed
 * to each child page. The row id of the page on screen is saved with the instance state, so the
 * first load after recreation can find the same article.
 */
package com.bradanor.mobilemet.views.tiles;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;
import com.bradanor.mobilemet.views.web.TabletArticlesWebView;
import com.sybemex.forecastsdk.utils.Logger;

import java.util.List;

public class TabletArticlesViewPager extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private final static String TAG = "TabletArticlesViewPager";
	
	/**
	 * Order matters here: this class and ArticlePagerAdapter read columns by index, with 0 as _id,
	 * 1 as title and 6 as url.
	 */
	private final static String[] columns = {"_id", "title", 
			"author", "content", "date", 
			"icon", "url"};
	
	private ViewPager pager = null;
	private long itemId;
	private String dataUrl = null;
	protected ArticlePagerAdapter adapter = null;
	/**
	 * Set after the first load, so later reloads keep the user's page instead of jumping back to
	 * the start article.
	 */
	private boolean initialLoadDone = false;
	/**
	 * The row id to open on the first load, taken from the item argument or, after recreation,
	 * from the saved state.
	 */
	private long currentId;	// id of current RSS item
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		FeedConfigModel config = SybeMexApplication.getInstance().config.getFeed(getArguments().getLong("feed"));
		
		// By this point onCreateView has set pager. Pages show links only when the feed config's
		// item_display is link, and a missing config gives content pages.
		adapter = new ArticlePagerAdapter(this, getArguments().getInt("page_id"), pager, null, (config != null && config.item_display.contentEquals("link")));
		pager.setAdapter(adapter);
		
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		dataUrl = getArguments().getString("dataURL");
		itemId = getArguments().getLong("item");
		if (savedInstanceState != null) { currentId = savedInstanceState.getLong("current"); }
		else { currentId = itemId; }
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Loader id 0 matches initLoader. Rows are limited to the feed argument and sorted newest
		// first, which sets the page order.
		return new CursorLoader(getActivity(), FeedProvider.Items.CONTENT_URI, columns, "feed = ?", new String[] {String.valueOf(getArguments().getLong("feed"))}, "date DESC");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Logger.dLog(TAG, "onCreateOptionsMenu()", getContext());
		super.onCreateOptionsMenu(menu, inflater);
		// Clears items that are already in the menu, so only the article actions show.
		menu.clear();
		inflater.inflate(R.menu.tablet_articles_view_options, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.dLog(TAG, "onCreateView()", getContext());
		View view = inflater.inflate(R.layout.tablet_articles_viewpager, container, false);
		pager = (ViewPager)view.findViewById(R.id.articlesViewPager);
		
		return view;
	}

	@Override
	public void onDestroy() {
		Logger.dLog(TAG, "onDestroy()", getContext());
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Logger.dLog(TAG, "onDestroyView()", getContext());
		super.onDestroyView();
	
		adapter = null;
		pager = null;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (adapter != null) { adapter.swapCursor(null); }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.dLog(TAG, "onOptionsItemSelected()", getContext());
		switch (item.getItemId()) {
			case R.id.articlePrev: {
				pager.setCurrentItem(pager.getCurrentItem() - 1);
				return true;
			}
			
			case R.id.articleNext: {
				pager.setCurrentItem(pager.getCurrentItem() + 1);
				return true;
			}
			
			case R.id.fontDec: {
				updateZoomLevel(-1);
				return true;
			}
			
			case R.id.fontInc: {
				updateZoomLevel(1);
				return true;
			}
			
			case R.id.shareArticle: {
				if (pager != null && adapter != null) { 
					int pos = pager.getCurrentItem();
					Cursor cursor = adapter.getCursor();
					
					if (cursor != null && pos >= 0) {
						// Shares the title as the subject and the url column as the text, both
						// from the page on screen.
						cursor.moveToPosition(pos);
						
						Intent intent = new Intent(Intent.ACTION_SEND);
					    intent.setType("text/plain");
					    intent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s", cursor.getString(1)));
					    intent.putExtra(Intent.EXTRA_TEXT, cursor.getString(6));
					    
					    startActivity(Intent.createChooser(intent, "Share Link"));
					}
				}	
				
				break;
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		Logger.dLog(TAG, "onResume()", getContext());
		super.onResume();
		
		Util.logPageView(getActivity().getApplicationContext(), this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (adapter == null || pager == null) { return; }
		
		Cursor cursor = adapter.getCursor();
		
		// Stores the _id of the page on screen. Nothing is saved if the cursor cannot move there,
		// for example when it is empty.
		if (cursor != null && cursor.moveToPosition(pager.getCurrentItem())) {
			outState.putLong("current", cursor.getLong(0));
		}
	}
	
	/**
	 * Moves the stored zoom level one step along 50, 75, 100, 150, 200, saves it and pushes it to
	 * each child page. A value outside that list, or a step past either end, returns without
	 * saving: for example, 200 with direction 1 reaches default. A stored 100 with direction -1
	 * gives 75.
	 */
	protected void updateZoomLevel(int direction) {
		SharedPreferences prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
		int level = prefs.getInt("articles.webview.zoomlevel", 100);
		
		if (direction > 0) {
			switch (level) {
				case 50: {
					level = 75;
					break;
				}
				
				case 75: {
					level = 100;
					break;
				}
				
				case 100: {
					level = 150;
					break;
				}
				
				case 150: {
					level = 200;
					break;
				}
				
				default: { return; }
			}
		}
		
		else {
			switch (level) {
				case 75: {
					level = 50;
					break;
				}
				
				case 100: {
					level = 75;
					break;
				}
				
				case 150: {
					level = 100;
					break;
				}
				
				case 200: {
					level = 150;
					break;
				}
				
				default: { return; }
			}
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("articles.webview.zoomlevel", level);
		editor.commit();
		
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		
		for (Fragment f : fragments) {
			// Each child is cast to TabletArticlesWebView, which is the only fragment type the
			// adapter creates.
			if (f != null) { ((TabletArticlesWebView)f).setZoomLevel(level); }
		}
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Only run this logic once
		if (initialLoadDone) { adapter.swapCursor(data); return; }

		// Stays 0, the newest article, when no row matches.
		int pos = 0;
		data.moveToPosition(-1);
		
		while(data.moveToNext()) {
			// A dataURL argument takes precedence, so the restored currentId is used only when no
			// URL was given.
			if (dataUrl != null) {
				if (dataUrl.equals(data.getString(6))) {
					pos = data.getPosition();
					break;
				}
			}
			
			else if (data.getLong(0) == currentId) {
				pos = data.getPosition();
				break;
			}
		}
		
		Bundle params = new Bundle();
		
		try {
			// This reads the matched row. When nothing matched, the cursor sits past the last row
			// and the read can throw; the catch then logs the event without a url.
			String url = data.getString(6);
			
			// A 130-character link, for example, keeps only characters 0 to 99.
			if (url != null && url.length() > 100) {
				url = url.substring(0, 100);
			}
			
			params.putString("url", url);
		}
		
		catch (Exception e) { }
		
		AnalyticsManager.getInstance().logEvent("RSS_Article_Loaded", params);
		
		adapter.swapCursor(data);
		// Jumps without animation, so the pager opens directly on the chosen article.
		pager.setCurrentItem(pos, false);
		
		initialLoadDone = true;
	}
}
