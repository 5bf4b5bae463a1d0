/*
 * Bridges forecast-SDK update callbacks for one location to a WeatherConditionViewHolder. Only
 * completed current-conditions and daily-forecast updates matter: each posts holder.updateViews()
 * to the main thread. Every other will/did callback is empty, so sun, moon, hourly, today and
 * alert updates never refresh the holder.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.os.Handler;
import android.os.Looper;

import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;

class ConditionsListener extends BSWeatherLocationModelListener {
        /**
         * Receives every refresh; it is set once at construction and never replaced.
         */
        final WeatherConditionViewHolder holder;

        ConditionsListener(WeatherConditionViewHolder holder){
            super();

            this.holder = holder;
        }

        @Override
        public void willUpdateCurrentConditions() {
            //nothing
        }

        @Override
        public void didUpdateCurrentConditions() {
            // A Handler on the main looper runs the runnable on the UI thread, whichever thread
            // delivered the callback. Android views may only be touched from that thread, so
            // updateViews is not called directly here.
            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable updateRunnable = new Runnable() {
                @Override
                public void run() {
                    holder.updateViews();
                }
            };

            mainHandler.post(updateRunnable);
        }

        @Override
        public void didUpdateSunEvents() {
            //nothing
        }

        @Override
        public void willUpdateSunEvents() {
            //nothing
        }

        @Override
        public void didUpdateMoonPhases() {
            //nothing
        }

        @Override
        public void willUpdateMoonPhases() {
            //nothing
        }

        @Override
        public void didUpdateTodayForecast() {
            //nothing
        }

        @Override
        public void willUpdateTodayForecast() {
            //nothing
        }

        @Override
        public void didUpdateHourlyForecast() {
            //nothing
        }

        @Override
        public void willUpdateHourlyForecast() {
            //nothing
        }

        @Override
        public void didUpdateDailyForecast() {
            // Same main-thread hop as for current conditions, so a daily-forecast update also
            // redraws the whole holder.
            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable updateRunnable = new Runnable() {
                @Override
                public void run() {
                    holder.updateViews();
                }
            };

            mainHandler.post(updateRunnable);
        }

        @Override
        public void willUpdateDailyForecast() {
            //nothing
        }

        @Override
        public void willUpdateAlerts() {
            //nothing
        }

    }
