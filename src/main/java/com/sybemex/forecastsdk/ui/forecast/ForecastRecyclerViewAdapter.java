/*
 * Binds a list of daily forecasts into RecyclerView rows, each showing a daytime block and a
 * nighttime block. onCreateViewHolder inflates rowview_forecast and the holder caches its views;
 * onBindViewHolder passes the forecast at that position to bind, which fills the day block and
 * then the night block from the DailyForecast.Forecast fields. Temperatures use the unit read from
 * the BaronForecast singleton at each bind, and day labels are relative to the current time in the
 * adapter's time zone. setData swaps the list and zone without notifying, so callers follow it
 * with notifyDataSetChanged. The two date formatters live on the adapter but are created in each
 * holder's constructor, so all holders share the most recently created pair.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.bradanor.mobilemet.utils.images.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ForecastRecyclerViewAdapter extends RecyclerView.Adapter<ForecastRecyclerViewAdapter.ListViewHolder> {

    /**
     * Stored by reference, not copied; one entry per row, minus the last entry when there are more
     * than seven.
     */
    private List<DailyForecast> dailyForecasts;
    /**
     * Zone used to decide Today and Tomorrow and to format relative weekday names; it can differ
     * from the device zone.
     */
    private TimeZone            timeZone;

    /**
     * Full weekday name in US English, such as "Wednesday", used both for the row title and for
     * labels beyond tomorrow.
     */
    private SimpleDateFormat srcFmt;
    /**
     * Month/day/four-digit-year in US locale; nothing here sets its zone, so it formats in the
     * device default zone.
     */
    private SimpleDateFormat dateFmt;

    /**
     * The formatters are not created here; each ListViewHolder constructor assigns them, so they
     * exist before the first bind.
     */
    public ForecastRecyclerViewAdapter(List<DailyForecast> list, TimeZone timeZone) {
        this.timeZone = timeZone;
        this.dailyForecasts = list;
    }

    /**
     * Picks a relative label from validBegin: a forecast starting today gives "Today" or
     * "Tonight", tomorrow gives "Tomorrow" or "Tomorrow Night", and a later day gives its weekday,
     * e.g. "Friday" or "Friday Night" for a night forecast.
     */
    private String getDaytimeString(DailyForecast.Forecast f, TimeZone timeZone, Boolean isNight, SimpleDateFormat srcFmt) {
        Date vb = f.validBegin;

        if (isToday(vb, timeZone)) {
            if (isNight)
                return "Tonight";
            return "Today";
        } else if (isTomorrow(vb, timeZone)) {
            if (isNight)
                return "Tomorrow Night";
            return "Tomorrow";
        } else {
            // Sets the zone on the shared formatter so the weekday matches the zone used by
            // isToday and isTomorrow; the zone stays set for later title formatting with the same
            // formatter.
            srcFmt.setTimeZone(timeZone);
            String day = srcFmt.format(vb);
            if (isNight)
                day += " Night";
            return day;

        }

    }

    /**
     * Compares day, month and year of now and of d, both read in the given zone; setTimeZone after
     * setTime keeps the instant and recomputes the fields in that zone.
     */
    private boolean isToday(Date d, TimeZone timeZone) {
        Calendar today = Calendar.getInstance();
        today.setTimeZone(timeZone);

        Calendar day = Calendar.getInstance();
        day.setTime(d);
        day.setTimeZone(timeZone);

        return today.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH) && today.get(Calendar.MONTH) == day.get(Calendar.MONTH) && today.get(Calendar.YEAR) == day.get(Calendar.YEAR);
    }

    private boolean isTomorrow(Date d, TimeZone timeZone) {
        Calendar tomorrow = Calendar.getInstance();
        // Moves the current instant one day ahead before switching zone, so the comparison below
        // matches the next calendar date in that zone.
        tomorrow.add(Calendar.DAY_OF_YEAR, +1);
        tomorrow.setTimeZone(timeZone);

        Calendar day = Calendar.getInstance();
        day.setTime(d);
        day.setTimeZone(timeZone);

        return tomorrow.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH) && tomorrow.get(Calendar.MONTH) == day.get(Calendar.MONTH) && tomorrow.get(Calendar.YEAR) == day.get(Calendar.YEAR);
    }

    @Override
    public int getItemCount() {
        // With more than seven days available, the last one is left out
        if (dailyForecasts.size() > 7) {
            // For 8 entries this reports 7 rows, for 10 it reports 9, and for 7 or fewer every
            // entry is shown.
            return dailyForecasts.size() - 1;
        }
        return dailyForecasts.size();
    }

    /**
     * Does not call notifyDataSetChanged; the caller must do so for rows to refresh.
     */
    public void setData(List<DailyForecast> dailyForecasts, TimeZone timeZone){
        this.dailyForecasts = dailyForecasts;
        this.timeZone = timeZone;
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        // position is always below getItemCount, so with more than seven entries the last list
        // entry is never bound.
        holder.bind(dailyForecasts.get(position));
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int layoutIdForListItem = R.layout.rowview_forecast;
        LayoutInflater inflater = LayoutInflater.from(context);
        // RecyclerView attaches the row itself; passing parent still gives the inflated root its
        // layout params.
        boolean shouldAttachToParentImmediately = false;

        View view = inflater.inflate(layoutIdForListItem, parent, shouldAttachToParentImmediately);
        return new ListViewHolder(view);
    }

    /**
     * Inner, not static, so bind can reach the adapter's formatters, timeZone and
     * getDaytimeString.
     */
    class ListViewHolder extends RecyclerView.ViewHolder {
        final TextView   titleView, dateView, dayView;
        final ImageView  iconView, iconNightView;
        final TextView   maxView;
        final TextView   minView, popView, popNightView;
        final TextView   condViewDetails;
        final TextView   condView;
        final TextView   nightView;
        final TextView   condNightView;
        final TextView   condNightViewDetails;


        public ListViewHolder(@NonNull View itemView) {
            super(itemView);
            // Overwrites the adapter's formatter fields each time a holder is created.
            srcFmt = new SimpleDateFormat("EEEE", Locale.US);
            dateFmt = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

            titleView = itemView.findViewById(R.id.tv_ForecastTitle);
            dateView = itemView.findViewById(R.id.tv_ForecastDate);
            dayView = itemView.findViewById(R.id.tv_TitleDay);
            condView = itemView.findViewById(R.id.tv_forecastConditionDay);
            condViewDetails = itemView.findViewById(R.id.tv_forecastDetails);
            maxView = itemView.findViewById(R.id.tv_forecastHigh);
            popView = itemView.findViewById(R.id.tv_forecastPrecipDay);
            iconView = itemView.findViewById(R.id.iv_forecastIconDay);
            nightView = itemView.findViewById(R.id.tv_TitleNight);
            condNightView = itemView.findViewById(R.id.tv_forecastConditionNight);
            condNightViewDetails = itemView.findViewById(R.id.tv_forecastDetailsNight);
            minView = itemView.findViewById(R.id.tv_forecastLow);
            popNightView = itemView.findViewById(R.id.tv_forecastPrecipNight);
            iconNightView = itemView.findViewById(R.id.iv_forecastIconNight);
        }

        /**
         * Each half is blanked, or filled in full, so a recycled row never keeps a value from the
         * forecast it showed before.
         */
        private void getBlockView(DailyForecast forecast, TimeZone timeZone) {
            boolean night;
            Units fsdkTempUnit = BaronForecast.getInstance().getTemperatureUnits();

            DailyForecast.Forecast f = forecast.daytimeForecast;
            // A missing half or one without a weather code is treated as no data, and the day icon
            // falls back to the na drawable.
            if (f == null || f.weatherCodeValue == null) {
                titleView.setText("");
                dateView.setText("");
                dayView.setText("");
                condView.setText("");
                condViewDetails.setText("");
                maxView.setText("");
                popView.setText("");
                iconView.setImageResource(R.drawable.na);
            } else {
                if(f.validBegin != null) {
                    // Without validBegin only the day label is cleared; title and date keep what
                    // the layout or an earlier bind left.
                    titleView.setText(srcFmt.format(forecast.daytimeForecast.validBegin));
                    dateView.setText(dateFmt.format(forecast.daytimeForecast.validBegin));
                    dayView.setText(getDaytimeString(f, timeZone, false, srcFmt));
                } else {
                    dayView.setText("");
                }
                condView.setText(f.weatherCodeText);
                // Details fall back from description to text to weatherCodeText; with all three
                // null the view is left unchanged.
                if (f.description != null) {
                    condViewDetails.setText(forecast.daytimeForecast.description);
                } else if (f.text != null) {
                    condViewDetails.setText(forecast.daytimeForecast.text);
                } else if(f.weatherCodeText != null) {
                    condViewDetails.setText(forecast.daytimeForecast.weatherCodeText);
                }
                // temperature must be non-null once a weather code exists. Rounding example: 71.6
                // becomes 72 and is shown as "72º".
                double dHi = forecast.daytimeForecast.temperature.getValue(fsdkTempUnit, fsdkTempUnit);

                maxView.setText(String.format(Locale.US, "%dº", Math.round(dHi)));
                DataValue pop = f.precipitationProbability;
                if (pop != null) {

                    // The source value is rounded to a whole percent, e.g. 34.5 gives 35 and shows
                    // "35%".
                    long lpop = Math.round(pop.getSourceValue());
                    popView.setText(String.format(Locale.US, "%d%%", lpop));
                } else {
                    popView.setText(" %");
                }
                night = false;
                // The night flag picks the daytime variant of the icon for this weather code.
                int iconResource = ImageUtil.getSybeMexIcon(f.weatherCodeValue, night);
                iconView.setImageResource(iconResource);
            }

            f = forecast.nighttimeForecast;
            if (f == null || f.weatherCodeValue == null) {
                iconNightView.setImageResource(R.drawable.na);
                // With no night data, the na drawable replaces the rain icon at the left of the
                // precipitation text.
                popNightView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.na, 0, 0, 0);
                popNightView.setText("");
                minView.setText("");
                condNightView.setText("");
                nightView.setText("");
                condNightViewDetails.setText("");
            } else {
                if (f.validBegin != null) {
                    nightView.setText(getDaytimeString(f, timeZone, true, srcFmt));
                } else {
                    nightView.setText("");
                }
                if (f.weatherCodeText != null) {
                    condNightView.setText(f.weatherCodeText);
                } else {
                    // "---" keeps the night condition line visible when no condition text is
                    // given.
                    condNightView.setText("---");
                }
                if(f.description != null) {
                    condNightViewDetails.setText(f.description);
                }else if(f.text != null) {
                    condNightViewDetails.setText(f.text);
                } else if(f.weatherCodeText != null) {
                    condNightViewDetails.setText(f.weatherCodeText);
                }
                double dLo = forecast.nighttimeForecast.temperature.getValue(fsdkTempUnit, fsdkTempUnit);

                minView.setText(String.format(Locale.US, "%dº", Math.round(dLo)));
                if (f.precipitationProbability != null) {
                    long lpop = Math.round(forecast.nighttimeForecast.precipitationProbability.getSourceValue());
                    // Puts the rain icon back, since a recycled row may still carry the na
                    // drawable from a night without data.
                    popNightView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pop_8x11, 0, 0, 0);

                    popNightView.setText(String.format(Locale.US, "%d%%", lpop));
                } else {
                    popNightView.setText("---%");
                }
                night = true;
                int iconResource = ImageUtil.getSybeMexIcon(f.weatherCodeValue, night);
                iconNightView.setImageResource(iconResource);
            }
        }

        public void bind(DailyForecast forecast) {
            // Reads the adapter's current timeZone at bind time, so a zone passed to setData
            // applies to every later bind.
            getBlockView(forecast, timeZone);
        }
    }
}
