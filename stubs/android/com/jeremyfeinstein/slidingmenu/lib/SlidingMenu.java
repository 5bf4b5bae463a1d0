/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which is not served:
 * the members the main screen calls, as a plain side menu. attachToActivity moves the activity's
 * content over a menu panel of the behind width; toggle() slides the content aside to show the
 * menu (a shadow at its edge, the menu fading in) and back. While the menu shows, a tap on the
 * content closes it; a swipe to the right that starts within the touch-mode margin of the left
 * edge opens it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private static final long SLIDE_MILLIS = 250;

    private final FrameLayout behind;
    private final View shadow;
    private final FrameLayout above;
    private final int touchSlop;

    private int behindWidth;
    private int shadowWidth;
    private float fadeDegree;
    private int touchmodeMarginThreshold;
    private boolean menuShowing = false;

    private float downX;
    private boolean edgeDrag;

    public SlidingMenu(Activity activity) {
        this((Context) activity);
    }

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        shadow = new View(context);
        above = new FrameLayout(context);
        behindWidth = (int) (240 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        addView(behind, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, Gravity.START));
        addView(shadow, new LayoutParams(shadowWidth, LayoutParams.MATCH_PARENT, Gravity.START));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind.setVisibility(INVISIBLE);
        shadow.setVisibility(INVISIBLE);
    }

    /** Inflates the menu panel from a layout resource. */
    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
    }

    /**
     * Puts this menu under the activity's content: the content views move above the menu panel.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            views.add(content.getChildAt(i));
        }
        content.removeAllViews();
        for (View view : views) {
            above.addView(view);
        }
        // The content hides the menu while it is closed.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        above.setBackground(a.getDrawable(0));
        a.recycle();
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        shadow.getLayoutParams().width = shadowWidth;
        shadow.requestLayout();
    }

    public void setShadowDrawable(int resId) {
        shadow.setBackgroundResource(resId);
    }

    public void setBehindWidthRes(int resId) {
        setBehindWidth(getResources().getDimensionPixelSize(resId));
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        behind.getLayoutParams().width = width;
        behind.requestLayout();
        if (menuShowing) {
            place(true, false);
        }
    }

    /** How far the menu fades while closed: 0 not at all, 1 fully. */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /** The width of the left edge strip (pixels) from which a swipe opens the menu. */
    public void setTouchmodeMarginThreshold(int pixels) {
        touchmodeMarginThreshold = pixels;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** Opens the menu when closed, closes it when open. */
    public void toggle() {
        menuShowing = !menuShowing;
        place(menuShowing, true);
    }

    private void place(boolean open, boolean animate) {
        float offset = open ? behindWidth : 0;
        behind.setVisibility(VISIBLE);
        shadow.setVisibility(VISIBLE);
        if (animate) {
            above.animate().translationX(offset).setDuration(SLIDE_MILLIS).start();
            shadow.animate().translationX(offset - shadowWidth).setDuration(SLIDE_MILLIS).start();
            behind.animate().alpha(open ? 1f : 1f - fadeDegree).setDuration(SLIDE_MILLIS).withEndAction(this::hideWhenClosed).start();
        } else {
            above.setTranslationX(offset);
            shadow.setTranslationX(offset - shadowWidth);
            behind.setAlpha(open ? 1f : 1f - fadeDegree);
            hideWhenClosed();
        }
    }

    private void hideWhenClosed() {
        if (!menuShowing) {
            behind.setVisibility(INVISIBLE);
            shadow.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                edgeDrag = !menuShowing && downX <= touchmodeMarginThreshold;
                // A touch on the content beside the open menu closes it.
                return menuShowing && downX >= behindWidth;
            case MotionEvent.ACTION_MOVE:
                return edgeDrag && event.getX() - downX > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            if (menuShowing && downX >= behindWidth) {
                toggle();
            } else if (edgeDrag && !menuShowing && event.getX() - downX > touchSlop) {
                toggle();
            }
            edgeDrag = false;
            return true;
        }
        return action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
    }
}
