/*
 * Times the splash phase of the landing screen. Construction restores the shown flags, reads the
 * secondary splash id and URL resources, and schedules a task at 1400 ms. splashShown is set at
 * that moment, so didShowSplashScreen is true from the start. When a secondary splash is
 * configured and not yet shown, the task shows a random local splash bitmap or, failing that, an
 * image built from the id, loaded through Glide on the main thread without caching, and runs again
 * 3000 ms later. Otherwise, or when there is nothing to show, it tells the delegate that splash
 * display is done.
 */
package com.bradanor.mobilemet.modules.intro.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bradanor.mobilemet.Controllers.ActivityController;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.sybemex.forecastsdk.utils.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class SplashScreenController implements ActivityController {
    private class SecondarySplashTask implements Runnable {
        @Override
        public void run() {
            // The first run after an image is shown finds secondarySplashShown set and
            // falls to the else branch, which notifies the delegate.
            if (shouldShowSecondarySplashScreen() && !secondarySplashShown) {
                String splashUrl = "https://tiles.example/Splash_Screens/" + secondarySplashId + "/splash.jpg";
                // A local bitmap takes precedence. If there is no bitmap and the id is empty while
                // the URL resource is set, nothing is shown and the delegate is told at once.
                Bitmap randomSplashImage = Util.load_random_splash_screen();

                if (randomSplashImage != null) {
                    secondarySplashShown = true;

                    Logger.iLog("BaronWx:SplashScreenController SecondarySplashScreenTask "
                            + "randomSplashImage image not null", context);

                    // Posted to the main looper because Glide loads into a view. The context is
                    // checked when the runnable executes, because the activity may be finishing by
                    // then.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(isValidContextForGlide(context)) {
                                Glide.with(context)
                                        .load(randomSplashImage)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .apply(new RequestOptions().centerInside())
                                        .into(splashImageView);
                            }
                        }
                    });
                } else if (!secondarySplashId.isEmpty()) {

                    Logger.iLog("BaronWx:SplashScreenController SecondarySplashScreenTask "
                            + "randomSplashImage is null", context);

                    if (splashUrl != null) {
                        secondarySplashShown = true;

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if(isValidContextForGlide(context)) {
                                    Glide.with(context)
                                            .load(splashUrl)
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .apply(new RequestOptions().centerInside())
                                            .into(splashImageView);
                                }
                            }
                        });
                    }
                }
                // Reposting after 3000 ms keeps the image on screen for about 3 s before the next
                // run notifies the delegate.
                if (secondarySplashShown) {
                    handler.postDelayed(this, 3000);
                } else if (delegate != null) {
                    delegate.splashScreensDisplayed();
                }
            } else {
                if (delegate != null) {
                    delegate.splashScreensDisplayed();
                }
            }
        }
    }

    private final Handler handler = new Handler();
    private final Runnable splashTimerTask = new SecondarySplashTask();

    /**
     * Saved to and restored from the bundle; set as soon as the timer starts, not when an image
     * appears.
     */
    private boolean splashShown = false;
    private boolean secondarySplashShown = false;
    /**
     * Makes didShowSplashScreen true even if the timer task never ran.
     */
    private boolean cancelled = false;

    /**
     * The Activity passed to Glide, checked with isValidContextForGlide before every load.
     */
    private Activity context;
    private ImageView splashImageView;

    private String secondarySplashId;
    private String secondarySplashUrl;

    public SplashScreenControllerListener delegate;

    public SplashScreenController(Bundle savedInstanceState,
                                  Activity context,
                                  ImageView splashImageView) {
        this.context = context;

        splashShown = false;

        if (savedInstanceState != null) {
            // Restoring these flags keeps a recreated activity from showing the secondary splash
            // again.
            splashShown = savedInstanceState.getBoolean("showedSplashScreen", false);
            secondarySplashShown = savedInstanceState.getBoolean("showedSecondarySplashScreen", false);
        }

        this.secondarySplashId = context.getString(R.string.secondarysplashid);
        this.secondarySplashUrl = context.getString(R.string.secondarySplashUrl);
        this.splashImageView = splashImageView;

        SybeMexApplication.getInstance().config.initializeSecondarySplashZipFile(context);

        startTimer();
    }

    /**
     * False for null, or for an Activity that is destroyed or finishing; any other Context passes.
     */
    public static boolean isValidContextForGlide(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the pending task, so after a cancel the delegate is not called from this timer
     * unless startTimer runs again.
     */
    public void cancelSplashDisplay() {
        handler.removeCallbacks(splashTimerTask);
        cancelled = true;
    }

    public boolean didShowSplashScreen() {
        return splashShown || cancelled;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {
        // onResume does not repost the task, so after a stop the delegate callback comes only if
        // startTimer is called again.
        handler.removeCallbacks(splashTimerTask);
    }

    public void saveInstance(Bundle outState) {
        outState.putBoolean("showedSplashScreen", splashShown);
        outState.putBoolean("showedSecondarySplashScreen", secondarySplashShown);
    }

    public boolean shouldShowSecondarySplashScreen() {
        // Either resource being non-empty enables the secondary splash, though only the id feeds
        // the remote image path.
        return !secondarySplashId.isEmpty() || !secondarySplashUrl.isEmpty();
    }

    public void startTimer() {
        handler.postDelayed(splashTimerTask, 1400);
        splashShown = true;
    }
}
