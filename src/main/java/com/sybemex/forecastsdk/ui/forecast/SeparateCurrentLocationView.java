/*
 * Shows a swipeable pager of location cards with a row of page dots and a trailing add button.
 * setCurrentLocationModels must run first: it stores the list, creates the adapter and registers
 * the page callback, and selectLocation, updateLocations and addDotMain all read that list. Page
 * changes update the dot highlights and inform the swipe delegate. A drag that ends without
 * settling on the last page, or a tap on the add button, opens BSLocationsActivity. Selecting a
 * location marks it visible in favorites and selected in the active-location manager.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;

import java.util.List;
import java.util.Objects;

public class SeparateCurrentLocationView extends FrameLayout
{
	private ViewPager2 viewPager;
	private LinearLayout main_layout_dot;
	/**
	 * The same list object is held by the adapter, so updateLocations edits it in place to keep
	 * both in step.
	 */
	private List<BSLocationModel> locationModels;
	/**
	 * Rebuilt by addDotMain with one dot per location; onPageSelected indexes it by page position.
	 */
	private ImageView[] dots;
	private SeparateCurrentLocationViewsSliderAdapter rAdapter;
	private CurrentLocationAction swipeDelegate;
	private View viewShadow;
	/**
	 * Last in-range position passed to selectLocation.
	 */
	int selectedLocation = 0;

	public SeparateCurrentLocationView(@NonNull Context context)
	{
		super(context);

		initView();
	}

	public SeparateCurrentLocationView(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);

		initView();
	}

	public SeparateCurrentLocationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		initView();
	}

	public void selectLocation(int position, boolean isAnimated)
	{
		// Positions at or beyond the list size are ignored.
		if (position < this.locationModels.size())
		{
			selectedLocation = position;
			if (viewPager != null)
			{
				viewPager.setCurrentItem(position, isAnimated);
				addDotMain(position);
			}
			// Runs even when the pager is null, so the managers are still updated.
			BSLocationModel currentLocationModel = locationModels.get(position);
			BSFavLocManager.getInstance().setLocationVisible(currentLocationModel);
			BSActiveLocationManager.getInstance().setSelectedLocation(currentLocationModel.getUuid());
		}
	}

	/**
	 * Detects a drag past the last page; ViewPager2 reports 1 for dragging, 2 for settling and 0
	 * for idle.
	 */
	final ViewPager2.OnPageChangeCallback pageChangeSeparateCallback = new ViewPager2.OnPageChangeCallback()
	{
		boolean doneScrolling = false;
		boolean startScrolling = false;

		@Override
		public void onPageScrollStateChanged(int state)
		{
			super.onPageScrollStateChanged(state);

			if (state == ViewPager2.SCROLL_STATE_DRAGGING)
			{
				startScrolling = true;
				doneScrolling = false;
			}
			if (state == ViewPager2.SCROLL_STATE_SETTLING)
			{
				doneScrolling = true;
			}
			if (state == ViewPager2.SCROLL_STATE_IDLE)
			{
				// A drag that returns to idle without a settling phase means the page did not
				// change; if that happens on the last page of more than one, the locations screen
				// opens. With 3 cards a stuck drag on index 2 opens it, but on index 0 it does
				// not.
				if (startScrolling && !doneScrolling)
				{
					if (viewPager.getCurrentItem() != 0 && viewPager.getCurrentItem() == (Objects.requireNonNull(viewPager.getAdapter()).getItemCount() - 1))
					{
						Intent intent = new Intent(getContext(), BSLocationsActivity.class);
						getContext().startActivity(intent);
					}
				}
				// Reset for the next gesture; doneScrolling is reset when the next drag starts.
				startScrolling = false;
			}
		}

		@Override
		public void onPageSelected(int position)
		{
			super.onPageSelected(position);

			if (swipeDelegate != null)
			{
				swipeDelegate.currentLocationChanged(position);
			}

			// Greys every dot, then makes the new page's dot black; dots must have more than
			// position entries.
			for (ImageView i : dots)
			{
				i.setImageResource(R.drawable.ic_grey_dot);
			}
			dots[position].setImageResource(R.drawable.ic_black_dot);
		}
	};

	public void unRegisterCallback()
	{
		// Stops page events from reaching the dots, the delegate and the overscroll check until
		// registerCallback is called.
		viewPager.unregisterOnPageChangeCallback(pageChangeSeparateCallback);
	}

	public void registerCallback()
	{
		viewPager.registerOnPageChangeCallback(pageChangeSeparateCallback);
	}

	public void updateLocations(List<BSLocationModel> listNewLocaions)
	{
		// Cleared and refilled in place because the adapter holds this same list; replacing the
		// field would leave the adapter showing the old data.
		locationModels.clear();
		locationModels.addAll(listNewLocaions);
		if (rAdapter != null)
		{
			rAdapter.notifyDataSetChanged();
			// After a refresh the pager returns to page 0 and that location is marked visible; an
			// empty list skips this, but addDotMain still rebuilds the add button.
			if (listNewLocaions.size() > 0)
			{
				viewPager.setCurrentItem(0);
				BSFavLocManager.getInstance().setLocationVisible(listNewLocaions.get(0));
			}
			addDotMain(0);
		}
	}

	private void initView()
	{
		// Inflates with this view as root, so the children found below live inside it.
		View view = inflate(getContext(), R.layout.view_currentlocationviewpager, this);
		viewPager = view.findViewById(R.id.view_pager_location2);
		main_layout_dot = view.findViewById(R.id.main_layout_dots);
		viewShadow = view.findViewById(R.id.view_shadow);
	}

	public void setSwipeDelegate(CurrentLocationAction delegate)
	{
		swipeDelegate = delegate;
	}

	public void setCurrentLocationModels(List<BSLocationModel> currentLocationModels, boolean showDots)
	{
		if (currentLocationModels != null)
		{
			locationModels = currentLocationModels;
			rAdapter = new SeparateCurrentLocationViewsSliderAdapter(currentLocationModels);
			viewPager.setAdapter(rAdapter);
			// Registers the page callback each time a list is set.
			viewPager.registerOnPageChangeCallback(pageChangeSeparateCallback);
			if (showDots)
			{
				showViewShadow();
			}
			else
			{
				hideViewShadow();
			}
			// Builds the dots with the first one highlighted.
			addDotMain(0);
		}
	}

	private void addDotMain(int currentPage)
	{
		// An empty list yields no dots, but the add button is still added below.
		if (locationModels.size() > 0)
		{
			dots = new ImageView[locationModels.size()];
			main_layout_dot.removeAllViews();
			for (int i = 0; i < dots.length; i++)
			{
				new LinearLayout(getContext()).setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 16, 0);

				dots[i] = new ImageView(getContext());
				dots[i].setBackgroundResource(R.drawable.ic_grey_dot);
				main_layout_dot.addView(dots[i], params);
			}

			// Keeps the index inside the dots; for 3 locations, pages 0 to 2 each highlight one
			// dot.
			if (currentPage < dots.length)
			{
				dots[currentPage].setBackgroundResource(R.drawable.ic_black_dot);
			}
		}
		ImageView imageButton = new ImageView(getContext());
		imageButton.setBackgroundResource(R.drawable.ic_add_grey);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// The negative left margin pulls the add button 9 pixels toward the last dot.
		params.setMargins(-9, 0, 0, 0);
		main_layout_dot.addView(imageButton, params);

		imageButton.setOnClickListener(v ->
		{
			Intent intent = new Intent(getContext(), BSLocationsActivity.class);
			v.getContext().startActivity(intent);
		});
	}

	public void showViewShadow()
	{
		viewShadow.setVisibility(VISIBLE);
	}

	public void hideViewShadow()
	{
		viewShadow.setVisibility(GONE);
	}

	/**
	 * Creates one CurrentLocationShareView per page and binds the location at that position
	 * through updateData.
	 */
	private static class SeparateCurrentLocationViewsSliderAdapter extends RecyclerView.Adapter<SeparateCurrentLocationViewsSliderAdapter.ViewHolder>
	{
		private final List<BSLocationModel> locationModels;

		public SeparateCurrentLocationViewsSliderAdapter(List<BSLocationModel> locationModels)
		{
			this.locationModels = locationModels;
		}

		@NonNull
		@Override
		public SeparateCurrentLocationViewsSliderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Built in code at match-parent size, which ViewPager2 requires of its pages.
			FrameLayout frameLayout = new CurrentLocationShareView(parent.getContext());
			frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return new ViewHolder(frameLayout);
		}

		@Override
		public void onBindViewHolder(SeparateCurrentLocationViewsSliderAdapter.ViewHolder holder, int position)
		{
			BSLocationModel locationModel = locationModels.get(position);
			CurrentLocationShareView currentLocationView = holder.getCustomView();
			currentLocationView.updateData(locationModel);
		}

		@Override
		public int getItemCount()
		{
			return locationModels.size();
		}

		public static class ViewHolder extends RecyclerView.ViewHolder
		{
			private final CurrentLocationShareView customView;

			public ViewHolder(View itemView)
			{
				super(itemView);
				// The cast holds because onCreateViewHolder always passes a
				// CurrentLocationShareView.
				customView = (CurrentLocationShareView) itemView;
			}

			public CurrentLocationShareView getCustomView()
			{
				return customView;
			}
		}
	}
}
