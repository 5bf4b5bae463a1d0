/*
 * The entries of the navigation sidebar: one per page of the UI config, shown with its menu title
 * and icon. Selecting an entry (a tap in the sidebar, or a tab request through TabController)
 * makes it current and asks the delegate (MobileMetActivity) to show its page and close the
 * menu. Popup requests from TabController become the delegate's failure dialogs.
 */
package com.bradanor.mobilemet.modules.home.models;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.pages.PageModel;
import com.bradanor.mobilemet.modules.home.interfaces.NavTab;
import com.bradanor.mobilemet.modules.home.interfaces.NavigationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic over the page type, so getItem returns the caller's NavTab subtype; the adapter is both
 * the sidebar's list adapter and the TabController's request handler.
 */
public class NavItemAdapter<T extends NavTab> extends BaseAdapter implements NavigationListener, TabController.TabRequestHandler {
    /**
     * Implemented by the screen that owns the adapter; onPageSelected calls showPage and then
     * hideMenu, in that order.
     */
    public interface NavItemAdapterDelegate {
        void hideMenu();

        void showAlertDataFailedDialog();

        void showPage(int position, NavTab tab);

        void showUploadFailedDialog();
    }

    /**
     * Public and may be null; each callback checks it first, so without a delegate a selection
     * still moves the highlight.
     */
    public NavItemAdapterDelegate delegate;

    private final Context context;
    private final List<T> tabs;
    /**
     * Index of the highlighted entry; it starts at the first page and changes only through
     * onPageSelected with an in-range index.
     */
    private int currentIndex = 0;

    public NavItemAdapter(Context context, List<T> tabs) {
        this.context = context;
        // Copies the list, so later changes to the caller's list do not alter the count the
        // ListView sees.
        this.tabs = new ArrayList<>(tabs);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public T getItem(int position) {
        return tabs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; this holds because the copied list is never modified
        // after construction.
        return position;
    }

    @Override
    public void onPageSelected(int position) {
        // Out-of-range positions, e.g. -1 or getCount(), are ignored and change nothing.
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        currentIndex = position;
        // Redraws the rows so the highlight moves before the page is shown.
        notifyDataSetChanged();
        if (delegate != null) {
            delegate.showPage(position, tabs.get(position));
            delegate.hideMenu();
        }
    }

    @Override
    public void showPopupMessage(int messageId) {
        if (delegate == null) {
            return;
        }
        // Only these two message ids become dialogs; any other id is dropped.
        if (messageId == R.string.uploadFailed) {
            delegate.showUploadFailedDialog();
        } else if (messageId == R.string.alertDataFailed) {
            delegate.showAlertDataFailedDialog();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are built in code rather than inflated, with the icon at child 0 and the label at
        // child 1; a recycled row keeps that layout, and the lookups below depend on that order.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            float density = context.getResources().getDisplayMetrics().density;
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Sizes are in dp scaled by density; e.g. at density 2.0 the 12dp padding becomes 24
            // px and the 32dp icon becomes 64 px.
            row.setPadding((int) (12 * density), (int) (10 * density), (int) (12 * density), (int) (10 * density));
            ImageView icon = new ImageView(context);
            row.addView(icon, new LinearLayout.LayoutParams((int) (32 * density), (int) (32 * density)));
            TextView label = new TextView(context);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            label.setPadding((int) (12 * density), 0, 0, 0);
            row.addView(label);
        }
        T tab = tabs.get(position);
        ImageView icon = (ImageView) row.getChildAt(0);
        TextView label = (TextView) row.getChildAt(1);
        String title = tab.getTitle();
        // Clears a recycled row's icon, so a tab that loads no icon does not show the previous
        // row's.
        icon.setImageDrawable(null);
        if (tab instanceof PageModel) {
            PageModel page = (PageModel) tab;
            // menu_title replaces getTitle() only when it is set and non-empty.
            if (page.menu_title != null && !page.menu_title.isEmpty()) {
                title = page.menu_title;
            }
            Util.Json.glide_bitmap_from_filepath(page.icon, context, icon);
        }
        label.setText(title);
        row.setActivated(position == currentIndex);
        // Set on every bind because a recycled row would otherwise keep its old highlight;
        // 0x33888888 is grey at about 20% alpha, and 0 is transparent.
        row.setBackgroundColor(position == currentIndex ? 0x33888888 : 0);
        return row;
    }
}
