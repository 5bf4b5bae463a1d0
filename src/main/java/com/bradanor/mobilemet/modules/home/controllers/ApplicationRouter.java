/*
 * Routes navigation for one activity whose pages are fragments swapped into a single frame. Every
 * public show method funnels into showPageInternal, which turns the request into a BackStackItem,
 * updates the back stack and current view, and finds a fragment by tag or creates one by class
 * name. The same method also sets screen orientation on phone layouts, logs analytics events, sets
 * the action bar title, and may load an interstitial ad. The back stack and current view are
 * written out by saveInstanceState and read back by the constructor, but restoreView must be
 * called to adopt them, and only within sixty minutes of saving. popPage re-shows the previous
 * entry without pushing it again.
 */
package com.bradanor.mobilemet.modules.home.controllers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.fragments.AlertInboxFragment;
import com.bradanor.mobilemet.fragments.MapboxViewFragment;
import com.bradanor.mobilemet.fragments.PdfViewFragment;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;
import com.bradanor.mobilemet.modules.config.models.InterstitialConfigModel;
import com.bradanor.mobilemet.modules.config.models.pages.RSSArticlePageModel;
import com.bradanor.mobilemet.modules.home.fragments.TiledHomeFragment;
import com.bradanor.mobilemet.modules.home.interfaces.DisplayMode;
import com.bradanor.mobilemet.modules.home.interfaces.NavTab;
import com.bradanor.mobilemet.modules.home.interfaces.TabIntentFactory;
import com.bradanor.mobilemet.modules.home.models.BackStackItem;
import com.bradanor.mobilemet.utils.RCValues;
import com.bradanor.mobilemet.views.rss.TabletCategories;
import com.bradanor.mobilemet.views.tiles.TabletArticlesViewPager;
import com.bradanor.mobilemet.views.twitter.TabletTwitterView;
import com.bradanor.mobilemet.views.web.TabletWebView;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.ui.forecast.BSForecastFragment;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ApplicationRouter {
  /**
   * Holds the latest loaded interstitial; it is set on load and cleared once shown or when loading
   * fails.
   */
  InterstitialAd interstitialAd;
  /**
   * Page history, oldest first. Removing any equal item before appending it keeps entries unique
   * and leaves the last entry equal to currentView after a cached show.
   */
  private final ArrayList<BackStackItem> backStack = new ArrayList<>();
  /**
   * Stack read from the saved bundle, kept aside until restoreView copies it into backStack.
   */
  private ArrayList<BackStackItem> restoredBackStack = null;
  private BackStackItem currentView = null;
  private BackStackItem savedView = null;
  /**
   * Epoch milliseconds when state was saved; stays 0 when there was no bundle.
   */
  private long viewSaveTime = 0;
  /**
   * Pages shown since the last views-based interstitial was requested.
   */
  private int viewCount = 0;
  /**
   * Starts at construction time, so time-based ads wait frequencyValue seconds from router
   * creation unless RCValues forces the first request.
   */
  private Date lastInterstitialTime = new Date();

  /**
   * Maps a tab type either to a fragment class shown in the frame or to an intent factory.
   */
  private DisplayMode displayMode;

  public ApplicationRouter(DisplayMode displayMode, @Nullable Bundle savedInstanceState) {
    this.displayMode = displayMode;

    // Restored values only go into the staging fields; currentView stays null until restoreView is
    // called.
    if (savedInstanceState != null) {
      savedView = savedInstanceState.getParcelable("currentView");
      restoredBackStack = savedInstanceState.getParcelableArrayList("backStack");
      viewSaveTime = savedInstanceState.getLong("viewSaveTime");
    }
  }

  @Nullable
  public BackStackItem getCurrentView() {
    return currentView;
  }

  public boolean popPage(AppCompatActivity activity) {
    // With one entry or none there is nothing to go back to, so false tells the caller that no
    // page was popped.
    if (backStack.size() <= 1) return false;

    // The target is read before the top is removed, and cache is false so it is not moved or added
    // again. For example, [A,B,C] becomes [A,B] with B shown.
    BackStackItem prevItem = backStack.get(backStack.size() - 2);
    backStack.remove(backStack.size() - 1);

    showPageInternal(prevItem.className, prevItem.tag, prevItem.title, prevItem.args, false, activity);
    return true;
  }

  // Retrieves the most recent view from the saved state if it is valid (not older than 60 min)
  public boolean restoreView() {
    long currentTime = System.currentTimeMillis();
    // If state was saved at time T, a call at T+59 minutes restores it and a call at T+61 minutes
    // returns false.
    if (savedView != null && currentTime < viewSaveTime + TimeUnit.MINUTES.toMillis(60)) {
      if (restoredBackStack != null) {
        backStack.clear();
        backStack.addAll(restoredBackStack);
      }
      currentView = savedView;
      // Clearing savedView makes the restore one-shot; a second call returns false.
      savedView = null;
      return true;
    }

    return false;
  }

  // Packs the router's state into the saved state bundle
  public void saveInstanceState(Bundle outState) {
    // Nothing is written until a page has been shown, so the next constructor leaves savedView
    // null and restoreView returns false.
    if (currentView != null) {
      outState.putParcelable("currentView", currentView);
      outState.putParcelableArrayList("backStack", backStack);

      long currentTime = System.currentTimeMillis();
      outState.putLong("viewSaveTime", currentTime);
    }
  }

  public void showArticlePage(Bundle params, String pageTitle, AppCompatActivity activity) {
    showPage(TabletArticlesViewPager.class, pageTitle, params, activity);
  }

  public void showCategoriesPage(Bundle params, String pageTitle, AppCompatActivity activity) {
    showPage(TabletCategories.class, pageTitle, params, activity);
  }

  public void showDeepLinkPage(AppCompatActivity activity) {
    if (activity == null) {
      return;
    }
    Intent fbIntent = activity.getIntent();
    // Reads the tab, dataID and dataURL extras from the launching intent; without a tab extra
    // nothing is shown.
    String tab = fbIntent.getStringExtra("tab");

    String dataId = fbIntent.getStringExtra("dataID");
    String dataURL = fbIntent.getStringExtra("dataURL");

    Bundle params = new Bundle();

    if (tab != null) {
      if (tab.equals(TabController.TabType.STD_FORECAST.toString())) {
        showPage(BSForecastFragment.class, "Forecast", null, activity);
      } else if (tab.equals(TabController.TabType.STD_MAP.toString())) {
        showPage(MapboxViewFragment.class, "Map", null, activity);
      } else if (tab.equals(TabController.TabType.STD_WEB.toString())) {
        // Web and external web deep links both open the in-app web page with dataURL.
        params.putString("url", dataURL);
        showWebPage(params, null, activity);
      } else if (tab.equals(TabController.TabType.STD_EXTWEB.toString())) {
        params.putString("url", dataURL);
        showWebPage(params, null, activity);
      } else if (tab.equals(TabController.TabType.STD_RSS.toString())) {
        // dataID is the key into the feed config map, and showRSSArticlePage does nothing when no
        // feed matches.
        showRSSArticlePage(dataURL, dataId, activity);
      } else if (tab.equals(TabController.TabType.STD_RSS_ARTICLE.toString())) {
        showRSSArticlePage(dataURL, dataId, activity);
      } else if (tab.equals(TabController.TabType.STD_UGC.toString())) {
        // UGC deep links show no page.
        return;
      } else if (tab.equals(TabController.TabType.STD_ALERTS.toString())) {
        showPage(AlertInboxFragment.class, "Alerts", null, activity);
      } else {
        // Any unrecognised tab value falls back to the home page.
        showPage(TiledHomeFragment.class, "Home", null, activity);
      }
    }
  }

  public void showPage(int index, NavTab tab, AppCompatActivity activity) {
    if (activity == null) {
      return;
    }
    // Stores page_id first, and then getBundle lets the tab add its own entries.
    Bundle args = new Bundle();
    args.putInt("page_id", index);
    if (tab instanceof RSSArticlePageModel) {
      args.putLong("feed", ((RSSArticlePageModel) tab).feed._id);
      args.putLong("item", 1);
    }
    tab.getBundle(args);

    // A non-null class means the page is shown in the frame. Null means the tab opens a separate
    // activity through an intent factory, and nothing happens if there is no factory.
    Class displayClass = displayMode.getDisplayClass(tab.getType(), activity.getApplicationContext());
    if (displayClass != null) {
      if (displayClass.getSimpleName().equals("WebPageView")) {
        // Any URL containing ".pdf" opens in PdfViewFragment instead of the web view. This relies
        // on getBundle having put a url, because getString returns null otherwise.
        if (args.getString("url").contains(".pdf")) {
          showPage(PdfViewFragment.class, tab.getTitle(), args, activity);
        } else {
          showPage(displayClass, tab.getTitle(), args, activity);
        }
      } else {
        showPage(displayClass, tab.getTitle(), args, activity);
      }
    } else {
      TabIntentFactory factory = displayMode.getIntentFactory(tab.getType());
      if (factory != null) {
        activity.startActivity(factory.getIntent(args, activity.getApplicationContext()));
      }
    }
  }

  public void showRSSArticlePage(String URL, String feedId, AppCompatActivity activity) {
    FeedConfigModel feed = SybeMexApplication.getInstance().config.feedConfigMap.get(feedId);
    if (feed == null) {
      return;
    }

    Bundle args = new Bundle();
    args.putLong("feed", feed._id);
    args.putString("dataURL", URL);
    // Item -1 together with dataURL, while pages opened from a tab pass item 1.
    args.putLong("item", -1);

    Bundle bun = new Bundle();
    bun.putBundle("fragmentArgs", args);
    // An empty title is not null, so the action bar shows a blank title instead of the app name.
    showPage(TabletArticlesViewPager.class, "", args, activity);
  }

  public void showTwitterPage(Bundle params, String pageTitle, AppCompatActivity activity) {
    showPage(TabletTwitterView.class, pageTitle, params, activity);
  }

  public void showWebPage(Bundle params, String pageTitle, AppCompatActivity activity) {
    showPage(TabletWebView.class, pageTitle, params, activity);
  }

  public boolean showPage(Class<? extends Fragment> pageClass, String pageTitle, Bundle params, AppCompatActivity activity) {

    // The full class name is used to create the fragment and the simple name is its tag; cache
    // true pushes the page onto the stack.
    return showPageInternal(pageClass.getName(), pageClass.getSimpleName(), pageTitle, params, true, activity);
  }

  private boolean showPageInternal(String className, String tag, String pageTitle, Bundle params, boolean cache, AppCompatActivity activity) {
    if (activity == null) {
      return false;
    }
    BackStackItem item = new BackStackItem(className, tag, pageTitle, params);
    if (cache) {
      // Asking again for a page equal to currentView returns at once, with no fragment swap,
      // analytics or ad check.
      if (item.equals(currentView)) {
        // This page is already displayed
        return true;
      }

      // Moves a revisited page to the top, so showing A from [A,B,C] gives [B,C,A].
      backStack.remove(item);
      backStack.add(item);
    }
    currentView = item;

    // Only on phone layouts: pages whose class name contains "Web" follow the sensor, and all
    // others are locked against rotation.
    if (!activity.getResources().getBoolean(R.bool.tablet_mode)) {
      if (!className.contains("Web")) {

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

      } else {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      }
    }

    Fragment frag;
    FragmentManager fm = activity.getSupportFragmentManager();
    frag = fm.findFragmentByTag(tag);
    // Web page views log a click event named from the title, with spaces turned into underscores
    // ("Radar Map" gives "Radar_Map_Clicked"), plus a screenView event. This reads params without
    // a null check.
    if (className.contains("WebPageView")) {
      Bundle params1 = new Bundle();
      Bundle sessionParams = new Bundle();
      if (params.getString("url") != null) {
        params1.putString("url", params.getString("url"));
        sessionParams.putString("url", params.getString("url"));
      }
      if (pageTitle != null) {
        AnalyticsManager.getInstance().logEvent(pageTitle.replace(" ", "_") + "_Clicked", params1);
      } else {
        AnalyticsManager.getInstance().logEvent("Web_Page_Clicked", params1);
      }

      // Log Page view
      sessionParams.putString("screenName", "webPageViewed");
      sessionParams.putString("gaSessionId", "idPlaceholder");
      sessionParams.putString("firebaseScreenClass", "webPageViewed");
      sessionParams.putString("deviceId", BaronForecast.getInstance().getSubscriptionID());
      AnalyticsManager.getInstance().logEvent("screenView", sessionParams);

    }

    // RSSArticleView and TabletCategories are always replaced with a new instance; other pages
    // reuse a fragment already found by tag and only re-add it when it is not attached.
    if ((className.contains("RSSArticleView") || className.contains("TabletCategories") || frag == null || !frag.isAdded())) {
      FragmentTransaction trans = fm.beginTransaction();
      Bundle sessionParams = new Bundle();

      if (className.contains("RSSArticleView") || className.contains("TabletCategories") || frag == null) {
        if (pageTitle != null) {
          AnalyticsManager.getInstance().logEvent(pageTitle.replace(" ", "_") + "_Clicked", (Bundle) null);
          // screenName removes spaces entirely, so "Radar Map" gives "RadarMap", while the click
          // event uses underscores.
          sessionParams.putString("screenName", pageTitle.replace(" ", ""));
          sessionParams.putString("firebaseScreenClass", pageTitle.replace(" ", ""));
        } else {
          AnalyticsManager.getInstance().logEvent("RSS_Item_Clicked", (Bundle) null);
          sessionParams.putString("screenName", "rssItemClicked");
          sessionParams.putString("firebaseScreenClass", "rssItemClicked");
        }
        // Log Page view
        sessionParams.putString("gaSessionId", "idPlaceholder");
        sessionParams.putString("deviceId", BaronForecast.getInstance().getSubscriptionID());
        AnalyticsManager.getInstance().logEvent("screenView", sessionParams);
        try {
          // If instantiation fails, the method returns false after backStack and currentView have
          // already been updated.
          frag = Fragment.instantiate(activity.getApplicationContext(), className);
        } catch (Fragment.InstantiationException e) {
          Logger.eLog("BaronWx:AppRouter", e.getMessage(), e, activity);
          return false;
        }
        // Gives a new fragment an empty arguments bundle, so the putAll below has a target.
        frag.setArguments(new Bundle());
      }

      trans.replace(R.id.view_frame, frag, tag);

      // Allows committing after the activity has saved its state; the transaction runs
      // asynchronously, so the fragment may not be attached yet when its arguments are merged
      // below.
      trans.commitAllowingStateLoss();
    }

    activity.invalidateOptionsMenu();

    if (params != null) {
      // Merges params into the fragment's existing arguments so a reused fragment sees the new
      // values, then asks PageRefresh fragments to reload.
      frag.getArguments().putAll(params);
      if (frag instanceof Util.PageRefresh) {
        ((Util.PageRefresh) frag).refresh();
      }
    }

    if (pageTitle == null) {
      pageTitle = activity.getString(R.string.app_name);
    }

    activity.getSupportActionBar().setCustomView(R.layout.action_bar_title_layout);
    TextView titleTextView = activity.findViewById(R.id.action_bar_title);
    if (titleTextView != null) {
      // The title text is padded with two leading spaces.
      titleTextView.setText("  " + pageTitle);
    }

    // The ad check runs on every show that gets this far, including back navigation through
    // popPage.
    InterstitialConfigModel firstConfigModel = SybeMexApplication.getInstance().config.getFirstInterstitialConfigModel();

    if (firstConfigModel != null) {
      String adUnitId = firstConfigModel.key;

      Float adVolume = RCValues.getInstance().getInterstitialAdVolume();
      MobileAds.initialize(activity.getApplicationContext());

      try {
        MobileAds.setAppVolume(adVolume);
      } catch (Exception e) {
        Logger.eLog("MobileAds", "Exception setting volume" + e, activity);
      }

      if (firstConfigModel.isTimeBased()) {
        Date currentTime = new Date();
        long time_difference = currentTime.getTime() - lastInterstitialTime.getTime();

        long seconds_difference = TimeUnit.MILLISECONDS.toSeconds(time_difference);

        // With frequencyValue 120, a request 90 seconds after the last one is skipped and one at
        // 130 seconds loads an ad and resets the timer.
        if (seconds_difference >= firstConfigModel.frequencyValue || RCValues.getInstance().firstInterstitialRequest) {
          loadInterstitialAd(activity, adUnitId);
          lastInterstitialTime = currentTime;
          RCValues.getInstance().firstInterstitialRequest = false;
        }
      } else if (firstConfigModel.isViewsBased()) {
        // Show an interstitial after firstConfigModel.frequencyValue is reached
        if (viewCount >= firstConfigModel.frequencyValue) {
          loadInterstitialAd(activity, adUnitId);
          // Resetting to 1 rather than 0 means that with frequencyValue 3 the first ad comes on
          // the fourth view and then on every third view.
          viewCount = 1;
        } else {
          viewCount++;
        }
      }
    }
    return true;
  }

  private void loadInterstitialAd(AppCompatActivity activity, String adUnitId) {
    Bundle extras = new Bundle();
    // Sends the rdp network extra, set to 1, to the AdMob adapter with the request.
    extras.putInt("rdp", 1);

    AdRequest adRequest = new AdRequest.Builder()
      .addNetworkExtrasBundle(AdMobAdapter.class, extras)
      .build();

    // Loading is asynchronous; on success the ad is shown straight away over the activity captured
    // here.
    InterstitialAd.load(activity.getApplicationContext(), adUnitId, adRequest, new InterstitialAdLoadCallback() {
      @Override
      public void onAdLoaded(@NonNull InterstitialAd ad) {
        interstitialAd = ad;
        Log.i("BaronWx:AppRouter", "onAdLoaded");
        if (interstitialAd != null) {
          interstitialAd.show(activity);
        }
        // The content callback is attached after show has been called on the loaded ad.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
          @Override
          public void onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            Log.d("BaronWx:AppRouter", "The ad was dismissed.");
          }

          @Override
          public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            // Called when fullscreen content failed to show.
            Log.d("BaronWx:AppRouter", "The ad failed to show.");
          }

          @Override
          public void onAdShowedFullScreenContent() {
            // Make sure to set your reference to null so you don't
            // show it a second time.
            interstitialAd = null;
            Log.d("BaronWx:AppRouter", "The ad was shown.");
          }
        });
      }

      @Override
      public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        Log.i("BaronWx:AppRouter", loadAdError.getMessage());
        // A failed load drops any older ad reference, so no stale ad is kept.
        interstitialAd = null;
      }
    });
  }
}
