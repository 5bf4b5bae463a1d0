/*
 * Shows a daily forecast twice, as a stack of compact card rows and as a RecyclerView of detailed
 * rows, and keeps the two aligned by index. updateData rebuilds both on the main thread: the
 * adapter gets the list, and one card per shown day is inflated into lv_forecast2. Tapping a card
 * scrolls the list to that day, and scrolling the list moves the highlight to the first visible
 * day. The highlighted card is marked by a raised elevation, and its index is saved in the
 * BaronForecast singleton, which also holds the flag that chooses which card is highlighted first.
 * After each highlight change from a tap or scroll, the delegate, if set, receives
 * tapForTabLayout(3).
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.bradanor.mobilemet.utils.images.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class ForecastView extends BaseDataView {

    private final View        blankView, line2;
    private final LinearLayout forecastRowsView;
    private final TextView    dailyView;
    private final RecyclerView expandableView;
    @NonNull
    private final SimpleDateFormat dayFmt;
    /**
     * Last first-visible adapter position seen by the scroll listener; it starts at 0, so
     * scrolling that keeps row 0 first changes nothing.
     */
    private       int              firstElementPosition;
    /**
     * Index of the card whose elevation is raised; only one card is raised at a time.
     */
    private       int currentHighlightedPosition;
    /**
     * Copy of the singleton flag, read again for each card built in updateData.
     */
    private       boolean userTappedForecastFromOverview;

    public ForecastView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater mInflater = LayoutInflater.from(context);
        View           v         = mInflater.inflate(R.layout.view_forecast, this, true);

        blankView = findViewById(R.id.blankView);
        dailyView = findViewById(R.id.dailyView);
        line2 = findViewById(R.id.line2);
        // Assigns a field declared below the constructor; field order does not matter in Java.
        forecastRecyclerView = findViewById(R.id.forecastRecyclerView);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        forecastRecyclerView.setLayoutManager(layoutManager);

        // expandableView and forecastRecyclerView refer to the same RecyclerView.
        expandableView = forecastRecyclerView;
        // Starts with an empty list; timeZone has not been assigned at this point, so the real
        // zone arrives through setData in updateData.
        mAdapter = new ForecastRecyclerViewAdapter(new ArrayList<DailyForecast>(), timeZone);

        forecastRecyclerView.setAdapter(mAdapter);

        forecastRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses the captured LinearLayoutManager, which offers
                // findFirstVisibleItemPosition.
                int firstPositionIndex = (layoutManager).findFirstVisibleItemPosition();
                // Acts only when the first visible row changes, not on every scroll pixel.
                if (ForecastView.this.firstElementPosition != firstPositionIndex) {
                    ForecastView.this.firstElementPosition = firstPositionIndex;
                    updateCardShadowsForScroll(ForecastView.this.firstElementPosition);
                }
            }
        });

        forecastRowsView = (LinearLayout) v.findViewById(R.id.lv_forecast2);
        dayFmt = new SimpleDateFormat("EE", Locale.US);
    }

    private TimeZone             timeZone;
    private ForecastRecyclerViewAdapter mAdapter;
    private RecyclerView forecastRecyclerView;

    /**
     * index must name an existing card row. The elevation 0.5f * 10 is 5, and the index is also
     * stored in the singleton so a later rebuild can highlight the same card.
     */
    public void addShadowToCardViewAtIndex (int index) {
        View view = forecastRowsView.getChildAt(index);
        CardView cardView = (CardView) view.findViewById(R.id.cardView);
        cardView = view.findViewById(R.id.cardView);
        cardView.setCardElevation(0.5f * 10);;
        currentHighlightedPosition = index;
        BaronForecast.getInstance().setCurrentHighlightedForecastPosition(currentHighlightedPosition);
    }

    /**
     * Shows the detailed list and the blank spacer, and hides the daily header and its divider
     * line.
     */
    public void expand() {
        expandableView.setVisibility(VISIBLE);
        dailyView.setVisibility(GONE);
        line2.setVisibility(GONE);
        blankView.setVisibility(VISIBLE);
    }

    /**
     * Builds one unattached compact card for a day; the weekday title uses dayFmt, e.g. "Mon", in
     * the device default zone.
     */
    public View getMainView(DailyForecast forecast, TimeZone timeZone) {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View view = mInflater.inflate(R.layout.rowview_mainforecast, this, false);

        CardView cardView = (CardView) view.findViewById(R.id.cardView);
        // Cards start flat; updateData or a tap raises the highlighted one.
        cardView.setCardElevation(0f);

        TextView titleView, maxView, minView, popView, popNightView;
        ImageView iconView, iconNightView;

        titleView = view.findViewById(R.id.tv_ForecastTitle);
        maxView = view.findViewById(R.id.tv_forecastHigh);
        popView = view.findViewById(R.id.tv_forecastPrecipDay);
        iconView = view.findViewById(R.id.iv_forecastIconDay);
        minView = view.findViewById(R.id.tv_forecastLow);
        popNightView = view.findViewById(R.id.tv_forecastPrecipNight);
        iconNightView = view.findViewById(R.id.iv_forecastIconNight);

        boolean night;
        Units fsdkTempUnit = BaronForecast.getInstance().getTemperatureUnits();

        DailyForecast.Forecast f = forecast.daytimeForecast;
        // Without day data only the day icon is hidden; the other day fields keep their layout
        // defaults.
        if (f == null || f.weatherCodeValue == null) {
            iconView.setVisibility(GONE);
        } else {
            if(f.validBegin != null)
                titleView.setText(dayFmt.format(f.validBegin));
            double dHi = forecast.daytimeForecast.temperature.getValue(fsdkTempUnit, fsdkTempUnit);
            maxView.setText(String.format(Locale.US, "%dº", Math.round(dHi)));

            DataValue pop = f.precipitationProbability;
            if (pop != null) {

                long lpop = Math.round(pop.getSourceValue());
                popView.setText(String.format(Locale.US, "%d%%", lpop));
            } else {
                popView.setText(" %");
            }
            night = false;
            int iconResource = ImageUtil.getSybeMexIcon(f.weatherCodeValue, night);
            iconView.setImageResource(iconResource);
        }

        f = forecast.nighttimeForecast;
        if (f == null || f.weatherCodeValue == null) {
            iconNightView.setImageResource(R.drawable.na);
            // "---" marks missing night data in both the precipitation and the low temperature.
            popNightView.setText("---");
            minView.setText("---");
        } else {
            // Same rounding as the detailed rows, e.g. 48.4 shows as "48º".
            double dLo = forecast.nighttimeForecast.temperature.getValue(fsdkTempUnit, fsdkTempUnit);
            minView.setText(String.format(Locale.US, "%dº", Math.round(dLo)));
            if (f.precipitationProbability != null) {
                long lpop = Math.round(forecast.nighttimeForecast.precipitationProbability.getSourceValue());
                popNightView.setText(String.format(Locale.US, "%d%%", lpop));
            } else {
                popNightView.setText(" %");
            }

            night = true;
            int iconResource = ImageUtil.getSybeMexIcon(f.weatherCodeValue, night);

            iconNightView.setImageResource(iconResource);
        }

        return view;
    }

    /**
     * Flattens the card at index back to zero elevation; index must name an existing card row.
     */
    public void removeShadowFromCardViewAtIndex (int index) {
        {
            View view = forecastRowsView.getChildAt(index);
            CardView cardView = (CardView) view.findViewById(R.id.cardView);
            cardView = view.findViewById(R.id.cardView);

            cardView.setCardElevation(0f * 10);;
        }
    }

    public void updateCardShadowsForScroll(final int firstVisibleItemIndex) {
        // The list can report a position that has no card, such as one past the last row; those
        // are ignored so getChildAt is never asked for a missing card.
        if (firstVisibleItemIndex >= forecastRowsView.getChildCount()) {
            return;
        }
        // Flattens the old card before raising the new one, so at most one card stays raised.
        removeShadowFromCardViewAtIndex(currentHighlightedPosition);
        addShadowToCardViewAtIndex(firstVisibleItemIndex);
        if(delegate != null)
            delegate.tapForTabLayout(3);
    }

    TabLayoutAction delegate;
    /**
     * Rebuilds the cards and the detailed list from forecast, using tz for the adapter's labels.
     */
    public void updateData(List<DailyForecast> forecast, final TimeZone tz) {
        // Runs the rebuild on the main thread so callers may pass data from any thread.
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        final List<DailyForecast> finalForecast = forecast;
        mainThreadHandler.post(() -> {

            // Copies the list so changes the caller makes later do not reach the adapter.
            List<DailyForecast> newforecast = new ArrayList<>(finalForecast);

            // An empty list keeps the cards and rows already shown.
            if (newforecast.isEmpty()) {
                return;
            }

            mAdapter.setData(newforecast, tz);
            mAdapter.notifyDataSetChanged();

            forecastRowsView.removeAllViews();
            // With more than seven days available, the last one is left out
            int size = newforecast.size();
            // Uses the same cap as the adapter's getItemCount, e.g. 8 days give 7 cards, so card i
            // matches list position i.
            if (newforecast.size() > 7) {
                size = newforecast.size() - 1;
            }

            for (int i = 0; i < size; i++) {
                // Copies i into a final local for use inside the click lambda.
                final int count = i;
                final View view = getMainView(newforecast.get(i), tz);
                forecastRowsView.addView(view);

                view.setClickable(true);
                view.setFocusable(true);

                view.setOnClickListener(v -> {
                    if (forecastRecyclerView == null && forecastRowsView == null) {
                        return;
                    }
                    (forecastRecyclerView.getLayoutManager()).scrollToPosition(count);

                    // Clears every card before raising the tapped one, whatever was highlighted
                    // before.
                    for (int i1 = 0; i1 < forecastRowsView.getChildCount(); i1++) {
                        removeShadowFromCardViewAtIndex(i1);
                    }
                    addShadowToCardViewAtIndex(count);
                    if(delegate != null)
                        delegate.tapForTabLayout(3);
                });
                View rowView = view.findViewById(R.id.viewRow);

                // Alternates row colours: odd indexes white_fc, even indexes gray_f2.
                if ((i % 2) != 0)
                    rowView.setBackgroundColor(getResources().getColor(R.color.white_fc));
                else
                    rowView.setBackgroundColor(getResources().getColor(R.color.gray_f2));

                CardView cardView = view.findViewById(R.id.cardView);

                // The flag is reset once its card is found, so later iterations read false.
                userTappedForecastFromOverview =  BaronForecast.getInstance().getUserTappedForecastFromOverview();

                // By default the first card, index 0, is highlighted.
                if(!userTappedForecastFromOverview && i == 0) {
                    cardView.setCardElevation(0.5f * 10);
                    currentHighlightedPosition = i;

                } else if (userTappedForecastFromOverview && i == BaronForecast.getInstance()
                        .getCurrentHighlightedForecastPosition()) {
                    cardView.setCardElevation(0.5f * 10);
                    currentHighlightedPosition = i;
                    final LinearLayoutManager layoutManager = (LinearLayoutManager) (forecastRecyclerView.getLayoutManager());
                    layoutManager.scrollToPosition(count);
                    BaronForecast.getInstance().setUserTappedForecastFromOverview(false);
                }
            }
        });
    }
}
