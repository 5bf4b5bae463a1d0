/*
 * Holds process-wide SDK settings in static fields: the access key and secret, the API and maps
 * host lists, the measurement system, and the shared APIClient and host controllers built from
 * them. Each setter validates its input, stores it, then pushes it into the matching shared
 * object, so later signURL calls and host lookups see the new values. Until
 * setSharedAccessKeyAndSecret runs, the shared client holds no keys and every URL it builds is
 * unsigned.
 */
package com.bradanor.velocityweather.Core;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.bradanor.velocityweather.Core.Client.APIClient;
import com.bradanor.velocityweather.Core.Client.Credential;
import com.bradanor.velocityweather.Core.Client.HostsController;
import com.bradanor.velocityweather.Core.Client.IAPIClient;
import com.bradanor.velocityweather.Core.Client.IHostsController;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Arrays;
import java.util.List;

/**
 * Specify the configuration, like Keys and hosts, used to perform the API calls to Velocity Weather.
 */
public class SDKConfiguration {
    /**
     * Defines the measurements system used in the vector layers.
     */
    public enum Measurement {
        /**
         * US system. Miles, knots, etc.
         */
        Imperial(0),

        /**
         * Used worldwide. Kilometer, milibars, etc.
         */
        Metric(1);

        /**
         * Integer code returned by value(): Imperial is 0 and Metric is 1.
         */
        private final int value;
        Measurement(int i) { value = i; }
        public int value() { return value; }
    }

    private static String sharedAccessKey = "";
    private static String sharedAccessKeySecret = "";
    private static List<String> apiHosts = Arrays.asList(System.getProperty("mobilemet.weatherApi", "https://cdn.velocityweather.com/v1/"));
    private static List<String> mapsHosts = Arrays.asList(System.getProperty("mobilemet.weatherMaps", "https://maps.velocityweather.com/v1/"));
    /**
     * One client serves the whole process, so every caller shares its Credential and that
     * Credential's signature cache.
     */
    private static APIClient apiClient = new APIClient(new Credential());

    /**
     * These must stay below the host list fields, because static initializers run top to bottom
     * and would otherwise hand the controllers a null list; each controller copies the list into
     * its own storage.
     */
    private static IHostsController apiHostController = new HostsController(apiHosts);
    private static IHostsController mapsHostController = new HostsController(mapsHosts);

    /**
     * The measurement system that will be used on layers. Imperial by default.
     */
    public static Measurement measurementSystem = Measurement.Imperial;

    private SDKConfiguration() {
    }

    public static IAPIClient getAPIClient() {
        return apiClient;
    }

    public static IHostsController getAPIHostController() {
        return apiHostController;
    }

    /**
     * Returns the list last passed to setAPIHosts, not a copy, or the default list, which
     * Arrays.asList makes fixed-size.
     */
    public static List<String> getAPIHosts() {
        return apiHosts;
    }

    public static IHostsController getMapsHostController() {
        return mapsHostController;
    }

    public static List<String> getMapsHosts() {
        return mapsHosts;
    }

    public static String getSharedAccessKey() {
        return sharedAccessKey;
    }

    public static String getSharedAccessKeySecret() {
        return sharedAccessKeySecret;
    }

    /**
     * Provide the host for Velocity.
     * @param host The host.
     */
    public static void setAPIHost(@NonNull String host) {
        Preconditions.checkNotNull(host, "hosts cannot be null or empty");
        // Builds a one-element fixed-size list; all validation of the list and its propagation to
        // the controller happen in setAPIHosts.
        setAPIHosts(Arrays.asList(host));
    }

    /**
     * Provide a list of host for Velocity.
     * @param hosts The host list
     */
    public static void setAPIHosts(@NonNull @Size(min = 1) List<String> hosts){
        Preconditions.checkNotNullOrEmpty(hosts, "hosts cannot be null or empty");
        // The stored reference and the controller's copy are separate, so changing the caller's
        // list afterwards alters what getAPIHosts returns but not the hosts the controller hands
        // out.
        apiHosts = hosts;
        apiHostController.set(apiHosts);
    }

    /**
     * Sets the URL for the Velocity Maps engine.
     * @param host The host.
     */
    public static void setMapsHost(@NonNull String host){
        Preconditions.checkNotNullOrEmpty(host, "hosts cannot be null or empty");
        setMapsHosts(Arrays.asList(host));
    }

    /**
     * Sets the host list for the Velocity Maps engine.
     * @param hosts The host list.
     */
    public static void setMapsHosts(@NonNull @Size(min = 1) List<String> hosts){
        Preconditions.checkNotNullOrEmpty(hosts, "hosts cannot be null or empty");
        mapsHosts = hosts;
        mapsHostController.set(mapsHosts);
    }

    /**
     * Provide the shared access keys for Velocity. Uses the API Client to compute the signatures for the urls.
     * @param accessKey The key.
     * @param accessKeySecret The secret.
     */
    public static void setSharedAccessKeyAndSecret(@NonNull String accessKey, @NonNull String accessKeySecret) {
        Preconditions.checkNotEmpty(accessKey, "shared access key can't be empty");
        Preconditions.checkNotEmpty(accessKeySecret, "shared access key secret can't be empty");

        sharedAccessKey = accessKey;
        sharedAccessKeySecret = accessKeySecret;
        // From this call on, signURL inserts the access key segment and appends a signature.
        apiClient.setKeyAndSecret(sharedAccessKey, sharedAccessKeySecret);
    }

    /**
     * Gets the version name of the sdk.
     * @return The version name.
     */
    public static String getVersionName() {
        return "feature/mapbox2-Undefined version name-release";
    }
}
