/*
 * Acts as the single, process-wide hub of the forecast SDK. It holds the measurement units, theme
 * colors, display switches, ad info, alert-map focus points and host-supplied callbacks, and it
 * passes key, token and alert-registration work on to ServerApi, BSFavLocManager, BSDeviceManager
 * and GPSManager. initialize must run first: it stores the application context that
 * setForecastUnits later uses to save the unit choice, and it reloads that saved choice. A unit
 * change flows from setForecastUnits into the Velocity SDKConfiguration, into shared preferences
 * and out to every registered BaronForecastListener. Alert enabling and toggling choose a server
 * call from the current registration state and report through a CompletionHandler, while ping
 * packs favorite and device locations with their subscriptions into one parameter map; nothing
 * here synchronizes access to the shared fields.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.models.BSAlertsLocationModel;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSSubscription;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * An entry point for the forecast SDK. All functionality can be found through or traced back to this class.
 *
 * First, initialize this class by calling {@link BaronForecast#initialize(Context)} at the entry point of the application.
 *
 */

public class BaronForecast {

    //singleton
    private static final BaronForecast ourInstance = new BaronForecast();

    //private app related properties
    private Context appContext;

    //the default theme for the application. Set this using BaronForecast.setColorScheme
    public String colorScheme = "#A82D30";

    //private constructor for the singleton
    private BaronForecast() {

    }

    /**
     * Singleton for the SDK
     *
     * @return this class instance
     */
    public static BaronForecast getInstance() {
        // Created eagerly when the class loads, so every caller gets the same instance and
        // getInstance never returns null.
        return ourInstance;
    }

    /**
     * Index of the highlighted forecast entry. It starts at 0 and can be written through this
     * public field or through setCurrentHighlightedForecastPosition, and nothing here checks its
     * range.
     */
    public int currentHighlightedForecastPosition;

    public boolean userTappedForecastFromOverview = false;

    public boolean getUserTappedForecastFromOverview() {
        return userTappedForecastFromOverview;
    }

    public void setUserTappedForecastFromOverview(boolean tapped) {
        userTappedForecastFromOverview = tapped;
    }

    //the listeners that interact with the BaronForecast framework
    public List<BaronForecastListener> updateListeners = new ArrayList<>();

    //the current units
    private BSForecastUnits units = BSForecastUnits.Standard;

    //AlertInbox related properties
    private boolean mapAutoPanRequested = false;
    /**
     * Pan target, meaningful only while mapAutoPanRequested is true. setMapPanDestination writes
     * it together with that flag.
     */
    private double mapAutoPanLat;
    private double mapAutoPanLon;
    /**
     * Shared by the single-point and multi-point setters: setAlertLocation and setAlertLocations
     * both raise it, and only clearAlertLocation lowers it.
     */
    private boolean alertLocationSet = false;
    /**
     * Single alert point. It keeps its last value after clearAlertLocation, so read it only while
     * isAlertLocationSet is true.
     */
    private double alertLat;
    private double alertLon;
    /**
     * Null means there is no list of alert points. setAlertLocations sets it and
     * clearAlertLocations resets it to null, independently of alertLocationSet.
     */
    private LatLng[] alertLocations = null;

    public BSLocationModel centerMapOnLocation;


    //class properties that can be set outside of SDK
    public String alertInboxHeaderColorScheme = "#407EC9";
    /**
     * Colors are hex strings such as "#407EC9", reachable both as public fields and through
     * matching getters and setters, with no format check on either path.
     */
    public String alertPreferencesHeaderColorScheme = "#407EC9";
    public String locationHeaderColorScheme = "#407EC9";
    public String locationAddLocationHeaderColorScheme = "#407EC9";
    public String locationNameTextColorScheme = "#000000";
    public String alertTypeTextColorScheme = "#000000";
    public String favoriteLocationImageColorScheme = "#407EC9";

    /**
     * Defaults the host can overwrite directly or through setBucketID, setGooglePlacesAPIKey,
     * setDefaultMapType, setDefaultForecastRadarProductCode and setUseAdaptiveAds. Those setters
     * only assign and validate nothing.
     */
    public String bucketID = "iOS";
    public String googlePlacesKey = "YOUR_GOOGLE_PLACES_API_KEY";
    public String defaultMapType = "normal";
    public String defaultForecastRadarProductCode = "north-american-radar";
    public String appName = "MobileMet";
    public boolean useAdaptiveBannerAds = false;

    //display controls
    public static boolean showMapButtonInAlertDetails = false;
    /**
     * These switches are static, so they belong to the process rather than the instance. They can
     * be set before initialize and keep their values for the life of the process.
     */
    public static boolean defaultLocationsLayout = false;
    public static boolean addRegisterToggleToPreferences = false;
    public static boolean customPreferenceArrows = false;
    public static boolean switchesOnPreferencesCell = false;
    public static boolean backButtonAlertsContainer = false;

    public static boolean centerToolbarTitleText = false;
    public static boolean darkBlueTabSelector = false;
    public static boolean disableAccessKeyRegenerate = false;
    public static boolean hideMasterAlertToggle = false;
    /**
     * Raw Class reference, null by default; this class only stores it.
     */
    public static Class loggedOutBackClass = null;
    /**
     * Unlike the other switches here, this one and showSettingsWhenLoggedOut default to true.
     */
    public static boolean autoEnableAlerts = true;
    public static boolean showSettingsWhenLoggedOut = true;
    public static boolean showAppSettingsForPermissionsDialogue = false;
    /**
     * Default English text for the location-disabled warning; a host replaces it by assigning the
     * static field.
     */
    public static String locationServicesWarningTitle = "Location Services is Disabled";
    public static String locationServicesWarningMessage = "In order to determine your current location, please turn on Location Services in your device settings.";

    //ad keys
    public static BSAdInfo mapAdKey;
    /**
     * Ad info slots are only declared here and start as null. forecastAdKeys is also null, not an
     * empty list, until the host assigns it.
     */
    public static BSAdInfo alertInboxAdKey;
    public static ArrayList<BSAdInfo> forecastAdKeys;

    /**
     * SDK initializer that starts all major SDK components. This should be called at the entry point of the host application.
     *
     * @param context the context from the host application
     */

    public void initialize(Context context) {
        // Registering with ProcessLifecycleOwner ties AppLifecycleListener to the whole app's
        // foreground and background changes, not to one activity. Calling initialize twice adds a
        // second observer.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());
        // Keeping the application context rather than the one passed in avoids holding an Activity
        // alive through this static singleton. appContext stays null until this line runs, and
        // setForecastUnits dereferences it.
        appContext = context.getApplicationContext();

        //initialize units, anything other than 'metric' means standard
        SharedPreferences unitsPref = appContext.getSharedPreferences("UnitsPrefDialog", Context.MODE_PRIVATE);
        // setForecastUnits writes the same file and key, so the choice survives restarts. A
        // missing value reads as the empty string.
        String units = unitsPref.getString("units", "");
        // The match ignores case, so "Metric" or "METRIC" give Metric, while "standard", "" or any
        // other text give Standard. Unlike setForecastUnits, this only sets the field:
        // SDKConfiguration is not touched and no listener is notified.
        if (units.isEmpty() || !units.equalsIgnoreCase("metric")) {
            this.units = BSForecastUnits.Standard;
        } else {
            this.units = BSForecastUnits.Metric;
        }
    }

    /**
     * Update the alert access key and secret
     *
     * @param key    new access key
     * @param secret new secret key
     * @param handler completion handler that is notified of the result
     */
    public void updateAccessKeys(String key, String secret, @NonNull CompletionHandler handler) {
        // Pure pass-through; the non-null handler receives whatever result ServerApi reports.
        ServerApi.getInstance().updateAccessKeys(key, secret, handler);
    }

    /**
     * Returns the current set units to use for measurements
     *
     * @return the current units
     */
    public BSForecastUnits getUnits() {
        // Returns Standard until initialize or setForecastUnits changes it.
        return units;
    }

    /**
     * Returns the current set measurement system to use for measurements
     *
     * @return the current measurement system
     */
    public Units getDistanceUnits() {
        // Each unit getter compares against Standard, so any other value, which means Metric, gets
        // the metric unit: Mile versus Kilometer here.
        return (units == BSForecastUnits.Standard) ? Units.Mile : Units.Kilometer;
    }

    /**
     * Returns the current set temperature measurement system to use for measurements
     *
     * @return the current measurement system
     */
    public Units getTemperatureUnits() {
        // Fahrenheit for Standard, Celsius otherwise.
        return (units == BSForecastUnits.Standard) ? Units.Fahrenheit : Units.Celsius;
    }

    /**
     * Returns the current set wind measurement system to use for measurements
     *
     * @return the current measurement system
     */
    public Units getWindUnits() {
        // Metric wind is meters per second, not kilometers per hour, which matches the "m/s"
        // returned by getWindLabel.
        return (units == BSForecastUnits.Standard) ? Units.MilePerHour : Units.MeterPerSecond;
    }

    /**
     * Returns the current set pressure measurement system to use for measurements
     *
     * @return the current measurement system
     */
    public Units getPressureUnits() {
        // Inches of mercury for Standard, hectopascals otherwise, which matches getPressureLabel.
        return (units == BSForecastUnits.Standard) ? Units.InchMercury : Units.Hectopascal;
    }

    /**
     * Returns the current set distance measurement name to use for measurements
     *
     * @return the current measurement name
     */
    public String getDistanceLabel(double dist) {
        if (units == BSForecastUnits.Standard) {
            // Only an exact 1.0 is singular: 1 gives "mile", while 0, 0.5 or 1.5 give "miles".
            // Because the double comparison is exact, a computed 0.9999 also gives "miles".
            return (dist == 1) ? "mile" : "miles";
        } else {
            // Metric uses the abbreviation for every value, so there is no singular or plural
            // choice.
            return "km";
        }
    }

    /**
     * Returns the current set pressure measurement name to use for measurements
     *
     * @return the current measurement name
     */
    public String getPressureLabel(double pressure) {
        if (units == BSForecastUnits.Standard) {
            // Same exact-equality rule as getDistanceLabel: 1.0 gives "inch" and 29.92 gives
            // "inches".
            return (pressure == 1) ? "inch" : "inches";
        } else {
            return "hPa";
        }
    }

    /**
     * Returns the current set wind measurement name to use for measurements
     *
     * @return the current measurement name
     */
    public String getWindLabel() {
        if (units == BSForecastUnits.Standard) {
            // Wind labels do not depend on the value, so this method takes no argument.
            return "mph";
        } else {
            return "m/s";
        }
    }

    /**
     * Get the Google Places API key used for retrieving the latitude and longitude of locations by a search term
     *
     * @return The key used for the Google Places API
     */
    public String getGooglePlacesAPIKey() {
        // Returns the field as it stands, reflecting the latest setGooglePlacesAPIKey call or
        // direct field write.
        return googlePlacesKey;
    }

    /**
     * Gets the current color scheme for the SDK that is used, in string hex format ("#000000")
     *
     * @return The color scheme currently used in the SDK
     */
    public String getColorScheme() {
        //return colorScheme
        return colorScheme;
    }

    /**
     * Gets the color scheme for the AlertInbox header, in string hex format ("#000000")
     *
     * @return The color used for the AlertInbox header
     */
    public String getAlertInboxHeaderColorScheme() {
        // Like every color getter here, this returns the public field directly, so a direct field
        // write and a setter call have the same effect.
        return alertInboxHeaderColorScheme;
    }


    /**
     * Gets the color scheme for the AlertPreferences header, in string hex format ("#000000")
     *
     * @return The color used for the AlertPreferences header
     */
    public String getAlertPreferencesHeaderColorScheme() {
        return alertPreferencesHeaderColorScheme;
    }

    /**
     * Gets the color scheme for the Location header, in string hex format ("#000000")
     *
     * @return The color used for the Location header
     */
    public String getLocationHeaderColorScheme() {
        return locationHeaderColorScheme;
    }

    /**
     * Gets the color scheme for the Locations Add Location header, in string hex format ("#000000")
     *
     * @return The color used for the Locations Add Location header
     */
    public String getLocationAddLocationHeaderColorScheme() {
        return locationAddLocationHeaderColorScheme;
    }

    /**
     * Gets the color scheme for the Location name text, in string hex format ("#000000")
     *
     * @return The color used for the Location name text
     */
    public String getLocationNameTextColorScheme() {
        return locationNameTextColorScheme;
    }

    /**
     * Gets the color scheme for the Alert type text, in string hex format ("#000000")
     *
     * @return The color used for the Alert type text
     */
    public String getAlertTypeTextColorScheme() {
        return alertTypeTextColorScheme;
    }

    /**
     * Gets the color scheme for the favorite location image, in string hex format ("#000000")
     *
     * @return The color used for the favorite location image
     */
    public String getFavoriteLocationImageColorScheme() {
        return favoriteLocationImageColorScheme;
    }

    /**
     * Retreive the current application context for the SDK
     *
     * @return The current application context for the SDK
     */
    public Context getApplicationContext() {
        // Null until initialize has run.
        return appContext;
    }


    /**
     * Gets the bucket ID that was set for the application.
     *
     * @return the bucket ID that was set for the application
     */
    public String getBucketID() {
        // Returns "iOS" unless it was changed through setBucketID or the public field.
        return bucketID;
    }

    /**
     * Check if the device is already registered to receive alerts
     *
     * @return true if it has a valid token from the server
     */
    public Boolean isBaronAlertsRegistered() {
        // ServerApi alone answers this and nothing is cached here, so each call reflects
        // ServerApi's current state.
        return ServerApi.getInstance().isRegistered();
    }

    /**
     * Check if the device alert settings are active (preferences set to receive alerts)
     *
     * @return true if alerts have been turned on
     */
    public Boolean isBaronAlertsActive() {
        // toggleAlerts, enableAlerts, ping and shouldTrackMobileLocation all branch on this same
        // ServerApi check.
        return ServerApi.getInstance().isAlertsActive();
    }

    /**
     * Returns the subscription ID of the current user if they are registered to receive alerts
     * @return Only returns the registered ID, not necessarily the same as device token or actively receiving
     */
    public String getSubscriptionID() {
        // ping treats a null result from this call as unregistered and sends nothing.
        return ServerApi.getInstance().getSubscriptionId();
    }

    /**
     * Returns the current user's device token
     * @return Will return the user's current device token
     */
    public String getDeviceToken() {
        // This is the value ping sends as delivery_token.
        return ServerApi.getInstance().getDeviceToken();
    }

    /**
     * Reads the same public int that setCurrentHighlightedForecastPosition writes.
     */
    public int getCurrentHighlightedForecastPosition() {
        return currentHighlightedForecastPosition;
    }

    /**
     * Returns "normal" unless changed through setDefaultMapType or the field.
     */
    public String getDefaultMapType() {
        return defaultMapType;
    }

    public String getDefaultForecastRadarProductCode() {
        return defaultForecastRadarProductCode;
    }

    /**
     * Returns whether or not the latitude and longitude for the AlertInbox should be updated
     *
     * @return whether or not the latitude and longitude for the AlertInbox should be updated
     */
    public boolean getIsMapAutoPanRequested() {
        // Reads the flag without clearing it, unlike isMapAutoPanRequested, which consumes it.
        return mapAutoPanRequested;
    }

    /**
     * Gets the requested map pan latitude
     *
     * @return the requested map pan latitude
     */
    public double getMapAutoPanLat() {
        // Holds the value from the last setMapPanDestination call, or 0.0 if none was made.
        return mapAutoPanLat;
    }

    /**
     * Gets the requested map pan longitude
     *
     * @return the requested map pan longitude
     */
    public double getMapAutoPanLon() {
        return mapAutoPanLon;
    }

    /**
     * Returns whether or not to permit the app to track a user's location for registered alert(s)
     *
     * @return if the app is able to track a user's location
     */
    public Boolean shouldTrackMobileLocation() {
        // Both conditions must hold. If alerts are inactive, the && short-circuits and
        // BSActiveLocationManager is never queried.
        return (isBaronAlertsActive() && BSActiveLocationManager.getInstance().isDeviceLocationActive());
    }


    /**
     * @return if the application is using its own Velocity keys
     */
    public Boolean isUsingVelocity() {
        // Delegated to ServerApi; nothing is stored here.
        return ServerApi.getInstance().usingVelocity();
    }

    /**
     * @return if the application is using its own Alert keys
     */
    public Boolean isUsingAlerts() {
        return ServerApi.getInstance().usingAlerts();
    }

    /**
     * Starts location updates if the device location is enabled and location access has been granted
     */
    public void startLocationTracking() {
        // The three false flags are passed as they stand. Only a non-null result that the user has
        // enabled can lead to tracking.
        BSDeviceLocationModel mDeviceLocationModel = BSDeviceManager.getInstance().getDeviceLocation(false, false, false);
        // All three checks must pass. A missing device location, one the user disabled, or missing
        // location access leaves updates as they are rather than stopping them.
        if (mDeviceLocationModel != null && mDeviceLocationModel.getUserEnabled() && GPSManager.getInstance().checkLocationAccess()) {
            GPSManager.getInstance().startRequestedLocationUpdates(false);
        }
    }

    /**
     * Stops location updates if there is no enabled device location
     */
    public void stopLocationTrackingIfNoDeviceLocation() {
        BSDeviceLocationModel mDeviceLocationModel = BSDeviceManager.getInstance().getDeviceLocation(false, false, false);
        if (mDeviceLocationModel == null || !mDeviceLocationModel.getUserEnabled()) {
            // A null model counts the same as a disabled one, and location access is not checked
            // before stopping.
            GPSManager.getInstance().stopLocationUpdates();
        }
    }

    /**
     * Variant of the stop check keyed on server registration instead of the user toggle: updates
     * stop when there is no device location or it is not registered on the server.
     */
    public void stopLocationTrackingIfNoAlertsForDevice() {
        BSAlertsLocationModel mDeviceLocationModel = BSDeviceManager.getInstance().getDeviceLocation(false, false, false);
        if (mDeviceLocationModel == null || !mDeviceLocationModel.isRegisteredOnServer()) {
            GPSManager.getInstance().stopLocationUpdates();
        }
    }

    /**
     * Set the main color for the SDK.
     * This color will be used throughout the SDK such as in accepting button presses and several other areas of usage.
     *
     * @param inputColor color to set. String input should be set as a 6 character hex string
     */
    public void setColorScheme(String inputColor) {
        //set color scheme
        colorScheme = inputColor;
    }

    /**
     * Set the color for the AlertInbox header
     *
     * @param inputColor the text color of the AlertInbox header
     */
    public void setAlertInboxHeaderColorScheme(String inputColor) {
        // Like every color setter here, this stores the string as given without checking that it
        // is a hex color; the matching getter returns it unchanged.
        alertInboxHeaderColorScheme = inputColor;
    }

    /**
     * Set the color for the AlertPreferences header
     *
     * @param inputColor the text color of the AlertPreferences header
     */
    public void setAlertPreferencesHeaderColorScheme(String inputColor) {
        alertPreferencesHeaderColorScheme = inputColor;
    }

    /**
     * Set the color for the Location header
     *
     * @param inputColor the text color of the Location header
     */
    public void setLocationHeaderColorScheme(String inputColor) {
        locationHeaderColorScheme = inputColor;
    }

    /**
     * Set the color for the LocationAddLocation header
     *
     * @param inputColor the text color of the LocationAddLocation header
     */
    public void setLocationAddLocationHeaderColorScheme(String inputColor) {
        locationAddLocationHeaderColorScheme = inputColor;
    }

    /**
     * Set the color for the Location name text
     *
     * @param inputColor the text color of the Location name text
     */
    public void setLocationNameTextColorScheme(String inputColor) {
        locationNameTextColorScheme = inputColor;
    }

    /**
     * Set the color for the Alert type text
     *
     * @param inputColor the color of the Alert type text
     */
    public void setAlertTypeTextColorScheme(String inputColor) {
        alertTypeTextColorScheme = inputColor;
    }

    /**
     * Set the color for the Favorite location image
     *
     * @param inputColor the color of the Favorite location image
     */
    public void setFavoriteLocationImageColorScheme(String inputColor) {
        favoriteLocationImageColorScheme = inputColor;
    }

    /**
     * Set the device token for this particular device.
     *
     * @param deviceToken the device token for this device, used for registering and it identifying to the server for alerts
     */
    public void setDeviceToken(String deviceToken) {
        // Stored in ServerApi, not here. ping, toggleAlerts and enableAlerts read it back through
        // hasDeviceToken and getDeviceToken.
        ServerApi.getInstance().setDeviceToken(deviceToken);
    }


    /**
     * Set the application key for the application
     *
     * @param appKey the application key for the application
     */
    public void setAppKey(String appKey) {
        // Stored in ServerApi; ping sends it as application_appkey.
        ServerApi.getInstance().setAppKey(appKey);
    }

    /**
     * Set the bucket ID for the application.
     *
     * @param bucketID the bucket ID for the application
     */
    public void setBucketID(String bucketID) {
        // Plain assignment with no null or empty check.
        this.bucketID = bucketID;
    }

    public void setGooglePlacesAPIKey(String key) {
        googlePlacesKey = key;
    }

    /**
     * Not checked against the size of any forecast list.
     */
    public void setCurrentHighlightedForecastPosition(int position) {
        currentHighlightedForecastPosition = position;
    }

    public void setDefaultMapType(String value) {
        defaultMapType = value;
    }

    public void setDefaultForecastRadarProductCode(String value) {
        defaultForecastRadarProductCode = value;
    }

    /**
     * Exposes the useAdaptiveBannerAds field through a differently named pair of accessors.
     */
    public void setUseAdaptiveAds(boolean useAdaptive) {
        useAdaptiveBannerAds = useAdaptive;
    }

    public boolean getUseAdaptiveAds() {
        return useAdaptiveBannerAds;
    }


    //region ***** Velocity Related Methods *****

    /**
     * Set the Velocity key and secret for the application
     *
     * @param VelocityKey the Velocity key for the application
     * @param VelocitySecret key needed for verifying and utilizing the Velocity SDK functionality
     */
    public void setForecastKeys(String VelocityKey, String VelocitySecret) {
        // Keys are stored first and the host list is set on every call, so each key change also
        // rewrites SDKConfiguration's hosts.
        ServerApi.getInstance().setVelocityKeys(VelocityKey, VelocitySecret);
        // need to reset URLs here for velocity
        setVelocitySDKUrls();
    }

    /**
     * Set the forecast units to be used in the forecast SDK
     *
     * @param units the forecast units to be used in the forecast SDK
     */
    public void setForecastUnits(BSForecastUnits units) {
        // initialize must have run, since appContext is dereferenced below. The field is set
        // before SDKConfiguration and the listeners, so a listener calling getUnits inside
        // unitsUpdated already sees the new value.
        this.units = units;

        //set the units in velocity
        if (units == BSForecastUnits.Metric) {
            // Mirrors the choice into the static SDKConfiguration field: Metric maps to Metric and
            // every other value to Imperial.
            SDKConfiguration.measurementSystem = SDKConfiguration.Measurement.Metric;

            //set the default units
            SharedPreferences unitsPref = appContext.getSharedPreferences("UnitsPrefDialog", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = unitsPref.edit();
            // "metric" is the one value that initialize turns back into Metric.
            editor.putString("units", "metric");
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so a later read in the same process already sees the new value.
            editor.apply();
        } else {
            SDKConfiguration.measurementSystem = SDKConfiguration.Measurement.Imperial;

            //set the default units
            SharedPreferences unitsPref = appContext.getSharedPreferences("UnitsPrefDialog", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = unitsPref.edit();
            // Written as "standard", but initialize treats any value other than "metric" as
            // Standard, so the exact text does not matter on reload.
            editor.putString("units", "standard");
            editor.apply();
        }

        //send an 'updated' message to all our listeners
        for (BaronForecastListener listener : updateListeners) {
            // Listeners run synchronously in registration order on the caller's thread. The list
            // is iterated directly, so a listener must not add or remove listeners inside
            // unitsUpdated, or the for-each loop throws ConcurrentModificationException.
            listener.unitsUpdated();
        }
    }

    /**
     * This sets up the APIHosts array in the Velocity Services config, so that Velocity
     * can try each of the URLs to get the data it needs.
     */
    public void setVelocitySDKUrls() {
        // Hosts are given in a fixed order, a primary followed by five numbered alternates.
        // Arrays.asList yields a fixed-size list, so SDKConfiguration receives a list that cannot
        // grow or shrink.
        // The setting mobilemet.weatherApi, when given, replaces the pool with that one host.
        String weatherApi = System.getProperty("mobilemet.weatherApi");
        SDKConfiguration.setAPIHosts(weatherApi != null ? Arrays.asList(weatherApi) : Arrays.asList("https://adn.velocityweather.com/v1/", "https://adn1.velocityweather.com/v1/", "https://adn2.velocityweather.com/v1/", "https://adn3.velocityweather.com/v1/", "https://adn4.velocityweather.com/v1/", "https://adn5.velocityweather.com/v1/"));
    }

    //endregion



    //region ***** Alert Related Methods *****


    /**
     * Set the alert access key and secret for the application
     *
     * @param AlertKey the alert access key for the application
     * @param AlertSecret key needed for verifying and utilizing the Alerts SDK functionality
     */
    public void setAlertKeys(String AlertKey, String AlertSecret) {
        // The key and the secret go to two separate ServerApi setters, both called on every use.
        ServerApi.getInstance().setSharedAccessKey(AlertKey);
        ServerApi.getInstance().setSharedAccessKeySecret(AlertSecret);
    }

    /**
     * Set the shared secret
     *
     * @param AlertSharedSecret Key needed for verifying and utilizing the Alert SDK functionality
     */
    public void setAlertSharedSecret(String AlertSharedSecret) {
        // Kept apart from the secret set in setAlertKeys; ServerApi receives it through its own
        // setter.
        ServerApi.getInstance().setSharedSecret(AlertSharedSecret);
    }



    //region ***** Alert locations *****

    /**
     * Get the latitude of the alert location
     *
     * @return the latitude
     */
    public double getAlertLat() {
        // Still returns the last value after clearAlertLocation, so check isAlertLocationSet
        // first.
        return alertLat;
    }

    /**
     * Get the longitude of the alert location
     *
     * @return the longitude
     */
    public double getAlertLon() {
        return alertLon;
    }

    /**
     * Get the list of coordinates of the alert locations
     *
     * @return the coordinate list
     */
    public LatLng[] getAlertLocations() {
        // Returns the stored reference itself, so changes the caller makes to the array are seen
        // here too.
        return alertLocations;
    }

    /**
     * Check if the latitude and longitude has been set
     *
     * @return true if the alert location has been set, false otherwise
     */
    public boolean isAlertLocationSet() {
        return alertLocationSet;
    }

    /**
     * Mark the alert location as no longer set
     */
    public void clearAlertLocation() {
        // Only the flag is lowered; alertLat, alertLon and alertLocations keep their values.
        this.alertLocationSet = false;
    }

    /**
     * Clear a list of coordinates to an alert
     */
    public void clearAlertLocations() {
        // alertLocationSet stays as it was, so isAlertLocationSet can still return true after this
        // call.
        this.alertLocations = null;
    }

    /**
     * Set a single alert location to focus on
     *
     * @param Lat the latitude to be focused on
     * @param Lon the longitude to be focused on
     */
    public void setAlertLocation(double Lat, double Lon) {
        this.alertLat = Lat;
        this.alertLon = Lon;
        // Any call marks the location as set, including one with 0.0, 0.0.
        alertLocationSet = true;
    }

    /**
     * Set a list of alert locations to focus on
     *
     * @param Coords the list of coords to be focused on
     */
    public void setAlertLocations(LatLng[] Coords) {
        // Keeps the caller's array reference without copying it. A null array still raises
        // alertLocationSet.
        this.alertLocations = Coords;
        alertLocationSet = true;
    }

    /**
     * Add a listener that is notified when the forecast units change
     */
    public void addUpdateListener(BaronForecastListener i) {
        // Duplicates are allowed: a listener added twice receives unitsUpdated twice.
        this.updateListeners.add(i);
    }

    /**
     * Remove a previously added update listener
     */
    public void removeUpdateListener(BaronForecastListener i) {
        // List.remove(Object) drops only the first equal entry, so a listener added twice needs
        // two removals.
        this.updateListeners.remove(i);
    }

    /**
     * Toggles whether or not the device is subscribed and alerts are activated. Does not remove a subscription if one has already been made.
     */
    public void toggleAlerts(CompletionHandler completionHandler) {
        // error to handle if notifications are deactivated
        if (!ServerApi.getInstance().isAlertsActive() && !ServerApi.getInstance().hasDeviceToken()) {
            // Fails fast with no server call when alerts are inactive and ServerApi has no device
            // token. A java.lang.Error is handed to onFailure as the Throwable.
            completionHandler.onFailure(new Error("Notifications for this app has been deactivated. Please activate it again in the Notification Center of your phone."));
            return;
        }

        // if not registered
        if (!ServerApi.getInstance().hasSubscriptionId() && !ServerApi.getInstance().isAlertsActive()) {
            // With no subscription and alerts inactive, registration and activation happen in one
            // call. The favorite locations are registered only after that succeeds, so the
            // caller's onSuccess fires after both steps, and a failure at either step reaches
            // onFailure once.
            ServerApi.getInstance().registerAndActivate(new PostCompletionHandler() {
                @Override
                public void onSuccess(JSONObject object) {
                    //register locations and create subscriptions
                    BSFavLocManager.getInstance().registerLocationsOnServer(new CompletionHandler() {
                        @Override
                        public void onSuccess() {
                            completionHandler.onSuccess();
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            completionHandler.onFailure(error);
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error) {
                    completionHandler.onFailure(error);
                }
            });
            // Returning here keeps the toggle branch below from also running while registration is
            // in flight.
            return;
        }

        // Reached only when a subscription exists or alerts are active, and it flips the active
        // state. Example: active leads to deactivate; a second call, now inactive with a
        // subscription, leads to activate, so two calls end where they started.
        if (ServerApi.getInstance().isAlertsActive()) {
            // active so make inactive
            ServerApi.getInstance().deactivate(new PostCompletionHandler() {
                @Override
                public void onSuccess(JSONObject object) {
                    completionHandler.onSuccess();
                }

                @Override
                public void onFailure(Throwable error) {
                    completionHandler.onFailure(error);
                }
            });

        } else {
            // inactive so make active
            ServerApi.getInstance().activate(new PostCompletionHandler() {
                @Override
                public void onSuccess(JSONObject object) {
                    completionHandler.onSuccess();
                }

                @Override
                public void onFailure(Throwable error) {
                    completionHandler.onFailure(error);
                }
            });
        }
    }

    /**
     * Enable alerts for the device.
     */
    public void enableAlerts(CompletionHandler completionHandler) {
        // error to handle if notifications have been deactivated
        if (!ServerApi.getInstance().isAlertsActive() && !ServerApi.getInstance().hasDeviceToken()) {
            // Same fail-fast check as toggleAlerts, reporting through the same Error message.
            completionHandler.onFailure(new Error("Notifications for this app has been deactivated. Please activate it again in the Notification Center of your phone."));
            return;
        }

        //if not registered
        if (!ServerApi.getInstance().hasSubscriptionId() && !ServerApi.getInstance().isAlertsActive()) {
            // Same register, then register-locations chain as in toggleAlerts.
            ServerApi.getInstance().registerAndActivate(new PostCompletionHandler() {
                @Override
                public void onSuccess(JSONObject object) {
                    //register locations and create subscriptions
                    BSFavLocManager.getInstance().registerLocationsOnServer(new CompletionHandler() {
                        @Override
                        public void onSuccess() {
                            completionHandler.onSuccess();
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            completionHandler.onFailure(error);
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error) {
                    completionHandler.onFailure(error);
                }
            });
            return;
        }

        //if not activated
        if (!ServerApi.getInstance().isAlertsActive()) {
            // Activation runs only when alerts are inactive. When they are already active and a
            // subscription exists, this method makes no server call.
            ServerApi.getInstance().activate(new PostCompletionHandler() {
                @Override
                public void onSuccess(JSONObject object) {
                    completionHandler.onSuccess();
                }

                @Override
                public void onFailure(Throwable error) {
                    completionHandler.onFailure(error);
                }
            });
        } else {
            completionHandler.onSuccess();
        }
    }


    /**
     * Turns a location's subscriptions into the list of maps that ping sends. A null location or a
     * null subscription list yields an empty list, never null. Example: two subscriptions, one
     * subscribed, give two maps carrying their uuids with is_subscribed true and false.
     */
    private ArrayList<HashMap<String, Object>> makeSubscriptionArray(BSLocationModel loc) {
        ArrayList<HashMap<String, Object>> subs = new ArrayList<HashMap<String, Object>>();
        if (loc == null || loc.getSubscriptions() == null) {
            return subs;
        }
        for (BSSubscription sub : loc.getSubscriptions()) {
            HashMap<String, Object> subMap = new HashMap<String, Object>();
            String uuid = sub.getUuid();
            // The subscription's uuid is sent under the alert_type_id key.
            subMap.put("alert_type_id", uuid);
            subMap.put("is_subscribed", sub.isSubscribed());
            subs.add(subMap);
        }
        return subs;
    }

    /**
     * Records a pending pan; the target is read back through getMapAutoPanLat and
     * getMapAutoPanLon.
     */
    public void setMapPanDestination(double latitude, double longitude) {
        this.mapAutoPanRequested = true;
        this.mapAutoPanLat = latitude;
        this.mapAutoPanLon = longitude;
    }

    /**
     * Consumes the request: it returns the flag, then clears it. After one setMapPanDestination,
     * the first call returns true and every later call returns false until the next set.
     */
    public boolean isMapAutoPanRequested() {
        boolean mapRequested = this.mapAutoPanRequested;
        this.mapAutoPanRequested = false;
        return mapRequested;
    }

    /**
     * Perform a 'ping' operation to the alerts server, syncing
     * the local subscriptions with those on the server
     */
    public void ping() {
        // Without a subscription id or a device token there is nothing to sync, so the method
        // returns without sending anything or reporting an error.
        if (ServerApi.getInstance().getSubscriptionId() == null || !ServerApi.getInstance().hasDeviceToken()) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("delivery_token", ServerApi.getInstance().getDeviceToken());
        // delivery_type is always "GCM".
        params.put("delivery_type", "GCM");
        // Sends the local active flag as the text "active" or "inactive".
        String status = ServerApi.getInstance().isAlertsActive() ? "active" : "inactive";
        params.put("status", status);
        params.put("application_appkey", ServerApi.getInstance().getAppKey());
        // When ServerApi has no language code, the key is left out entirely rather than sent as
        // null.
        if (ServerApi.getInstance().getLanguageCode() != null) {
            params.put("language_code", ServerApi.getInstance().getLanguageCode());
        }
        // ping fav locations
        List<BSLocationModel> favLocs = BSFavLocManager.getInstance().getLocations();
        ArrayList<HashMap<String, Object>> locsMaps = new ArrayList<>();

        //add in the device location model if it can be returned
        BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getDeviceLocation(true, true, true);
        // The device location is appended to the list returned by getLocations, so it is sent
        // after the favorites. With a null result, only the favorites go out.
        if (deviceLocation != null) {
            favLocs.add(deviceLocation);
        }

        for (BSLocationModel loc : favLocs) {
            // Starts from ServerApi's map for the location, drops its "active" entry, then adds
            // location_id and the subscriptions list.
            HashMap<String, Object> locMap = ServerApi.getInstance().locationHashMap(loc);
            locMap.remove("active");
            locMap.put("location_id", loc.getUuid());
            ArrayList<HashMap<String, Object>> subs = makeSubscriptionArray(loc);
            locMap.put("subscriptions", subs);
            locsMaps.add(locMap);
        }
        params.put("locations", locsMaps);
        // The whole payload goes out in one ping call, and this method takes no callback for the
        // result.
        ServerApi.getInstance().ping(params);
    }

    /**
     * Units of measurement used by the forecast SDK
     */
    public enum BSForecastUnits {
        /**
         * Forecast units are set to show standard units of measurement
         */
        Standard,

        /**
         * Forecast units are set to show metric units of measurement
         */
        Metric
    }

    /**
     * Callback the host supplies to show a map for given coordinates. The static field below stays
     * null until it is assigned, so readers must check for null.
     */
    public interface MapButtonHandler {
        public void showMapAtLatLon(LatLng[] coords);
    }
    public static MapButtonHandler mapButtonHander = null;

    /**
     * Host-supplied callback for opening the alerts view; null until the host assigns it.
     */
    public interface AlertsViewHandler {
        public void showAlertsView();
    }
    public static AlertsViewHandler alertsViewHandler = null;


    /**
     * Host-supplied callback for purging the access key; null until the host assigns it.
     */
    public interface PurgedKeyHandler {
        public void purgeAccessKey();
    }
    public static PurgedKeyHandler purgedKeyHandler = null;





    //endregion
}
