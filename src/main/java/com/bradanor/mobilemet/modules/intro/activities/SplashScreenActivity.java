/*
 * Shows the landing layout as a splash and closes itself, without a transition animation, once the
 * weather image lookup table has loaded. It first checks after 1500 ms and then every 200 ms.
 */
package com.bradanor.mobilemet.modules.intro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.utils.weather.WeatherImageLookupTable;
import com.sybemex.forecastsdk.utils.Logger;

public class SplashScreenActivity extends Activity {

    /**
     * Reposts itself until the table is loaded, so the splash never closes before that.
     */
    private class SplashCloseTask implements Runnable {
        @Override
        public void run() {
            if (WeatherImageLookupTable.isLoaded()) {
                Logger.iLog("BaronWx:Startup", "------ Closing Splash ------", getApplicationContext());
                finish();
                overridePendingTransition(0, 0);
            } else {
                handler.postDelayed(this, 200);
            }
        }
    }

    /**
     * Created with the looper of the thread that builds the activity.
     */
    private final Handler handler = new Handler();
    private final Runnable closeTask = new SplashCloseTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing_page);

        // show the splash for 1500ms before trying to close it
        handler.postDelayed(closeTask, 1500);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(closeTask);
        super.onDestroy();
    }
}
