/*
 * Shows the legends of its own LegendsBar presenter as pages in a pager, or an empty-state text
 * when there are none. initViews builds the model and presenter, and the presenter is attached and
 * detached along with the window. Touches on the pager go to onTouch: a single tap is a click on
 * this view, and a long press opens an info popup for the legend colour under the finger. The
 * popup then follows finger moves until the finger lifts, and while it is open the moves do not
 * scroll the pager.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.UI.LegendsBar.View.LegendEntryInfoView;
import com.bradanor.velocityweather.Utilities.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Displays a horizontal bar of legends. The methods {@link #showLegends(Set)} and {@link #showEmptyLegendsBar()}
 * are called by its {@link LegendsBar} as legends change.
 */
public class LegendsBarView extends LinearLayout implements LegendsBarContract.View, View.OnTouchListener {
  private LegendsPagerAdapter pagerAdapter;
  private LegendsViewPager pager;
  private LegendEntryInfoView infoView;
  private TextView emptyText;
  private GestureDetectorCompat gestureDetector;
  private LegendsBar legendsBar;
  @NonNull
  private List<String> trioLegendCodes = new ArrayList<>();

  public LegendsBarView(Context context) {
    super(context);
    initViews();
  }

  public LegendsBarView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public LegendsBar getLegendsBar() {
    return legendsBar;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Legends added before this point are stored but not shown until the presenter's next change.
    legendsBar.attachView(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    legendsBar.detachView();
  }

  @SuppressWarnings("SuspiciousNameCombination")
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Returning true while the popup is open consumes the move, so the pager does not scroll while
    // the popup follows the finger.
    if (infoView.getVisibility() == View.VISIBLE && event.getAction() == MotionEvent.ACTION_MOVE) {
      int touchX = (int) event.getRawX();
      positionInfoView(touchX);
      return true;
    } else if (infoView.getVisibility() == View.VISIBLE && event.getAction() == MotionEvent.ACTION_UP) {
      // The finger lifting hides the popup, but the event still reaches the gesture detector.
      infoView.setVisibility(View.GONE);
    }

    return gestureDetector.onTouchEvent(event);
  }

  public void setTrioLegendCodes(@Nullable List<String> trioLegendCodes) {
    // Null or empty becomes an empty list so the adapter never gets null; the new codes take
    // effect on the next showLegends.
    if (!CollectionUtils.notEmpty(trioLegendCodes)) {
      trioLegendCodes = new ArrayList<>();
    }

    this.trioLegendCodes = trioLegendCodes;
  }

  @Override
  public void showEmptyLegendsBar() {
    // Because the adapter reports POSITION_NONE for every item, this notify removes all existing
    // pages.
    pagerAdapter.clearLegends();
    pagerAdapter.notifyDataSetChanged();
    emptyText.setVisibility(VISIBLE);
    pager.setVisibility(GONE);
  }

  @Override
  public void showLegends(@NonNull Set<LegendsBarEntry> legendsEntries) {
    pagerAdapter.setLegends(legendsEntries, trioLegendCodes);
    pagerAdapter.notifyDataSetChanged();

    emptyText.setVisibility(GONE);
    pager.setVisibility(VISIBLE);
  }

  private void initViews() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.layout_legends_bar, this, true);

    pagerAdapter = new LegendsPagerAdapter();
    pager = findViewById(R.id.view_legends_bar_pager);
    pager.setAdapter(pagerAdapter);
    pager.setOnTouchListener(this);
    pager.setVisibility(GONE);

    infoView = findViewById(R.id.view_legends_bar_info);
    infoView.setVisibility(GONE);

    emptyText = findViewById(R.id.textview_empty);
    emptyText.setVisibility(VISIBLE);

    // The detector only receives events passed to it from onTouch; its long press opens the popup.
    gestureDetector = new GestureDetectorCompat(getContext(), new GestureListener());

    LegendsBarModel legendsBarModel = new LegendsBarModel();
    legendsBar = new LegendsBar(legendsBarModel);
    legendsBar.start();
  }

  private void positionInfoView(int touchX) {
    // Null when no child page matches the current page; the popup then keeps its last content and
    // position.
    Legend.LegendEntry entry = pager.getColor(touchX);
    if (entry == null) return;

    infoView.setParams(entry.value, entry.color);

    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) infoView.getLayoutParams();
    double paddingPixel = 7;
    float density = Resources.getSystem().getDisplayMetrics().density;
    // The 7 dp edge gap is converted to pixels with the system density, e.g. 2.0 gives 14 px.
    int dp = (int) (paddingPixel * density);
    // Centres the popup on the touch, then clamps it inside the gaps: with width 400, popup 100
    // and gap 14, touch 30 gives 14 and touch 390 gives 400 − 100 − 14 = 286.
    int margin = (int) ((float) touchX - infoView.getWidth() * 0.5);

    if (touchX - infoView.getWidth() * 0.5 - dp < 0) {
      margin = dp;
    } else if (touchX + infoView.getWidth() * 0.5 >= getWidth() - dp) {
      margin = getWidth() - infoView.getWidth() - dp;
    }

    layoutParams.leftMargin = margin;
    infoView.setLayoutParams(layoutParams);
  }

  private class GestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public void onLongPress(MotionEvent e) {
      // The popup is positioned before it is made visible, so it does not appear at a stale spot.
      int touchX = (int) e.getRawX();
      positionInfoView(touchX);
      infoView.setVisibility(VISIBLE);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      return performClick();
    }
  }
}
