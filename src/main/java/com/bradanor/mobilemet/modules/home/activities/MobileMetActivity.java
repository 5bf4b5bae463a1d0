/*
 * Runs the app's main screen: it builds a sliding sidebar and a phone or tablet display mode, then
 * routes page choices from the nav adapter through ApplicationRouter, whose current view the back
 * button, the options menu and activity results all consult. Lifecycle callbacks share state held
 * by the application object. onCreate fixes the tab cookie, wires static BaronForecast hooks and
 * schedules the widget job. onStart and onRequestPermissionsResult move location permission
 * forward toward GPS updates. onResume rebuilds the sidebar, unpauses the tab controller and
 * handles deep links, the daily ping and the note bar.
 */
package com.bradanor.mobilemet.modules.home.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.activities.InternetActivity;
import com.bradanor.mobilemet.dialogs.AcceptTermsPopupDialog;
import com.bradanor.mobilemet.dialogs.NoteBarPrefsDialog;
import com.bradanor.mobilemet.dialogs.UnitPrefsDialog;
import com.bradanor.mobilemet.fragments.ForecastViewFragment;
import com.bradanor.mobilemet.fragments.PdfViewFragment;
import com.bradanor.mobilemet.models.MenuItemAction;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.home.controllers.ApplicationRouter;
import com.bradanor.mobilemet.modules.home.fragments.NavigationSidebar;
import com.bradanor.mobilemet.modules.home.interfaces.DisplayMode;
import com.bradanor.mobilemet.modules.home.interfaces.NavTab;
import com.bradanor.mobilemet.modules.home.models.BackStackItem;
import com.bradanor.mobilemet.modules.home.models.NavItemAdapter;
import com.bradanor.mobilemet.modules.home.models.PhoneDisplayMode;
import com.bradanor.mobilemet.modules.home.models.TabletDisplayMode;
import com.bradanor.mobilemet.modules.home.utils.VersionChecker;
import com.bradanor.mobilemet.utils.NoteBarUpdateTimer;
import com.bradanor.mobilemet.utils.WeatherWidgetJobService;
import com.bradanor.mobilemet.utils.WidgetUpdateTimer;
import com.bradanor.mobilemet.views.weather.WeatherWidget;
import com.bradanor.mobilemet.views.web.TabletWebView;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.controllers.GPSManagerListener;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;
import com.sybemex.forecastsdk.utils.Logger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.maps.model.LatLng;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.distribute.Distribute;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the page request handler through its show*Page methods, each passing to appRouter. It is
 * also a GPSManager listener that is attached only in queryLocation, and its authorised, denied
 * and stopped callbacks all detach it again.
 */
public class MobileMetActivity extends InternetActivity
    implements Util.PageRequestHandler, GPSManagerListener {

  /** Classes */
  private class HideMenuRunnable implements Runnable {

    /**
     * Posted with a 500 ms delay by the nav adapter's hideMenu callback and cancelled in onPause.
     * toggle is reached only while the menu is open, because toggling a closed menu would open it
     * instead.
     */
    @Override
    public void run() {
      if (slidingMenu.isMenuShowing()) {
        slidingMenu.toggle();
      }
    }
  }

  /** Members */
  private int tabCookie;

  /**
   * Built in onCreate from the saved Bundle. Its current BackStackItem is read by
   * onActivityResult, onCreateOptionsMenu, onBackPressed and onResume, and a null current view
   * means no page is shown yet.
   */
  private ApplicationRouter appRouter;
  /**
   * Replaced on every setupSidebar call, which runs in onCreate and again in each onResume. The
   * delegate, the tab controller's request handler and the sidebar are each repointed at the
   * newest adapter.
   */
  private NavItemAdapter<?> navItemAdapter;
  /**
   * Taken from the application and bound to this activity in onCreate. onDestroy unbinds it by
   * passing null.
   */
  private Util.ProgressBarManager progressBarManager;
  private DisplayMode displayMode;
  /**
   * Holds at most one pending conditions listener for refreshNoteBar. It is reused while set and
   * cleared after its first update.
   */
  private BSWeatherLocationModelListener weatherListener;

  private List<MenuItemAction> aboutMenuItems;
  private Dialog aboutDialog;

  /**
   * Loaded from the AlertConfiguration prefs in onStart. When it is false and foreground location
   * access is missing, onStart explains the request before asking for permission.
   */
  private boolean initialLocationReasoningShown;
  /**
   * When true, needsBackgroundLocationPermission returns false. It is reloaded from preferences in
   * both onStart and onRequestPermissionsResult.
   */
  private boolean permissionAlertShown;
  /**
   * Kept per instance, so the terms popup check runs only on the first onResume of each activity
   * instance.
   */
  private boolean termsPopupShown = false;
  /**
   * Written in onPause from the adapter's current index. onResume reads it only when the router
   * has no current view and cannot restore one.
   */
  private int lastPageIndex = 0;

  /**
   * Created on the thread that constructs the activity, so hideMenuRunnable runs there. Using a
   * single runnable instance lets removeCallbacks cancel a pending hide.
   */
  private final Handler handler = new Handler();
  private final HideMenuRunnable hideMenuRunnable = new HideMenuRunnable();

  /** Sidebar handle */
  private NavigationSidebar navigationSidebar = null;

  /** SlidingMenu handle */
  private SlidingMenu slidingMenu = null;

  /** Timer for onScreenOn to update the widget screen(s) */
  WidgetUpdateTimer screenOnTimer =
      new WidgetUpdateTimer() {
        // Registered for ACTION_SCREEN_ON in onCreate and unregistered in onDestroy, so widgets
        // are refreshed on screen-on only while this activity exists.
        public void onReceive(Context context, Intent intent) {
          String intentAction = intent.getAction();
          if ((intentAction.equals(Intent.ACTION_SCREEN_ON))) {
            Logger.iLog("BaronWx screen turned on - checking for widgets to refresh", context);
            ComponentName widgetComponent = new ComponentName(context, WeatherWidget.class);
            // Finds every placed WeatherWidget instance. An empty array skips the broadcast.
            int[] appWidgetIds =
                AppWidgetManager.getInstance(context).getAppWidgetIds(widgetComponent);
            if (appWidgetIds.length > 0) {
              Logger.iLog(
                  new StringBuilder("BaronWx screen turned on - ")
                      .append(appWidgetIds.length)
                      .append(" widgets to refresh")
                      .toString(),
                  context);
              // The intent is explicit, aimed at the WeatherWidget receiver, and carries a custom
              // action marking the refresh as caused by the screen turning on.
              Intent updateIntent = new Intent(context, WeatherWidget.class);
              updateIntent.setAction(WeatherWidget.SCREEN_REFRESH);
              context.sendBroadcast(updateIntent);
            } else {
              Logger.iLog("BaronWx screen turned on - no widgets to refresh", context);
            }
          }
        }
      };

  /**
   * Called from each onResume. Logs one analytics event per enabled accessibility service, and
   * logs nothing when the setting is missing or is not 1.
   */
  public void checkIfAccessibilityEnabled() {
    int accessibilityEnabled = 0;
    try {
      // A missing setting throws SettingNotFoundException. The exception is swallowed, so
      // accessibilityEnabled stays 0 and nothing is logged.
      accessibilityEnabled =
          Settings.Secure.getInt(this.getContentResolver(), "accessibility_enabled");
    } catch (Settings.SettingNotFoundException e) {
    }
    TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

    if (accessibilityEnabled == 1) {
      String settingValue =
          Settings.Secure.getString(
              this.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
      if (settingValue != null) {
        mStringColonSplitter.setString(settingValue);
        // The setting is a colon-separated list. For "a/.X:b/.Y" the loop logs "Accessibility
        // Feature: a/.X" and then "Accessibility Feature: b/.Y".
        while (mStringColonSplitter.hasNext()) {
          String accessibilityService = mStringColonSplitter.next();
          Util.logEvent(
              getApplicationContext(), "Accessibility Feature: " + accessibilityService);
        }
      }
    }
  }

  /** Accessors */
  public ApplicationRouter getAppRouter() {
    return appRouter;
  }

  /** Overrides */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Results arriving before any page has been shown are dropped.
    BackStackItem currentView = appRouter.getCurrentView();
    if (null == currentView) {
      return;
    }

    // Forward the result only to the fragments that handle activity results.
    String currentClassName = currentView.className;
    if (currentClassName.contains("AlertsContainerFragment")
        || currentClassName.contains("TiledHomeFragment")) {
      // The fragment is found by the back stack item's tag. If it is no longer attached, the
      // result is not delivered.
      Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentView.tag);
      if (null != fragment) {
        fragment.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  /**
   * Back presses are tried in order. First the fragment in view_frame may consume the press, then
   * the router may pop a page. Only when neither handles it is the task moved to the background;
   * the activity is not finished, so its router state remains.
   */
  @Override
  public void onBackPressed() {
    // Fragments can intercept.
    if (handleFragmentBackPress()) {
      return;
    }

    // If passes through pop up the view stack.
    if (appRouter.popPage(this)) {
      return;
    }

    // End of the line. Move the activity to the background
    moveTaskToBack(false);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    Fragment currentFragment =
        getSupportFragmentManager().findFragmentByTag(ForecastViewFragment.class.getSimpleName());
    if (currentFragment != null && currentFragment instanceof ForecastViewFragment) {
      ForecastViewFragment forecastViewFragment = (ForecastViewFragment) currentFragment;
    }

    // Only phones change the action bar here. Landscape always hides it. Portrait shows it unless
    // the view_frame fragment is a TabletWebView playing full-screen video.
    if (!getResources().getBoolean(R.bool.tablet_mode)) {
      // Check which layout we want
      if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
        currentFragment =
            getSupportFragmentManager().findFragmentById(R.id.view_frame);
        if (currentFragment != null
            && currentFragment instanceof TabletWebView
            && ((TabletWebView) currentFragment).isPlayingVideoFullScreen()) {
          if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
          }
        } else {
          if (getSupportActionBar() != null) {
            getSupportActionBar().show();
          }
        }
      } else {
        if (getSupportActionBar() != null) {
          getSupportActionBar().hide();
        }
      }
    }

    // The sidebar width is re-read because the dimension resource can resolve differently after a
    // configuration change.
    slidingMenu.setBehindWidth(
        this.getResources().getDimensionPixelSize(R.dimen.slidingmenu_width));
  }

  /**
   * Setup order matters. The display mode must exist before ApplicationRouter is built from it,
   * and the router must exist before setupSidebar, whose adapter delegate calls
   * appRouter.showPage.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Get a handle to our application.
    SybeMexApplication app = (SybeMexApplication) getApplication();
    super.onCreate(savedInstanceState);
    setContentView(R.layout.view_frame);

    // Check for saved state.
    if (savedInstanceState != null) {

      // Restore tab state if necessary.
      tabCookie = savedInstanceState.getInt("tabCookie");

      // If the tab cookie is stale, finish this activity.
      if (!app.tabController.checkTabHostCookie(tabCookie)) {
        // A saved cookie that the tab controller rejects marks the saved state as stale, and the
        // activity is finished.
        Logger.wLog(
            "BaronWx", "Stale tabCookie", getApplicationContext());
        finish();
      }

    } else {
      // otherwise create a new tab cookie.
      tabCookie = app.tabController.getTabHostCookie();
    }

    // When the Google Maps check fails, maps are disabled in the application-wide config.
    if (!Util.checkGoogleMaps(this, 0, new GoogleMapsCheckListener(this))) {
      SybeMexApplication.getInstance()
          .config
          .disableMaps();
    }

    // Setup ProgressBarManager.
    progressBarManager = app.getProgressBarManager();
    progressBarManager.setActivity(this);

    slidingMenu = new SlidingMenu(this);
    slidingMenu.setMenu(R.layout.menu_frame);
    // SLIDING_CONTENT makes the menu slide the content area. The menu is menu_frame, where
    // setupSidebar places the NavigationSidebar fragment.
    slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
    slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
    slidingMenu.setShadowDrawable(R.drawable.shadow);
    slidingMenu.setBehindWidthRes(R.dimen.slidingmenu_width);
    slidingMenu.setFadeDegree(0.35f);
    slidingMenu.setTouchmodeMarginThreshold(200);

    // The update check runs once per application process, because the flag is cleared after the
    // first activity reads it. The Distribute module starts only when hockeyAppMode is "full".
    boolean checkForUpdates = app.getCheckForUpdates();
    if (checkForUpdates) {
      if (getString(R.string.hockeyAppMode).equals("full")) {
        String appId = getString(R.string.hockeyAppId);
        AppCenter.start(getApplication(), appId, Distribute.class);
      }
      app.setCheckForUpdates(false);
    }

    // Setup the basic container view
    if (getResources().getBoolean(R.bool.tablet_mode)) {

      // Chosen by the tablet_mode boolean resource. Either display mode is initialised against
      // this activity before the router and sidebar use it.
      displayMode = new TabletDisplayMode();
      displayMode.init(this);

    } else {

      displayMode = new PhoneDisplayMode();
      displayMode.init(this);
    }

    // Parsed once from resources and shown by the about menu action.
    aboutMenuItems = Util.parseAboutMenuItems(getResources());
    appRouter = new ApplicationRouter(displayMode, savedInstanceState);

    // Setup the Sidebar
    setupSidebar(savedInstanceState);

    // Setup the BaronForecast button classes
    BaronForecast.showMapButtonInAlertDetails = true;
    // Static BaronForecast hooks. A map button in alert details stores the alert coordinates in
    // BaronForecast and switches to the standard map tab through the tab controller.
    BaronForecast.mapButtonHander =
        new BaronForecast.MapButtonHandler() {
          public void showMapAtLatLon(LatLng[] latLng) {
            SybeMexApplication app = SybeMexApplication.getInstance();
            BaronForecast.getInstance().setAlertLocations(latLng);
            app.tabController.requestTab(TabController.TabType.STD_MAP);
          }
        };

    // Setup the AlertsViewHandler
    BaronForecast.alertsViewHandler =
        new BaronForecast.AlertsViewHandler() {
          // Any request from the forecast SDK to show alerts becomes a request for the standard
          // alerts tab.
          @Override
          public void showAlertsView() {
            SybeMexApplication app = SybeMexApplication.getInstance();
            app.tabController.requestTab(TabController.TabType.STD_ALERTS);
          }
        };

    BaronForecast.disableAccessKeyRegenerate = true;
    // When a purged key is reported, the stored auth for the host and keystore key is looked up.
    // The key is reset with auth.first, and nothing happens when no auth is stored.
    BaronForecast.purgedKeyHandler =
        new BaronForecast.PurgedKeyHandler() {
          @Override
          public void purgeAccessKey() {
            final String keystoreKey = MobileMetActivity.this.getString(R.string.baronKeystoreKey);
            final String hostname = MobileMetActivity.this.getString(R.string.hostName);
            final Pair<String, ?> auth = app.getPrefsDatabase().getAuth(hostname, keystoreKey);
            if (auth != null) {
              final Runnable resetKey = new Runnable() {
                @Override
                public void run() {
                  app.resetAccessKey(auth.first);
                }
              };
              // The reset runs on a new thread, not on the thread that called purgeAccessKey.
              Thread thread = new Thread(resetKey);
              thread.start();
            }
          }
        };

    VersionChecker.checkForLatestVersion(this);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) actionBar.setDisplayShowCustomEnabled(true);

    // Run at launch so that, with temperature notifications enabled, either the note bar alarm or
    // a conditions listener is set up.
    refreshNoteBar();

    MobileAds.initialize(this, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {}
    });

    // Marks the emulator and the listed device ids as test devices for ad requests.
    List<String> testDeviceIds = Arrays.asList("TEST_EMULATOR", "5D7D866572C71909A8B85D3B2E5699DF", "10E8E1679962D51BBE533F3BF0DCEB28", "DF5217500B335CD44FFB0CFAD86A311E");
    RequestConfiguration configuration =
        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
    MobileAds.setRequestConfiguration(configuration);

    // The "tab" extra names a TabType constant, and an unknown name is ignored. A deep-link launch
    // skips the tab request, because onResume shows the deep-link page instead.
    Intent intent = getIntent();
    Boolean deepLink = intent.getBooleanExtra("deepLink", false);
    String tabValue = intent.getStringExtra("tab");
    TabController.TabType tab = null;
    if (tabValue != null) {
      SharedPreferences prefs = this.getSharedPreferences("AlertConfiguration", 0);
      int lastTabSwitchCookie = prefs.getInt("lastTabSwitchCookie", 0);
      int tabSwitchCookie = intent.getIntExtra("tabSwitchCookie", 0);

      SharedPreferences.Editor sharedPreferencesEditor = prefs.edit();
      // Records the intent's tabSwitchCookie as the last one seen, or 0 when the extra is absent.
      // commit writes synchronously.
      sharedPreferencesEditor.putInt("lastTabSwitchCookie", tabSwitchCookie);
      sharedPreferencesEditor.commit();

      try {
        tab = TabController.TabType.valueOf(tabValue);
      } catch (IllegalArgumentException ignore) { }
    }

    if (tab != null && !deepLink) {
      app.tabController.requestTab(tab);
    }

    SharedPreferences prefs = this.getSharedPreferences("AlertConfiguration", 0);
    Boolean firebaseInstanceIDPurged = prefs.getBoolean("firebaseInstanceIDPurged", false);

    SharedPreferences forecastPrefs = this.getSharedPreferences("com.sybemex.forecastsdk.forecast", 0);
    Logger.iLog("BaronWx", "hasFirebaseToken: " + forecastPrefs.getBoolean("firebase_token", false), getApplicationContext());

    // Paired with unregisterReceiver in onDestroy.
    registerReceiver(screenOnTimer, new IntentFilter(Intent.ACTION_SCREEN_ON));
    JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
    // The job is persisted across reboots and needs any network. Below API 24 it runs once after
    // at least 30 seconds. From API 24 it is requested as periodic with a 30-second interval.
    JobInfo.Builder jobBuilder = new JobInfo.Builder(WeatherWidgetJobService.JOB_ID, new ComponentName(getApplicationContext(), WeatherWidgetJobService.class));
    if (Build.VERSION.SDK_INT < 24) {
      jobBuilder.setMinimumLatency(30 * 1000).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPersisted(true).build();
    } else {
      jobBuilder.setPeriodic(30 * 1000).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPersisted(true).build();
    }
    // schedule returns a positive result on success. A failure is only logged.
    if (scheduler.schedule(jobBuilder.build()) <= 0) {
      Logger.iLog("MobileMetActivity - unable to schedule WidgetJobService", getApplicationContext());
    }
  }

  /**
   * Legacy dialog ids for showDialog: 2 means no network (onResume), 8 an upload failure and 10 an
   * alert data failure (both from the nav adapter delegate). Any other id returns null, so no
   * dialog is made.
   */
  @SuppressWarnings("deprecation")
  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      case 2:
        // No Internet access.
        return Util.createMessageDialog(
            this, R.string.noInternetAccess, R.string.cannotConnectToInternet);

      case 3:
        // Limited data service.
        return Util.createMessageDialog(this, R.string.limitedData, R.string.locNotSvcable);

      case 4:
        // Saftnet not available.
        return Util.createMessageDialog(this, R.string.saftnet, R.string.gcmNotAvailable);

      case 5:
        // Google Play not available.
        return Util.createMessageDialog(
            this, R.string.googlePlayNotAvailable, R.string.googlePlayNotAvailableDetails);

      case 6:
        // Alerts server error
        return Util.createMessageDialog(
            this, R.string.connectionError, R.string.alertsServerError);

      case 7:
        // Saftnet not available on server
        return Util.createMessageDialog(
            this,
            R.string.saftnetNotAvailableCaption,
            R.string.saftnetNotAvailable);

      case 8:
        // Upload failed
        return Util.createMessageDialog(this, R.string.uploadFailed, R.string.uploadFailedMessage);

      case 9:
        // Location Check Failed
        return Util.createMessageDialog(
            this, R.string.locationCheckFailed, R.string.locationCheckFailedMessage);

      case 10:
        // Alerts Data Failed
        return Util.createMessageDialog(
            this, R.string.alertDataFailed, R.string.alertDataFailedMessage);
    }

    return null;
  }

  /**
   * The menu follows the current page. With no page, or on alerts or forecast pages, nothing is
   * inflated and the menu stays empty. Otherwise the display mode supplies the menu resource.
   * onResume's invalidateOptionsMenu rebuilds it.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    MenuInflater inflater = getMenuInflater();

    // Determine which menu to show based on the currently displayed variant.
    BackStackItem currentView = appRouter.getCurrentView();
    if (null == currentView) {
      return true;
    }

    String currentClassName = currentView.className;

    // Some views don't report their options.
    if (currentClassName.contains("AlertsContainerFragment")) {
      return true;
    }

    if (currentClassName.contains("ForecastViewFragment")) {
      return true;
    }

    inflater.inflate(displayMode.getMenuID(), menu);

    // Every menu returned by getMenuID must contain this item, since it is used without a null
    // check. It is hidden below API 23, matching the API 23 guards on the note bar alarm.
    MenuItem item = menu.findItem(R.id.setNoteBarPreferences);
    if (Build.VERSION.SDK_INT < 23) {
      item.setVisible(false);
    }

    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Unregister screen on listener (for widget update refresh)
    unregisterReceiver(screenOnTimer);

    // Unbinds the shared progress bar manager so it no longer refers to this destroyed activity.
    progressBarManager.setActivity(null);
  }

  /**
   * Only the last fragment in the support fragment list is checked. If it is a TabletWebView and
   * the key is Back, the web view may step back in its history. A true result consumes the key
   * without passing it to the superclass, so the usual back handling does not run.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    FragmentManager mFragmentManager = this.getSupportFragmentManager();
    TabletWebView webFragment = null;

    // If we are handling the back button inside of the webview, share back up the chain
    if (mFragmentManager != null
        && mFragmentManager.getFragments().size() > 0
        && mFragmentManager.getFragments().get(mFragmentManager.getFragments().size() - 1)
            instanceof TabletWebView) {
      webFragment =
          (TabletWebView)
              mFragmentManager.getFragments().get(mFragmentManager.getFragments().size() - 1);
    }

    if (webFragment != null && keyCode == KeyEvent.KEYCODE_BACK) {
      boolean finalBoolean = webFragment.moveBackBrowserIfNeeded();
      if (finalBoolean == false) {
        return super.onKeyDown(keyCode, event);
      } else {
        // then we should do nothing
        return finalBoolean;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The home button is first treated as back by the view_frame fragment. Only an unhandled
      // press toggles the sidebar.
      case android.R.id.home:
        // We intercept for the fragments before we pass to the sidebar.
        if (!handleFragmentBackPress()) {
          slidingMenu.toggle();
        }
        return true;

      case R.id.about:
        {
          showAboutDialog(aboutMenuItems);
          return true;
        }

      case R.id.changeLocation:
        {
          // Open Locations activity.
          final Intent intent = new Intent(this, BSLocationsActivity.class);
          // Location management is handed to the forecast SDK's locations activity.
          startActivity(intent);
          return true;
        }

      case R.id.setPreferences:
        {
          // Same dialog and tag as the setUnitPreferences case.
          UnitPrefsDialog dialog = new UnitPrefsDialog();
          dialog.show(getSupportFragmentManager(), "unit_prefs_dialog_popup");
          return true;
        }

      case R.id.setNoteBarPreferences:
        {
          int prevPref = SybeMexApplication.getInstance().getNoteBarTempMode();
          NoteBarPrefsDialog dialog = new NoteBarPrefsDialog();
          // Mode 0 turns note bar temperatures off, cancelling the alarm on API 23+, and returns
          // without storing 0. Any other mode is stored. If notifications were off, background
          // location is requested where needed and wasTemperatureNotificationEnabled(true) is
          // called. refreshNoteBar then applies the new mode.
          dialog.delegate =
              new NoteBarPrefsDialog.NoteBarPrefsDialogDelegate() {
                @Override
                public void didSelectNoteBarTempMode(int tempMode) {
                  if (tempMode == 0) {
                    // turn off note bar temperatures if appropriate
                    if (SybeMexApplication.getInstance().isTemperatureNotificationEnabled()) {
                      SybeMexApplication.getInstance().disableCurrentTemps();
                      if (Build.VERSION.SDK_INT >= 23) NoteBarUpdateTimer.cancelAlarm(MobileMetActivity.this);
                    }
                    return;
                  } else {
                    // otherwise set the new value for the pref
                    SybeMexApplication.getInstance().setNoteBarTempMode(tempMode);
                  }

                  if (!SybeMexApplication.getInstance().isTemperatureNotificationEnabled()) {
                    // if we turned the pref on, get ready to timeout
                    if (Build.VERSION.SDK_INT >= 23) {
                      if (needsBackgroundLocationPermission()) {
                        // Request code 13 is used for background location throughout.
                        // onRequestPermissionsResult treats every request code the same way.
                        ActivityCompat.requestPermissions(
                            MobileMetActivity.this,
                            new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                            13);
                      }
                    }
                    SybeMexApplication.getInstance().wasTemperatureNotificationEnabled(true);
                  }
                  // otherwise update the current temps
                  refreshNoteBar();
                }
              };
          dialog.show(getSupportFragmentManager(), "note_bar_prefs_dialog_popup");
          return true;
        }

      case R.id.setUnitPreferences: // unit prefs
        {
          UnitPrefsDialog dialog = new UnitPrefsDialog();
          dialog.show(getSupportFragmentManager(), "unit_prefs_dialog_popup");
          return true;
        }

      case R.id.share:
        {
          Util.shareApp(this);
          return true;
        }
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Save the last selected page index for restoration.
    lastPageIndex = navItemAdapter.getCurrentIndex();

    // Pause the tab controller.
    ((SybeMexApplication) getApplication()).tabController.pause();

    // Cleanup any pending hide actions.
    handler.removeCallbacks(hideMenuRunnable);

    // Hide the menu immediately
    SlidingMenu slidingMenu = this.slidingMenu;
    // The pending delayed hide has just been removed, so the open menu is closed at once instead
    // of possibly firing after the pause.
    if (slidingMenu.isMenuShowing()) {
      slidingMenu.toggle();
    }
  }

  /**
   * Every request code lands here. The result is forwarded to GPSManager and the note bar
   * refreshed. Then either a background location explanation is shown, whose OK button requests
   * access with code 13, or location updates start.
   */
  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Notify the ForecastSDK of permission result.
    GPSManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

    refreshNoteBar();

    SharedPreferences prefs = this.getSharedPreferences("AlertConfiguration", 0);
    // Read here so that needsBackgroundLocationPermission sees whether the explanation was already
    // shown.
    permissionAlertShown = prefs.getBoolean("shownBackgroundPermissionAlert", false);
    if (needsBackgroundLocationPermission()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder
          .setMessage(R.string.backgroundLocationPermissionExplanation)
          .setCancelable(false)
          .setPositiveButton(
              "OK",
              (dialogInterface, i) -> {
                ActivityCompat.requestPermissions(
                    this,
                    new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    13);
                // The flag is written only when OK is pressed. The dialog is not cancelable, so OK
                // is its only exit.
                SharedPreferences.Editor sharedPreferencesEditor = prefs.edit();
                sharedPreferencesEditor.putBoolean("shownBackgroundPermissionAlert", true);
                sharedPreferencesEditor.apply();
              });
      AlertDialog alertDialog = builder.create();
      alertDialog.show();
    } else {
      // startLocationUpdates checks foreground access itself, so a denied request only logs.
      startLocationUpdates();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    checkIfAccessibilityEnabled();

    // Retrieve our application handle for times when we need to interact with the
    // application.
    SybeMexApplication app = (SybeMexApplication) getApplication();

    // A launch from a push or a widget refreshes the dynamic UI once. Both flags are then reset,
    // so later resumes skip the refresh.
    if (SybeMexApplication.getInstance().startingFromPush
        || SybeMexApplication.getInstance().startingFromWidget) {
      app.config.refreshDynamicUI(this);
      SybeMexApplication.getInstance().startingFromPush = false;
      SybeMexApplication.getInstance().startingFromWidget = false;
    }

    // Setup the sidebar
    setupSidebar(null);

    // Resume the TabController
    app.tabController.unpause();

    Intent intent = getIntent();
    Boolean deepLink = intent.getBooleanExtra("deepLink", false);
    // Handled on the first resume. Removing the extra keeps later resumes of the same intent from
    // showing the page again.
    if (deepLink) {
      appRouter.showDeepLinkPage(this);

      // Remove the deepLink extra once it has been handled.
      intent.removeExtra("deepLink");
    }

    String mode = getString(R.string.hockeyAppMode);
    // Crash reporting starts in "full" or "crashesOnly" mode. Analytics is added only when
    // SybeMexOptOutOfAnalytics is false in the settings prefs.
    if (mode.equals("full") || mode.equals("crashesOnly")) {
      final String appId = getString(R.string.hockeyAppId);
      SharedPreferences sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
      boolean isOptOutOfAnalytics =
          sharedPreferences.getBoolean("SybeMexOptOutOfAnalytics", false);
      if (isOptOutOfAnalytics) {
        AppCenter.start(getApplication(), appId, Crashes.class);
      } else {
        AppCenter.start(getApplication(), appId, Analytics.class, Crashes.class);
      }
    }

    final SharedPreferences preferences =
        this.getSharedPreferences("AlertConfiguration", 0);
    SharedPreferences.Editor sharedPreferencesEditor = preferences.edit();

    // Seconds since the epoch, the same unit stored in lastPing.
    long nowSeconds = (new Date()).getTime() / 1000;
    long lastPing = preferences.getLong("lastPing", 0);
    // Example: lastPing 1000 and now 90000 gives a duration of 89000, which is over 86400, so a
    // ping is sent and 90000 is stored. At now 50000 the duration is 49000 and the ping is
    // skipped. The default 0 makes the first resume ping. Math.abs keeps the duration positive if
    // the clock moved back.
    if (lastPing >= 0) {
      // number of seconds since last ping
      long duration = Math.abs(nowSeconds - lastPing);

      // duration / 86400 run it on a once a day basis = 86400 seconds
      // in a day
      if ((duration) > 86400) {
        Logger.iLog("!Ping", "Ping sent", getApplicationContext());
        BaronForecast.getInstance().ping();

        sharedPreferencesEditor.putLong("lastPing", nowSeconds);
        sharedPreferencesEditor.commit();
      } else {
        Logger.iLog("!Ping", "Skipping ping", getApplicationContext());
      }
    }

    // Check if a view is already shown. If not try to restore an existing view
    // or show the preferred starting page.
    if (appRouter.getCurrentView() == null) {
      // With no view to restore, lastPageIndex is reselected if it is still within the adapter's
      // count and is not the UGC tab. Otherwise no page is chosen here. The default index 0
      // selects the first page on a fresh instance.
      if (!appRouter.restoreView()) {
        // Reselect the last page index unless it is the UGC tab.
        if (navItemAdapter.getCount() > lastPageIndex) {
          if (TabController.TabType.STD_UGC != navItemAdapter.getItem(lastPageIndex).getType()) {
            navItemAdapter.onPageSelected(lastPageIndex);
          }
        }
      }
    }

    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
    // Only the lack of an active network shows dialog 2. A network that is present but not yet
    // connected does not trigger it.
    boolean isConnected = activeNetworkInfo != null;
    if (!isConnected) {
      showDialog(2);
    }

    if (!termsPopupShown) {
      // The flag is set whether or not showIfNeeded displayed anything, so the check is not
      // repeated for this instance.
      AcceptTermsPopupDialog.showIfNeeded(this, getSupportFragmentManager());
      termsPopupShown = true;
    }

    refreshNoteBar();

    // Rebuilds the options menu, since the current page may have changed while paused.
    invalidateOptionsMenu();

  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The router saves its state into the same bundle it reads back in onCreate. "tabCookie" is
    // what onCreate checks for staleness.
    appRouter.saveInstanceState(outState);

    outState.putInt("tabCookie", tabCookie);
  }

  @Override
  protected void onStart() {
    super.onStart();

    // The analytics session is paired with onEndSession in onStop.
    FlurryAgent.onStartSession(this);

    // Log the device info once.
    SybeMexApplication app = (SybeMexApplication) getApplication();
    // The device info event is sent once per application, not once per activity.
    if (!app.isDeviceInfoSent()) {
      Map<String, String> params = new HashMap<>();
      params.put("Release Version", Build.VERSION.RELEASE);
      Util.logEvent(getApplicationContext(), "Device Info", params);

      app.deviceInfoSent();
    }

    SharedPreferences preferences =
        this.getSharedPreferences("AlertConfiguration", 0);
    this.permissionAlertShown =
        preferences.getBoolean("shownBackgroundPermissionAlert", false);
    this.initialLocationReasoningShown =
        preferences.getBoolean("initialLocationPermissionReasoningShown", false);

    // The explanation is shown at most once. Its flag is saved when the dialog appears, not when
    // OK is pressed. Both the OK button and the else branch lead to queryLocation.
    if (!initialLocationReasoningShown && !GPSManager.getInstance().checkLocationAccess()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder
          .setMessage(R.string.locationPermissionExplanation)
          .setCancelable(false)
          .setPositiveButton(
              "OK",
              new DialogInterface.OnClickListener() {
                public void onClick(
                    final DialogInterface dialogInterface, final int i) {
                  queryLocation();
                }
              });
      AlertDialog alertDialog = builder.create();
      alertDialog.show();
      SharedPreferences.Editor sharedPreferencesEditor = preferences.edit();
      sharedPreferencesEditor.putBoolean("initialLocationPermissionReasoningShown", true);
      sharedPreferencesEditor.apply();
    } else {
      queryLocation();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();

    FlurryAgent.onEndSession(this);
  }

  public void servicesAuthorized() {
    // Once services are authorised this activity stops listening, and startLocationUpdates begins
    // requested updates.
    GPSManager.getInstance().removeGPSListener(this);
    startLocationUpdates();
  }

  public void servicesDenied() {
    Logger.iLog(
        "BaronWx", "MainActivity: servicesDenied", getApplicationContext());
    // On denial, updates are stopped and this listener removed, so no further service callbacks
    // reach it.
    GPSManager.getInstance().stopLocationUpdates();
    Logger.iLog(
        "BaronWx",
        "MainActivity: servicesDenied. location updates stopped",
        getApplicationContext());
    GPSManager.getInstance().removeGPSListener(this);
    Logger.iLog(
        "BaronWx",
        "MainActivity: servicesDenied. GPS listener removed",
        getApplicationContext());
  }

  public void servicesStopped() {
    GPSManager.getInstance().removeGPSListener(this);
  }

  /** Protected Methods */
  protected void setupSidebar(final Bundle savedInstanceState) {
    // A fresh adapter is built from the display mode on each call. Its delegate debounces menu
    // hiding, shows failure dialogs and sends page choices to appRouter, and the tab controller
    // then sends tab requests to it.
    navItemAdapter = displayMode.initNavItemAdapter(this);

    final MobileMetActivity activity = this;
    navItemAdapter.delegate =
        new NavItemAdapter.NavItemAdapterDelegate() {
          @Override
          public void hideMenu() {
            // Removing before re-posting leaves only one pending hide. Repeated calls within 500
            // ms push the hide back.
            handler.removeCallbacks(hideMenuRunnable);
            handler.postDelayed(hideMenuRunnable, 500);
          }

          @Override
          public void showAlertDataFailedDialog() {
            showDialog(10);
          }

          @Override
          public void showPage(int position, NavTab tab) {
            appRouter.showPage(position, tab, activity);
          }

          @Override
          public void showUploadFailedDialog() {
            showDialog(8);
          }
        };

    // Connect the adapter to the router.
    ((SybeMexApplication) getApplication()).tabController.setTabRequestHandler(navItemAdapter);

    // Setup the navigation sidebar if necessary.
    if (savedInstanceState == null) {
      // On a fresh start the sidebar fragment is created once and then reused on later calls,
      // since onResume passes null. After recreation it is found by its class-name tag, because
      // the fragment manager restored it. It must exist under that tag.
      if (navigationSidebar == null) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        navigationSidebar = new NavigationSidebar();
        navigationSidebar.setNavItemAdapter(navItemAdapter);
        fragmentTransaction.replace(
            R.id.menu_frame,
            navigationSidebar,
            NavigationSidebar.class.getSimpleName());
        fragmentTransaction.commit();
      } else {
        navigationSidebar.setNavItemAdapter(navItemAdapter);
      }
    } else {
      // Setup the navigation sidebar if necessary.
      NavigationSidebar navigationSidebar =
          (NavigationSidebar)
              getSupportFragmentManager().findFragmentByTag(NavigationSidebar.class.getSimpleName());
      navigationSidebar.setNavItemAdapter(navItemAdapter);
    }
  }

  /**
   * Builds a vertical list. Data type 2 rows are switches and all other rows are tappable text. A
   * tap on type 0 opens a web page through the display mode, type 1 emails support, and every tap
   * closes the dialog.
   */
  public void showAboutDialog(List<MenuItemAction> items) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.about);

    LayoutInflater vi =
        getLayoutInflater();

    LinearLayout layout = new LinearLayout(this);
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    layout.setLayoutParams(layoutParams);
    layout.setOrientation(LinearLayout.VERTICAL);

    for (int x = 0; x < items.size(); x++) {
      String caption = items.get(x).getCaption();
      // The switch row is the analytics opt-out toggle.
      if (items.get(x).getDataType() == MenuItemAction.SWITCH) {
        ViewGroup dialogSwitchView = (ViewGroup) vi.inflate(R.layout.alert_dialog_switch_layout, null);
        Switch checkSwitch = dialogSwitchView.findViewById(R.id.switchview);
        TextView switchTitle = dialogSwitchView.findViewById(R.id.textview);
        ImageView infoImageView = dialogSwitchView.findViewById(R.id.imageview);
        switchTitle.setText(caption);
        SharedPreferences sp = this.getSharedPreferences("settings", MODE_PRIVATE);
        Boolean isOptOut = sp.getBoolean("SybeMexOptOutOfAnalytics", false);
        // Checked means opted out, so the analytics allowance is passed inverted. The checked
        // value itself is stored under gad_rdp.
        checkSwitch.setChecked(isOptOut);
        layout.addView(dialogSwitchView);
        checkSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {
                  AnalyticsManager.getInstance().toggleAnalyticAllowance(!isChecked);
                  SharedPreferences.Editor sharedPreferencesEditor = sp.edit();
                  sharedPreferencesEditor.putBoolean("gad_rdp", isChecked).apply();
                });
        infoImageView.setOnClickListener(v -> {
          AlertDialog.Builder gadRdpExplanationBuilder = new AlertDialog.Builder(MobileMetActivity.this);
          gadRdpExplanationBuilder.setTitle(R.string.analyticsTitle);
          gadRdpExplanationBuilder.setMessage(R.string.analyticsMessage);
          gadRdpExplanationBuilder.setPositiveButton("OK", null);
          AlertDialog alertDialog = gadRdpExplanationBuilder.create();
          alertDialog.show();
        });
      } else {
        TextView textView = (TextView) vi.inflate(R.layout.alert_dialog_text_layout, null);
        textView.setText(caption);
        layout.addView(textView);

        // The item is stored in the view's tag so the shared click lambda can read which row was
        // tapped.
        textView.setTag(items.get(x));
        textView.setOnClickListener(v -> {
          MenuItemAction item = (MenuItemAction) v.getTag();
          if (item != null) {
            switch (item.getDataType()) {
              case MenuItemAction.URL:
                // Web page
                displayMode.showWebPage(MobileMetActivity.this, item.getCaption(), item.getData(), false);
                break;
              case MenuItemAction.EMAIL_SUPPORT:
                // Support e-mail
                Util.emailSupport(MobileMetActivity.this, true, item.getData());
                break;
            }
          }
          aboutDialog.dismiss();
        });
      }


    }
    builder.setView(layout);
    // Clearing the field on dismiss leaves aboutDialog non-null only while the dialog is open.
    builder.setOnDismissListener(dialog -> aboutDialog = null);

    aboutDialog = builder.create();
    aboutDialog.show();
  }

  public void showArticlePage(Bundle bundle, String title) {
    appRouter.showArticlePage(bundle, title, this);
  }

  public void showCategoriesPage(Bundle bundle, String title) {
    appRouter.showCategoriesPage(bundle, title, this);
  }

  public void showPDFPage(Bundle bundle, String title) {
    appRouter.showPage(PdfViewFragment.class, title, bundle, this);
  }

  public void showTwitterPage(Bundle bundle, String title) {
    appRouter.showTwitterPage(bundle, title, this);
  }

  public void showWebPage(Bundle bundle, String title) {
    appRouter.showPage(TabletWebView.class, title, bundle, this);
  }

  private void startLocationUpdates() {
    // Without foreground access only a log line is written. With access this activity is detached
    // as a GPS listener, then requested updates start.
    boolean hasPermission = GPSManager.getInstance().checkLocationAccess();
    if (!hasPermission) {
      Logger.iLog(
          "BaronWx",
          "StartupManager: startGPS. checkLocationPermission == false",
          getApplicationContext());
    } else {
      GPSManager.getInstance().removeGPSListener(this);
      GPSManager.getInstance().startRequestedLocationUpdates(true);
    }
  }

  /**
   * Does nothing unless temperature notifications are enabled. If access is granted and the device
   * location already has a temperature, the next alarm is scheduled on API 23+. Otherwise it waits
   * for that location's next conditions update, then runs again. With no location, nothing
   * happens.
   */
  private void refreshNoteBar() {
    //
    // Setup the NoteBar Action
    //
    if (SybeMexApplication.getInstance().isTemperatureNotificationEnabled()) {
      BSWeatherLocationModel deviceLocation = null;
      boolean hasPermission = GPSManager.getInstance().checkLocationAccess();
      if (hasPermission) {
        deviceLocation =
            BSDeviceManager.getInstance().getDeviceLocation(true, false, true);
        boolean deviceLocationIsUpToDate =
            deviceLocation != null
                && deviceLocation.getCondition() != null
                && deviceLocation.getCondition().temperature != null;

        if (deviceLocationIsUpToDate) {
          // schedule the next note bar update
          if (Build.VERSION.SDK_INT >= 23) NoteBarUpdateTimer.setAlarm(this);

          return;
        }
      }

      final BSWeatherLocationModel location =
          BSDeviceManager.getInstance().getDeviceLocation(false, false, true);
      if (location == null) {
        return;
      }

      // Wait for current conditions, then refresh again.
      if (weatherListener == null) {
        // Created only when none is pending, so repeated refreshes reuse one instance. After its
        // first callback it removes itself and clears the field, so the next refresh can attach a
        // new one.
        weatherListener = new BSWeatherLocationModelListener() {
          protected void didUpdateCurrentConditions() {
            refreshNoteBar();
            location.removeWeatherListener(weatherListener);
            weatherListener = null;
          }
        };
      }

      location.addWeatherListener(weatherListener);
    }
    //
    // End NoteBar Action
    //
  }

  /**
   * True only on API 29+ when background access is missing and permissionAlertShown is false.
   * Example: API 30 with no background access and the flag false gives true, and with the flag
   * true gives false. API 28 always gives false.
   */
  private boolean needsBackgroundLocationPermission() {
    boolean backgroundLocationPermissionMissing =
        Build.VERSION.SDK_INT >= 29 && !GPSManager.getInstance().checkBackgroundLocationAccess();
    return backgroundLocationPermissionMissing && !permissionAlertShown;
  }

  private boolean handleFragmentBackPress() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    // Only the fragment in view_frame is asked. Any other fragment, or none, leaves the press
    // unhandled.
    Fragment fragment = fragmentManager.findFragmentById(R.id.view_frame);

    boolean wasHandled = false;

    // If the fragment supports interception of back button presses we give it
    // first crack.
    if (fragment instanceof Util.OnBackPressedListener) {
      wasHandled = ((Util.OnBackPressedListener) fragment).onBackPressed();
    }

    return wasHandled;
  }

  private void queryLocation() {
    Logger.iLog("BaronWx", "MainActivity queryGPS", getApplicationContext());
    // This activity is registered as a GPS listener before permissions are checked. The services
    // callbacks later remove it.
    GPSManager.getInstance().addGPSListener(this);
    Logger.iLog(
        "BaronWx",
        "MainActivity queryGPS, GPS Listener added",
        getApplicationContext());

    if (GPSManager.getInstance().checkLocationAccess()) {
      Logger.iLog("BaronWx", "checkLocationPermission true", getApplicationContext());

      // Location permission is already granted.
      if (needsBackgroundLocationPermission()) {
        // With foreground access, background access is requested first when needed. Otherwise
        // updates start at once.
        ActivityCompat.requestPermissions(
            MobileMetActivity.this,
            new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION},
            13);
      } else {
        startLocationUpdates();
      }
    } else {
      Logger.iLog("BaronWx", "checkLocationPermission false", getApplicationContext());

      // Location permission not granted; request the permission.
      ActivityCompat.requestPermissions(
          MobileMetActivity.this,
          new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
          },
          12);

      // Delete the BSDeviceLocationModel (if possible)
      BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getDeviceLocation(true, true, true);
      // Without foreground access, any device location is torn down. It is disabled for the user,
      // updates stop, its coordinate is set to 0,0 and listeners are told services stopped. Server
      // deactivation runs asynchronously, and its outcome is only logged.
      if (deviceLocation != null) {
        Logger.iLog("BaronWx", "device not null - deleting", getApplicationContext());
        deviceLocation.setUserEnabled(false);
        GPSManager.getInstance().stopLocationUpdates();
        deviceLocation.setCoordinate(new LatLng(0, 0));
        GPSManager.getInstance().notifyGPSServicesStopped();
        deviceLocation.deactivateOnServer(true, new CompletionHandler() {
          public void onFailure(Throwable throwable) {
            Logger.iLog("BaronWx", "delete failure", getApplicationContext());
          }

          public void onSuccess() {
            Logger.iLog("BaronWx", "delete success", getApplicationContext());
          }
        });
      }
    }
  }

  /**
   * Location fixes and service starts need no handling in this activity.
   */
  @Override
  public void locationUpdatedWith(Location location) {

  }

  @Override
  public void servicesStarted() {

  }
}
