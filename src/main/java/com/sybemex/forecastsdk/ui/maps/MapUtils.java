/*
 * Formatting, unit conversion and task scheduling helpers for the map UI. Two UnitsConversion
 * strategies format distance, pressure, speed and temperature values given with a unit label,
 * converting only when the label names a unit of the other system; temperature picks its scale
 * from the label's last character. TaskGate queues Runnables and caps how many run at once on a
 * shared ScheduledThreadPoolExecutor, with each launcher draining the queue until it is empty. The
 * date and time helpers format Calendar values, timeStr reading the 24-hour setting through the
 * context from BaronForecast.getInstance(). TabListener keeps one fragment per action bar tab,
 * attaching and detaching it as tabs change.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.utils.Logger;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * General library utilities
 *
 */

class MapUtils {

    private static final String DegreesSymbol = "\u00B0";
    private static final String DegreesCelsiusSymbol = "\u00B0C";
    private static final String DegreesFahrenheitSymbol = "\u00B0F";
    private static final String TAG = "BaronWx:Util";
    
    /**
     * Interface to support unit conversions.
     *
     */
    public interface UnitsConversion {

        /**
         * Each method takes a value in the unit named by units, not the unit in the parameter
         * name, and returns it formatted, converting only when units names a unit of the other
         * system.
         */
        public String getDistance(float miles, String units);

        public String getPressure(float kpa, String units);

        public String getSpeed(float kph, String units);
        
        public String getTemperature(float degF, String units, boolean withLabel);
    }
    
    /**
     * English unit conversion.
     *
     */
    public static class EnglishUnitsConversion implements UnitsConversion {

        @Override
        public String getDistance(float miles, String units) {
            // Only meters are converted: 1609 m * 0.000621 is about 1.0, giving "1 mi". Any other
            // label, "km" included, is printed unchanged with no decimals.
            if (units.equals("m")) {
                miles *= 0.000621371192;
                units = "mi";
            }
            return String.format(Locale.US, "%1$.0f %2$s", miles, units);
        }

        @Override
        public String getPressure(float kpa, String units) {
            if (units.equals("hPa")) {
                // hPa to inches of mercury: 1013.25 * 0.02953 is about 29.92, giving "29.92 in".
                // This is the only format here with two decimals.
                kpa *= 0.0295299830714;
                units = "in";
            }
            return String.format(Locale.US, "%1$.2f %2$s", kpa, units);
        }

        @Override
        public String getSpeed(float kph, String units) {
            if (units.equals("m/s")) {
                // m/s to mph: 10 * 2.2369 is about 22.37, giving "22 mph".
                kph *= 2.23693629;
                units = "mph";
            }
            return String.format(Locale.US, "%1$.0f %2$s", kph, units);
        }

        @Override
        public String getTemperature(float temp, String units, boolean withLabel) {
            String label = DegreesFahrenheitSymbol;
            // The scale comes from the upper-cased last character of units, so "C" and "degC" both
            // match 'C'. An unknown label skips conversion and becomes the printed suffix, so 20
            // with "X" gives "20X". For example, 20 C gives 20*9/5+32 = 68, printed "68°F".
            switch (getUnitsChar(units)) {
                case 'F':
                    break;

                case 'C':
                    // Convert C to F.
                    temp = temp * 9.0f / 5.0f + 32.0f;
                    break;

                case 'K':
                    // Convert K to C, then C to F.
                    temp -= 273.15f;
                    temp = temp * 9.0f / 5.0f + 32.0f;
                    break;

                default:
                    label = units;
                    break;
            }

            // Without the label only the rounded number is returned, e.g. "68".
            if (withLabel)
                return String.format(Locale.US, "%1$.0f%2$s", temp, label);
            else
                return String.format(Locale.US, "%1$.0f", temp);
        }
    }
    
    /**
     * Metric unit conversion.
     *
     */
    public static class MetricUnitsConversion implements UnitsConversion {

        @Override
        public String getDistance(float miles, String units) {
            // Miles and meters both end in km. For example, 10 mi * 1.609 is about 16.09, giving
            // "16 km", and 1500 m gives 1.5, which rounds to "2 km".
            if (units.equals("mi")) {
                miles *= 1.609344;
                units = "km";
            } else if (units.equals("m")) {
                miles *= 0.001;
                units = "km";
            }
            return String.format(Locale.US, "%1$.0f %2$s", miles, units);
        }

        @Override
        public String getPressure(float kpa, String units) {
            if (units.equals("in")) {
                // in to hPa: 29.92 * 33.86 is about 1013.2, giving "1013 hPa".
                kpa *= 33.8638866667;
                units = "hPa";
            }
            return String.format(Locale.US, "%1$.0f %2$s", kpa, units);
        }

        @Override
        public String getSpeed(float kph, String units) {
            if (units.equals("mph")) {
                // mph to m/s: 22.37 * 0.44704 is about 10.0, giving "10 m/s".
                kph *= 0.4470400004;
                units = "m/s";
            }
            return String.format(Locale.US, "%1$.0f %2$s", kph, units);
        }

        @Override
        public String getTemperature(float temp, String units, boolean withLabel) {
            String label = DegreesCelsiusSymbol;
            // Examples: 68 F gives (68-32)*5/9 = 20, printed "20°C". 300 K gives 26.85, printed
            // "27°C".
            switch (getUnitsChar(units)) {
                case 'F':
                    // Convert F to C.
                    temp = (temp - 32.0f) * 5.0f / 9.0f;
                    break;

                case 'C':
                    break;

                case 'K':
                    // Convert K to C.
                    temp -= 273.15f;
                    break;

                default:
                    label = units;
                    break;
            }

            if (withLabel)
                return String.format(Locale.US, "%1$.0f%2$s", temp, label);
            else
                return String.format(Locale.US, "%1$.0f", temp);
        }
    };

    public static class TaskGate implements Executor {

        public TaskGate(ScheduledThreadPoolExecutor executor, int maxConcurrentTasks) {
            this.executor = executor;
            this.limit    = maxConcurrentTasks;
        }

        /**
         * Returns next task to execute, or null if no tasks.
         * Should be synchronized as prerequisite.
         * @return Runnable loader task
         */
        private synchronized Runnable getTask() {
            // active is decremented under the same lock that execute uses. A task queued just
            // before this check is popped here. A task queued just after it finds active below the
            // limit and starts a new launcher. Either way no queued task is left without a
            // launcher.
            if (pendingTasks.isEmpty()) {
                --active;
                return null;
            }
            // add appends and pop takes the head, so tasks start in the order they were queued,
            // though several launchers may run them concurrently.
            final Runnable task = pendingTasks.pop();
            return task;
        }

        @Override
        public synchronized void execute(Runnable task) {

            // Queue up the task.
            pendingTasks.add(task);

            // Check if we're below the limit of parallel tasks, launch if necessary.
            if (active < limit) {
                 // Both lines run under the gate's lock, and the new launcher's first getTask
                 // needs that same lock. So ++active always happens before that launcher can
                 // decrement it. With a limit of 2 and five quick calls, two launchers start and
                 // share the five tasks.
                 executor.execute(new TaskLauncher());
                 ++active;
            }
        }

        /**
         * Run a function after a delay (does not consume a worker thread during the wait)
         * @param task
         * @param delay
         * @param units
         */
        public void schedule(final Runnable task, int delay, TimeUnit units) {
            // The delay is spent in the executor's scheduler. Once it ends the task goes through
            // execute, so it still counts against the concurrency limit.
            executor.schedule(() -> execute(task), delay, units);
        }

        private class TaskLauncher implements Runnable {

            @Override
            public void run() {
                // A launcher keeps pulling tasks until getTask returns null. An Exception from one
                // task is logged and the loop moves on to the next task.
                for (;;) {
                    final Runnable task = getTask();
                    if (task == null) {
                        break;
                    } else {
                        try {
                            task.run();
                        } catch(final Exception e) {
                            Logger.eLog(TAG, "Background task failed", e, null);
                        }
                    }
                }
           }
        }

        /**
         * Executor that runs the task launchers.
         */
        private final ScheduledThreadPoolExecutor executor;
        private final int limit;
        /**
         * Number of launchers currently running. It is changed only under the gate's lock and
         * stays between 0 and limit.
         */
        private       int active = 0;

        /**
         * List of pending tasks
         */
        private final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    }
    /**
     * Return formatted date string
     * @param time Calendar time to format
     * @return date string
     */
    public static String dateStr(Calendar time) {
        // Calendar months count from 0, hence the +1. Month 11 and day 31 print as "12/31/"
        // followed by the year.
        return String.format(Locale.US, "%1$d/%2$d/%3$d", time.get(Calendar.MONTH) + 1, time.get(Calendar.DATE),
                             time.get(Calendar.YEAR));
    }

    static float getCelsius(float degF, String fromUnit) {
        // Matching is exact, unlike getUnitsChar. "C" and any unknown label return the value
        // unchanged. Example: 50 F gives 10.
        if (fromUnit.equals("F"))
            return (degF - 32f) * 5f / 9f;
        else if (fromUnit.equals("K"))
            return degF - 273.15f;
        else
            return degF;
    }

    static float getFahrenheit(float degF, String fromUnit) {
        // Examples: 100 C gives 212, and 273.15 K gives 32. Any other label returns the input as
        // is.
        if (fromUnit.equals("C"))
            degF = degF * 9f / 5f + 32f;
        else if (fromUnit.equals("K"))
            degF = (degF - 273.15f) * 9f / 5f + 32f;

        return degF;
    }

    /**
     * Get the units character associated with the unit label specified.
     *
     * @param units String containing label for units (e.g. "mph")
     * @return units character used by API ('?' if unknown)
     */
    private static char getUnitsChar(String units) {
        // An empty label gives '?', which matches no case, so the conversions fall to their
        // default branch. For example, "mph" gives 'H'.
        if (units.length() == 0)
            return '?';
        return Character.toUpperCase(units.charAt(units.length() - 1));
    }

    /**
     * Return formatted time string
     *
     * @param time     Calendar time to format
     * @param minutes  If set, include minutes, otherwise just the hour
     * @param timezone If set, include timezone, otherwise just time
     * @return time string
     */
    public static String timeStr(Calendar time, boolean minutes, boolean timezone) {
        final Context applicationContext = BaronForecast.getInstance().getApplicationContext();
        StringBuilder timeStr = new StringBuilder();

        // In 24-hour mode minutes are always shown and there is no AM/PM, e.g. "14:05". In 12-hour
        // mode HOUR 0 is shown as 12, so half past midnight gives "12:30 AM", or "12AM" without
        // minutes.
        if (DateFormat.is24HourFormat(applicationContext)) {
            timeStr.append(time.get(Calendar.HOUR_OF_DAY));
            minutes = true;
        } else {
            int hour = time.get(Calendar.HOUR);
            timeStr.append((hour == 0) ? 12 : hour);
        }

        if (minutes)
            timeStr.append(String.format(Locale.US, ":%02d", time.get(Calendar.MINUTE)));

        if (! DateFormat.is24HourFormat(applicationContext)) {
            final String ampm = (time.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM";
            // The space appears only after minutes, giving "3:05 PM" but "3PM".
            if (minutes)
                timeStr.append(' ');
            timeStr.append(String.format("%s", ampm));
        }

        if (timezone) {
            final TimeZone tz = time.getTimeZone();
            timeStr.append(' ');
            // The daylight flag is taken for the Calendar's own moment, not the current time, so
            // the short zone name matches the time being shown.
            timeStr.append(tz.getDisplayName(tz.inDaylightTime(time.getTime()), TimeZone.SHORT));
        }
        return timeStr.toString();
    }

    /**
     * Tab listener that attaches and detaches one fragment per tab
     */
    public static class TabListener<T extends Fragment> implements ActionBar.TabListener {
        private final AppCompatActivity activity;
        private final String             tag;
        private final Class<T>           cls;
        private final Bundle             args;
        /**
         * Created on first selection and reused after that. The constructor may also fill it with
         * a fragment found under the same tag.
         */
        private Fragment fragment;

        public TabListener(final AppCompatActivity activity, final String tag, final Class<T> cls) {
            this(activity, tag, cls, null);
        }

        public TabListener(final AppCompatActivity activity, final String tag, final Class<T> cls, final Bundle args) {
            this.activity = activity;
            this.tag      = tag;
            this.cls      = cls;
            this.args     = args;

            // Check to see if we already have a fragment for this tab, probably
            // from a previously saved state. If so, deactivate it, because our
            // initial state is that a tab isn't shown.
            final FragmentManager fragManager = activity.getSupportFragmentManager();
            // The found fragment is kept in the field, so the first onTabSelected reattaches it
            // instead of adding a second one.
            fragment = fragManager.findFragmentByTag(tag);
            if (fragment != null && !fragment.isDetached()) {
                final FragmentTransaction ft = fragManager.beginTransaction();
                ft.detach(fragment);
                ft.commit();
            }
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // The first selection creates the fragment by class name with args and adds it to the
            // activity's content view under tag. Later selections reattach that same instance.
            if (fragment == null) {
                fragment = Fragment.instantiate(activity, cls.getName(), args);
                ft.add(android.R.id.content, fragment, tag);
            } else {
                ft.attach(fragment);
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (fragment != null) {
                ft.detach(fragment);
            }
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }


    /**
     * Shared instances; neither conversion class keeps any fields, so one object each serves every
     * caller.
     */
    public static final UnitsConversion ENGLISH_UNITS_CONVERSION = new EnglishUnitsConversion();
    public static final UnitsConversion METRIC_UNITS_CONVERSION = new MetricUnitsConversion();

    // Wind direction
    public static final String[] dirNames = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW",
                    "SW", "WSW", "W", "WNW", "NW", "NNW", "N"};
}
