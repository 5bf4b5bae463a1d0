/*
 * Turns each row of an article cursor into one pager page: a TabletArticlesWebView fragment built
 * from a Bundle of that row's fields. The pager gets the page total from getCount and each page
 * from getItem, and swapCursor replaces the rows and tells the pager to rebuild.
 */
package com.bradanor.mobilemet.views.tiles;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bradanor.mobilemet.views.web.TabletArticlesWebView;

class ArticlePagerAdapter extends FragmentStatePagerAdapter {
	private final Context context;
	private int pageId;
	private final ViewPager pager;
	private Cursor cursor;
	/**
	 * When true, pages get the row's url instead of its content.
	 */
	private boolean showLinks;
	
	public ArticlePagerAdapter(Fragment fragment, int pageId, ViewPager pager, Cursor cursor, boolean showLinks) {
		super(fragment.getChildFragmentManager());
		this.context = fragment.getActivity();
		this.pageId = pageId;
		this.pager = pager;
		this.pager.setAdapter(this);
		this.cursor = cursor;
		this.showLinks = showLinks;
	}

	public void swapCursor(Cursor c) {
		if (cursor == c) {
			return;
		}
		
		cursor = c;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null cursor, such as before the first load or after a loader reset, gives no pages.
		if (cursor == null) {
			return 0;
		}
		
		return cursor.getCount();
	}

	@Override
	public Fragment getItem(int position) {
		// Column indexes follow the projection in TabletArticlesViewPager: 1 title, 2 author, 3
		// content, 4 date, 5 icon, 6 url.
		cursor.moveToPosition(position);
		
		Bundle args = new Bundle();
		args.putInt("page_id", pageId);
		args.putString("title", cursor.getString(1));
		args.putString("author", cursor.getString(2));
		args.putString("date", cursor.getString(4));
		args.putString("img", cursor.getString(5));
	
		if (showLinks) {
			args.putString("url", cursor.getString(6));
		}
		
		else {
			cursor.getString(3);
			args.putString("content", cursor.getString(3));
		}
		
		return Fragment.instantiate(context, TabletArticlesWebView.class.getName(), args);
	}
	
	public Cursor getCursor() {
		return cursor;
	}
}
