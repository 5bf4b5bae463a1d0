/*
 * Presents weather alerts as a sectioned list for a ListView. The list has a header row, the
 * alerts from the last 24 hours, a second header, then the older alerts, with a placeholder row
 * standing in for either section when it is empty. The constructor splits and orders the data
 * once. After that, getCount, getItemViewType and getAlert all derive row positions from the two
 * list sizes, so any change to one must be matched in the others. getView binds each kind of row
 * through its own view holder and forwards button and checkbox actions to the registered listener,
 * while setListView installs the click handler that expands one alert row at a time, tracked in
 * selectedRow.
 */
package com.sybemex.forecastsdk.ui.baronalerts;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.FontColorManager;
import com.sybemex.forecastsdk.controllers.StringManager;
import com.sybemex.forecastsdk.models.BSWeatherAlert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("ALL")
class BSInboxAdapter extends BaseAdapter {
    /**
     * The four view-type codes run from 0 to 3, the range getViewTypeCount reports, so ListView
     * only recycles a row layout into another row of the same kind.
     */
    private static final int TYPE_SEPARATOR_TODAY = 0;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_SEPARATOR_RECENT = 2;
    private static final int TYPE_NO_ALERTS = 3;

    private LayoutInflater mInflater;
    /**
     * Both lists are replaced, never modified, by sortAlerts and stay newest first; their sizes
     * determine every row position in the adapter.
     */
    private List<BSWeatherAlert> todayAlerts = new ArrayList<BSWeatherAlert>();
    private List<BSWeatherAlert> recentAlerts = new ArrayList<BSWeatherAlert>();
    private BSAlertCellAdapterListener adapterListener;

    private boolean isLandscape = false;
    /**
     * Adapter position of the last clicked alert row, header and placeholder rows included; -1
     * means no row has been clicked yet. In landscape it also selects the highlighted row.
     */
    private int selectedRow = -1;
    /**
     * Kept so the click handler can reach the row views that are currently on screen.
     */
    private ListView listView;
    private final Context context;

    /**
     * With null data both lists stay empty and the list shows four rows: the two headers, each
     * followed by its no-alerts placeholder.
     */
    public BSInboxAdapter(Context context, List<BSWeatherAlert> data) {
        if (data != null) {
            sortAlerts(data);
        }
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    private void sortAlerts(List<BSWeatherAlert> data) {
        // Sorts the caller's list in place, newest issue date first; the split below keeps that
        // order, so both sections also read newest first.
        Collections.sort(data, (a, b) -> b.getIssueDate().compareTo(a.getIssueDate()));
        ArrayList<BSWeatherAlert> today = new ArrayList<BSWeatherAlert>();
        ArrayList<BSWeatherAlert> recent = new ArrayList<BSWeatherAlert>();
        // Each alert lands in exactly one section: today if it is not older than 24 hours, recent
        // otherwise.
        for (BSWeatherAlert alert : data) {
            if (!alert.isOlderThan24Hours()) {
                today.add(alert);
            } else {
                recent.add(alert);
            }
        }
        todayAlerts = today;
        recentAlerts = recent;
    }

    /**
     * Maps an adapter position back to an alert and returns null for headers and placeholders.
     * Example with 2 today and 3 recent alerts: the rows are 0 header, 1-2 today, 3 header, 4-6
     * recent, so position 2 gives todayAlerts index 1.
     */
    public BSWeatherAlert getAlert(int position) {
        int type = getItemViewType(position);
        if (type != TYPE_NORMAL) {
            return null;
        }
        if (position < todayAlerts.size() + 1) {
            return todayAlerts.get(position - 1);
        }
        else {
            // An empty today section still occupies one placeholder row, so the offset counts it
            // as at least 1. With 2 today alerts, position 5 gives index 5 - 2 - 2 = 1; with none,
            // position 3 gives 3 - 1 - 2 = 0.
            return recentAlerts.get(position - (todayAlerts.size() != 0 ? todayAlerts.size() : 1) - 2);
        }
    }

    @Override
    public int getCount() {
        // Two header rows plus each section's size, counting an empty section as one placeholder
        // row; for 0 today and 4 recent alerts this is 2 + 1 + 4 = 7.
        return 2 + (todayAlerts.size() == 0 ? 1 : todayAlerts.size()) + (recentAlerts.size() != 0 ? recentAlerts.size() : 1);
    }

    @Override
    public Object getItem(int position) {
        // Row data is read through getAlert, which is what getView uses.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, then the recent header at one past the today section, then
        // the two placeholder cases; anything left is an alert row. With no alerts at all: 0
        // header, 1 placeholder, 2 header, 3 placeholder.
        if(position == 0) return TYPE_SEPARATOR_TODAY;
        else if (position == (todayAlerts.size() == 0 ? 1 : todayAlerts.size()) + 1) {
            return TYPE_SEPARATOR_RECENT;
        }
        else if (position == 1 && todayAlerts.size() == 0) {
            return TYPE_NO_ALERTS;
        }
        else if (recentAlerts.size() == 0 && position == (todayAlerts.size() == 0 ? 1 : todayAlerts.size()) + 2) {
            return TYPE_NO_ALERTS;
        }
        else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct codes getItemViewType can return.
        return 4;
    }

    public ListView getListView() {
        return listView;
    }

    public int getSelectedRow() {
        return selectedRow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_NORMAL) {
            ViewHolder holder;

            // A fresh view is inflated and styled once, with its child views cached in a
            // ViewHolder tag; a recycled view reuses that holder and styling.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cell_alert_inbox, parent, false);
                holder = new ViewHolder();
                holder.btiLayout = (RelativeLayout) convertView.findViewById(R.id.bti_layout);
                holder.locationTextView = (TextView) convertView.findViewById(R.id.alert_location_text_view);
                holder.locationTextView.setTextColor(FontColorManager.getInstance().alertLocationTextViewColor);
                holder.locationTextView.setTypeface(FontColorManager.getInstance().alertLocationTextViewFont);
                holder.alertTitleTextView = (TextView) convertView.findViewById(R.id.alert_type_text_view);
                holder.alertTitleTextView.setTextColor(Color.parseColor(BaronForecast.getInstance().getColorScheme()));
                holder.alertTitleTextView.setTypeface(FontColorManager.getInstance().alertTypeCellTextViewFont);
                holder.btiTextView = (TextView) convertView.findViewById(R.id.bti_text_view);
                holder.btiTextView.setTextColor(FontColorManager.getInstance().btiTextViewColor);
                holder.btiTextView.setTypeface(FontColorManager.getInstance().btiTextViewFont);
                holder.issueDateTextView = (TextView) convertView.findViewById(R.id.issue_date_text_view);
                holder.issueDateTextView.setTextColor(FontColorManager.getInstance().alertTimeTextViewColor);
                holder.issueDateTextView.setTypeface(FontColorManager.getInstance().alertTimeTextViewFont);
                holder.issueTextView = (TextView) convertView.findViewById(R.id.alert_issued_text_view);
                holder.issueTextView.setTextColor(FontColorManager.getInstance().alertLocationTextViewColor);
                holder.issueTextView.setTypeface(FontColorManager.getInstance().alertLocationTextViewFont);
                holder.descTextView = (TextView) convertView.findViewById(R.id.alert_desc_text_view);
                holder.descTextView.setTextColor(FontColorManager.getInstance().alertLocationTextViewColor);
                holder.descTextView.setTypeface(FontColorManager.getInstance().alertLocationTextViewFont);
                holder.sharebuttonTextView = (TextView) convertView.findViewById(R.id.share_button_textview);
                holder.sharebuttonTextView.setTextColor(FontColorManager.getInstance().buttonTextViewColor);
                holder.sharebuttonTextView.setTypeface(FontColorManager.getInstance().buttonTextViewFont);
                holder.mapbuttonTextView = (TextView) convertView.findViewById(R.id.map_button_textview);
                holder.mapbuttonTextView.setTextColor(FontColorManager.getInstance().buttonTextViewColor);
                holder.mapbuttonTextView.setTypeface(FontColorManager.getInstance().buttonTextViewFont);
                holder.deletebuttonTextView = (TextView) convertView.findViewById(R.id.delete_button_textview);
                holder.deletebuttonTextView.setTextColor(FontColorManager.getInstance().buttonTextViewColor);
                holder.deletebuttonTextView.setTypeface(FontColorManager.getInstance().buttonTextViewFont);
                holder.frontBackground = (LinearLayout) convertView.findViewById(R.id.top);
                holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow_image_view);
                holder.buttonLayout = (LinearLayout) convertView.findViewById(R.id.frontButtons);
                holder.sharebuttonLayout = (LinearLayout) convertView.findViewById(R.id.shareButtonLayout);
                holder.mapbuttonLayout = (LinearLayout) convertView.findViewById(R.id.mapButtonLayout);
                holder.deletebuttonLayout = (LinearLayout) convertView.findViewById(R.id.deleteButtonLayout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every bind starts collapsed, because the click handler expands rows by changing
            // visibility on the view itself and a recycled view could still carry that state.
            holder.buttonLayout.setVisibility(View.GONE);
            holder.issueTextView.setVisibility(View.GONE);
            holder.descTextView.setVisibility(View.GONE);
            holder.arrowImage.setImageResource(R.drawable.arrow_custom_up);

            final BSWeatherAlert alert = getAlert(position);
            // A final copy of the position for the lambdas below; the button listeners are
            // replaced on every bind, so a recycled view reports this row's alert and position,
            // and with no listener registered a tap does nothing.
            final int listPos = position;
            final String title = alert.getTitle();
            // matches requires the whole code to match, so only the listed codes or an empty code
            // get the plain message placed before the HTML-rendered text.
            if (alert.getCode().matches("ra|dsa|gr|mxd|sn|ssa|")) {
                holder.issueTextView.setText(String.format(Locale.US, "%s\n\n%s", alert.getMessage(), android.text.Html.fromHtml(alert.getMessageText(true))));
            }
            else {
                holder.issueTextView.setText(Html.fromHtml(alert.getMessageText(true)));
            }
            holder.descTextView.setText(alert.getNoticeText());
            // A missing title falls back to the generic alert string resource.
            if (title != null) {
                holder.alertTitleTextView.setText(title);
            } else {
                holder.alertTitleTextView.setText(R.string.alert);
            }
            holder.btiTextView.setText(String.format(Locale.US, "BTI %s", alert.getBti()));
            holder.locationTextView.setText(alert.getLocationsListString());

            // In portrait, read alerts get a grey background and the read title colour; unread
            // alerts, and every row in landscape, stay white with the unread colour.
            holder.frontBackground.setBackgroundColor(Color.parseColor((alert.isRead() && !isLandscape) ? "#F4F4F4" : "#FFFFFF"));
            holder.alertTitleTextView.setTextColor((alert.isRead() && !isLandscape) ?
                    FontColorManager.getInstance().alertTypeCellTextViewReadColor : FontColorManager.getInstance().alertTypeCellTextViewUnreadColor);
            // In landscape the selected row overrides those colours with a highlight.
            if (isLandscape && position == selectedRow) {
                holder.frontBackground.setBackgroundColor(Color.parseColor("#E7F9FF"));
                holder.alertTitleTextView.setTextColor(Color.parseColor("#34B5E5"));
            }

            // The BTI value and its container are shown only for values above zero.
            if (alert.getBti() > 0) {
                holder.btiTextView.setVisibility(View.VISIBLE);
                holder.btiLayout.setVisibility(View.VISIBLE);
            } else {
                holder.btiTextView.setVisibility(View.GONE);
                holder.btiLayout.setVisibility(View.GONE);
            }

            // custom button listeners
            holder.sharebuttonLayout.setOnClickListener(view -> {
                if (null != adapterListener) {
                    adapterListener.selectedShare(alert, listPos);
                }
            });
            holder.mapbuttonLayout.setOnClickListener(view -> {
                if (null != adapterListener) {
                    adapterListener.selectedMap(alert, listPos);
                }
            });
            holder.deletebuttonLayout.setOnClickListener(view -> {
                if (null != adapterListener) {
                    adapterListener.selectedDelete(alert, listPos);
                }
            });
            // The map button appears only while a map handler is set on BaronForecast.
            if (null != BaronForecast.mapButtonHander) {
                holder.mapbuttonLayout.setVisibility(View.VISIBLE);
            }
            else {
                holder.mapbuttonLayout.setVisibility(View.GONE);
            }


            holder.issueDateTextView.setText(alert.getFormattedTimeAgoString());

            return convertView;
        }
        else if(type == TYPE_SEPARATOR_TODAY) { // Today separator
            // Header views are styled once on inflation; a recycled header is returned unchanged.
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                convertView = vi.inflate(R.layout.cell_alert_inbox_header_today, parent, false);
                HeaderViewHolder holder = new HeaderViewHolder();
                holder.headerTextView = (TextView) convertView.findViewById(R.id.header_title);
                holder.headerTextView.setTextColor(FontColorManager.getInstance().headerTitleTextViewColor);
                holder.headerTextView.setBackgroundColor(Color.parseColor(BaronForecast.getInstance().getAlertInboxHeaderColorScheme()));
                holder.headerTextView.setTypeface(FontColorManager.getInstance().headerTitleTextViewFont);
                convertView.setTag(holder);
            }

            return convertView;
        }
        else if(type == TYPE_SEPARATOR_RECENT) { // Recent separator
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                // Inflating through an AppCompat light theme wrapper makes the views in this
                // header, the checkbox included, resolve their style attributes from that theme
                // whatever the hosting context.
                ContextThemeWrapper theme = new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light);
                LayoutInflater viTheme = vi.cloneInContext(theme);
                convertView = viTheme.inflate(R.layout.cell_alert_inbox_header_recent, parent, false);
                RecentHeaderViewHolder holder = new RecentHeaderViewHolder();
                holder.recentHeaderTextView = (TextView) convertView.findViewById(R.id.header_title);
                holder.recentHeaderTextView.setTextColor(FontColorManager.getInstance().recentHeaderTitleTextViewColor);
                holder.recentHeaderTextView.setBackgroundColor(Color.parseColor(BaronForecast.getInstance().getAlertInboxHeaderColorScheme()));
                holder.recentHeaderTextView.setTypeface(FontColorManager.getInstance().recentHeaderTitleTextViewFont);
                holder.deleteSevenDays = (CheckBox) convertView.findViewById(R.id.delete_alerts_checkbox);
                holder.deleteExpiredAlertsTextView = (TextView) convertView.findViewById(R.id.delete_expired_alerts_text);
                holder.deleteExpiredAlertsTextView.setTextColor(FontColorManager.getInstance().deleteExpiredAlertsTextViewColor);
                holder.deleteExpiredAlertsTextView.setTypeface(FontColorManager.getInstance().deleteExpiredAlertsTextViewFont);
                convertView.setTag(holder);
            }
            RecentHeaderViewHolder holder = (RecentHeaderViewHolder) convertView.getTag();
            // The checkbox mirrors the stored deleteAfter7Days flag on every bind and defaults to
            // unchecked; the adapter never writes that preference itself but only reports toggles
            // to the listener.
            SharedPreferences sharedPref = context.getSharedPreferences("com.sybemex.bsalerts.bsalerts", 0);
            boolean deleteAfter7Days = sharedPref.getBoolean("deleteAfter7Days", false);
            holder.deleteSevenDays.setChecked(deleteAfter7Days);
            holder.deleteSevenDays.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (adapterListener != null) {
                    adapterListener.changedDeleteSevenDays(isChecked);
                }
            });

            return convertView;
        }
        else { // No alerts message
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                convertView = vi.inflate(R.layout.cell_alert_no_alerts, parent, false);
                NoAlertsViewHolder holder = new NoAlertsViewHolder();
                holder.noAlertsTextView = (TextView) convertView.findViewById(R.id.no_alerts_text_view);
                holder.noAlertsTextView.setTextColor(FontColorManager.getInstance().noAlertsTextViewColor);
                holder.noAlertsTextView.setTypeface(FontColorManager.getInstance().noAlertsTextViewFont);
                convertView.setTag(holder);
            }
            NoAlertsViewHolder holder = (NoAlertsViewHolder) convertView.getTag();
            // Position 1 can only be the today placeholder, because the recent placeholder sits at
            // position 3 or later.
            String message = position == 1 ? StringManager.getInstance().youHaveNoAlertsTodayMessage : StringManager.getInstance().youHaveNoAlertsRecentMessage;
            holder.noAlertsTextView.setText(message);

            return convertView;
        }
    }

    /**
     * Caches an alert row's child views so rebinding avoids repeated findViewById lookups.
     */
    private static class ViewHolder {
        TextView locationTextView;
        TextView alertTitleTextView;
        TextView issueDateTextView;
        TextView issueTextView;
        TextView descTextView;
        TextView btiTextView;
        RelativeLayout btiLayout;

        LinearLayout frontBackground;
        LinearLayout buttonLayout;
        ImageView arrowImage;

        LinearLayout sharebuttonLayout;
        LinearLayout mapbuttonLayout;
        LinearLayout deletebuttonLayout;
        TextView sharebuttonTextView;
        TextView mapbuttonTextView;
        TextView deletebuttonTextView;


    }

    private static class HeaderViewHolder {
        TextView headerTextView;
    }

    /**
     * Holds the recent header's views, including the checkbox bound to the deleteAfter7Days
     * preference.
     */
    private static class RecentHeaderViewHolder {
        TextView recentHeaderTextView;
        CheckBox deleteSevenDays;
        TextView deleteExpiredAlertsTextView;
    }

    private static class NoAlertsViewHolder {
        TextView noAlertsTextView;
    }

    public void setAdapterListener(BSAlertCellAdapterListener listener) {
        adapterListener = listener;
    }

    public void setLandscape(boolean landscape) {
        // Only rows bound after this call pick up the new colouring, because nothing here asks the
        // list to redraw.
        isLandscape = landscape;
    }

    public void setSelectedRow(int selectedRow) {
        this.selectedRow = selectedRow;
    }

    /**
     * Must be called for alert rows to expand on click; it replaces any item click listener
     * already on the list.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
        this.listView.setOnItemClickListener((adapterView, view, i, l) -> {
            int type = getItemViewType(i);
            // Only alert rows react; headers and placeholders ignore clicks.
            if (type == TYPE_NORMAL) {
                LinearLayout buttonsLayout = (LinearLayout) view.findViewById(R.id.frontButtons);
                ImageView arrowImageView = (ImageView) view.findViewById(R.id.arrow_image_view);
                TextView alertIssued = (TextView) view.findViewById(R.id.alert_issued_text_view);
                TextView alertDesc = (TextView) view.findViewById(R.id.alert_desc_text_view);

                if (buttonsLayout == null || arrowImageView == null) return;
                // Toggles the clicked row directly on its views without notifying the adapter, so
                // the expanded state lasts only until the view is rebound, which collapses it
                // again.
                boolean isButtonsLayoutVisible = buttonsLayout.getVisibility() == View.VISIBLE;

                if (isButtonsLayoutVisible) {
                    buttonsLayout.setVisibility(View.GONE);
                    alertIssued.setVisibility(View.GONE);
                    alertDesc.setVisibility(View.GONE);
                    arrowImageView.setImageResource(R.drawable.arrow_custom_up);
                } else {
                    buttonsLayout.setVisibility(View.VISIBLE);
                    alertIssued.setVisibility(View.VISIBLE);
                    alertDesc.setVisibility(View.VISIBLE);
                    arrowImageView.setImageResource(R.drawable.arrow_custom_down);
                }

                // Clicking a different row collapses the previous one while it is still on screen;
                // if it has scrolled away, getChildAt returns null, and getView collapses it when
                // it is next bound.
                if (selectedRow >= 0 && selectedRow != i) {
                    // child index is relative to the first visible row
                    View previousView = listView.getChildAt(selectedRow - listView.getFirstVisiblePosition());

                    if (previousView != null) {
                        LinearLayout prevButtonsLayout = (LinearLayout) previousView.findViewById(R.id.frontButtons);
                        ImageView prevArrowImageView = (ImageView) previousView.findViewById(R.id.arrow_image_view);
                        TextView prevAlertIssued = (TextView) previousView.findViewById(R.id.alert_issued_text_view);
                        TextView prevAlertDesc = (TextView) previousView.findViewById(R.id.alert_desc_text_view);
                        if (prevButtonsLayout != null) {
                            prevButtonsLayout.setVisibility(View.GONE);
                            prevAlertIssued.setVisibility(View.GONE);
                            prevAlertDesc.setVisibility(View.GONE);
                        }
                        if (prevArrowImageView != null) {
                            prevArrowImageView.setImageResource(R.drawable.arrow_custom_up);
                        }
                    }
                }

                // Set even when the click collapsed the row, so selectedRow records the last
                // clicked alert rather than whether any row is open.
                selectedRow = i;
            }
        });
    }


}
