/*
 * Keeps one shared client that holds a device's alert-subscription credentials and state, signs
 * requests with HMAC-SHA1 and sends JSON over a single Volley queue. A typical subscriber call
 * works in five steps. It checks subscriptionId, builds the URL from sharedAccessKey plus a ts/sig
 * query from getFullSig, and sends it through runRequest. It then parses the reply and passes it
 * to evaluateKeys, which may regenerate the keys or re-register the device before the caller hears
 * back. Signed calls need sharedAccessKey and mac set first, and subscriber calls need
 * subscriptionId; register and registerAndActivate chain provisioning, registration and activation
 * in that order. All of this state is saved to, and loaded from, one SharedPreferences entry as
 * JSON through ServerApiData and its Gson adapters.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.sybemex.forecastsdk.interfaces.AccessKeysCompletionHandler;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSAlertsLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.utils.Assert;
import com.sybemex.forecastsdk.utils.Logger;
import com.sybemex.forecastsdk.utils.Util;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach the one instance through getInstance, because the constructor is private. The
 * nested ServerApiData reads and writes its private fields directly when saving and loading.
 */
class ServerApi {
    /**
     * Log tag used only by the registration path.
     */
    private static final String TAG = "Server";

    /**
     * Server error_code values that runRequest forwards as a JSON body and that accessKeyPurged
     * and accessKeyMismatch compare against. The first leads to key regeneration and the second to
     * re-registration, unless BaronForecast.disableAccessKeyRegenerate is set.
     */
    private static final long kINVALID_ACCESS_KEY_ERROR_CODE = 800103;
    private static final long MISMATCH_ACCESS_KEY_ERROR_CODE = 403101;
    /**
     * Random identifier made once per class load, with its dashes removed to leave 32 hex
     * characters. appId sends it as the provisioning context, so each process start presents a new
     * value.
     */
    private static final String uuid = UUID.randomUUID().toString().replaceAll("-", "");
    /**
     * Created lazily by getInstance. save snapshots this instance and load copies data into it,
     * whichever instance those methods are called on.
     */
    private static ServerApi sharedInstance;

    /**
     * Log tag for failures in token fetching, key provisioning, key updates and loading.
     */
    private static final String kLogTag = "BSCombo! ServerApi";
    /**
     * The {appkey} placeholder is replaced with appKey by both provisioning methods, after apiHost
     * has swapped in any host override.
     */
    private final String authUrl = "https://api.velocityweather.com/v1/{appkey}/sharedkey";
    /**
     * Base of every v2 signed URL unless the system property mobilemet.alertsApi supplies another;
     * newSecureAlertsUrl appends the key and method path.
     */
    private final String secureAlertsUrl = "https://alerts-v2.velocityweather.com/v2/";
    /**
     * Restored by load and saved by save; updateNewLanguageCode and register do not write it.
     */
    private String languageCode;

    /**
     * Stores the key and pushes the pair to SDKConfiguration only once both halves are non-null.
     * Calling the two setters in either order therefore configures it as soon as the second value
     * arrives.
     */
    public void setVelocityPublicKey(String velocityPublicKey) {
        this.velocityPublicKey = velocityPublicKey;
        if (this.velocityPublicKey != null && this.velocityPrivateKey != null) {
            SDKConfiguration.setSharedAccessKeyAndSecret(this.velocityPublicKey, this.velocityPrivateKey);
        }
    }

    /**
     * Mirror of setVelocityPublicKey: the SDKConfiguration update waits until both keys are set.
     */
    public void setVelocityPrivateKey(String velocityPrivateKey) {
        this.velocityPrivateKey = velocityPrivateKey;
        if (this.velocityPublicKey != null && this.velocityPrivateKey != null) {
            SDKConfiguration.setSharedAccessKeyAndSecret(this.velocityPublicKey, this.velocityPrivateKey);
        }
    }

    /**
     * Receives the raw response body. It gets null when the request failed without an access-key
     * error, as decided in runRequest.
     */
    private interface RequestTaskListener {
        void requestCompleted(String response);
    }

    /**
     * Private constructor ensures that a ServerApi cannot be constructed outside of this class.
     * Please access ServerApi through its static method getInstance().
     */
    private ServerApi() {
        // Every request goes through this one queue, built on the application context.
        // ApplicationContextManager must therefore already hold a context when getInstance first
        // runs.
        this.requestQueue = Volley.newRequestQueue(ApplicationContextManager.getInstance().getAppContext());
    }

    /**
     * This method gets the shared instance of ServerApi, creating it on first use.
     *
     * @return The shared instance of ServerApi.
     */
    public static ServerApi getInstance() {
        // Creates the instance on the first call and returns the same object afterwards. There is
        // no locking, so the first call is expected to come from one thread.
        if (sharedInstance == null) {
            sharedInstance = new ServerApi();
        }
        return sharedInstance;
    }

    /**
     * Shared by every method that sends a request; nothing else adds to it.
     */
    private final RequestQueue requestQueue;

    /**
     * Push token sent as delivery_token. It is written by setDeviceToken, getFMToken and loadData.
     */
    private String deviceToken;
    /**
     * Subscriber id embedded in every subscriber path. When it is null or empty, those calls fail
     * before any request is built.
     */
    String subscriptionId;
    /**
     * Fills the {appkey} slot of the provisioning URL and is also sent as application_appkey on
     * registration.
     */
    private String appKey;
    /**
     * Posted as open_shared_key_secret to obtain sharedAccessKey and sharedAccessKeySecret;
     * usingAlerts tests only this field.
     */
    private String sharedSecret;
    /**
     * Key placed in every v2 path and signed text. A null value sends register and
     * registerAndActivate through provisioning first.
     */
    private String sharedAccessKey;
    /**
     * Secret behind mac. It is never sent, only used to build the signing key.
     */
    private String sharedAccessKeySecret;
    /**
     * Velocity pair handed to SDKConfiguration by the setters; usingVelocity needs both to be set.
     */
    private String velocityPublicKey;
    private String velocityPrivateKey;
    /**
     * While true, registerAndActivate returns at once with a null result. It is persisted under
     * the key loggedIn.
     */
    Boolean alertsActive = false;

    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * HMAC-SHA1 keyed with sharedAccessKeySecret and rebuilt by setSharedAccessKeySecret.
     * getFullSig, getLocationsSig and the old-key token in updateAccessKeys all sign with it, so
     * it must be set before any signed request.
     */
    private Mac mac = null;

    public Boolean hasDeviceToken() {
        return deviceToken != null;
    }

    public Boolean hasSubscriptionId() {
        return subscriptionId != null;
    }

    public Boolean hasSharedSecret() {
        return sharedSecret != null;
    }

    public Boolean hasSharedAccessKey() {
        return sharedAccessKey != null;
    }

    public Boolean hasSharedAccessKeySecret() {
        return sharedAccessKeySecret != null;
    }

    /**
     * Registration is judged only by a non-null subscriptionId; no server check is made.
     */
    public Boolean isRegistered() {
        return hasSubscriptionId();
    }

    /**
     * Alerts count as in use as soon as an open shared secret is configured, whether or not keys
     * have been provisioned yet.
     */
    public Boolean usingAlerts() {
        return sharedSecret != null;
    }

    public Boolean usingVelocity() {
        return velocityPublicKey != null && velocityPrivateKey != null;
    }

    public Boolean isAlertsActive() {
        return alertsActive;
    }

    /**
     * The field takes the new token at once, before the server sees it. The firebase_token flag
     * and a save follow only if the server update succeeds, and failures are dropped. Without a
     * subscriptionId, updateNewDeviceToken fails immediately, so before registration only the
     * in-memory field changes.
     */
    public void setDeviceToken(String deviceToken) {
        // Set device token
        this.deviceToken = deviceToken;

        // Same preferences file that load and save use. The firebase_token flag stored there tells
        // generateDeviceToken whether the current token has reached the server.
        final SharedPreferences prefs = ApplicationContextManager.getInstance().getAppContext().getSharedPreferences(
                "com.sybemex.forecastsdk.forecast", Context.MODE_PRIVATE);

        updateNewDeviceToken(this.deviceToken,
                new CompletionHandler() {
                    @Override
                    public void onSuccess() {
                        // Remember that the token has been sent to the server
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("firebase_token", true);
                        editor.apply();
                        // Persists the new token, which save reads from the shared instance.
                        save();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // Nothing we can do here
                    }
                });
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setAlertsActive(Boolean alertsActive) {
        this.alertsActive = alertsActive;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSharedSecret(String sharedSecret) {
        this.sharedSecret = sharedSecret;
    }

    public void setSharedAccessKey(String sharedAccessKey) {
        this.sharedAccessKey = sharedAccessKey;
    }

    /**
     * Also rebuilds mac from the secret. If initMac throws, for example for a null secret, the
     * stack trace is printed and mac keeps whatever key it held before.
     */
    public void setSharedAccessKeySecret(String sharedAccessKeySecret) {
        this.sharedAccessKeySecret = sharedAccessKeySecret;
        // The log line reports only whether a secret is present, never its value.
        Logger.iLog("BSCombo!", "ServerApi setSharedAccessKeySecret with key: " + (this.sharedAccessKeySecret != null ? "<redacted>" : "null"), getContext());
        try {
            this.mac = initMac(this.sharedAccessKeySecret);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the per-process random context sent with each provisioning request.
     */
    private String appId() {
        return uuid;
    }

    /**
     * Every log call in this class passes this application context.
     */
    public Context getContext() {
        return ApplicationContextManager.getInstance().getAppContext();
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Determines if the JSONObject has an invalid access key error, and handles
     * any action necessary.
     *
     * @return true if the key is invalid and should be regenerated, false otherwise. If the
     * disableAccessKeyRegenerate flag is set, the purged key handler is notified instead.
     */
    private boolean accessKeyPurged(JSONObject jsonObject) {
        // A null object gives false, and so does a missing or non-numeric error_code, which stays
        // at -1. Any other code gives false as well.
        if (jsonObject != null) {
            long errorCode = -1;
            try {
                errorCode = jsonObject.getLong("error_code");
            } catch (JSONException ignored) {
            }
            // Regeneration is requested only while BaronForecast.disableAccessKeyRegenerate is
            // off. Example: error_code equal to kINVALID_ACCESS_KEY_ERROR_CODE with the flag off
            // returns true. With the flag on, purgedKeyHandler, if set, is asked to purge and the
            // caller still gets false.
            if (errorCode == kINVALID_ACCESS_KEY_ERROR_CODE && !BaronForecast.disableAccessKeyRegenerate) {
                return true;
            } else if (errorCode == kINVALID_ACCESS_KEY_ERROR_CODE && BaronForecast.disableAccessKeyRegenerate) {
                if (BaronForecast.purgedKeyHandler != null) {
                    BaronForecast.purgedKeyHandler.purgeAccessKey();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Determines if the JSONObject has an error indicating the account no longer matches the
     * access key.
     *
     * @return true if the access key doesn't match and the device should re-register, false
     * otherwise. If the disableAccessKeyRegenerate flag is set, the purged key handler is
     * notified instead.
     */
    private boolean accessKeyMismatch(JSONObject jsonObject) {
        // Same parsing as accessKeyPurged, but compared with MISMATCH_ACCESS_KEY_ERROR_CODE. A
        // match with the flag off sends evaluateKeys into reRegisterForAlerts.
        if (jsonObject != null) {
            long errorCode = -1;
            try {
                errorCode = jsonObject.getLong("error_code");
            } catch (JSONException ignored) {
            }
            if (errorCode == MISMATCH_ACCESS_KEY_ERROR_CODE && !BaronForecast.disableAccessKeyRegenerate) {
                return true;
            } else if (errorCode == MISMATCH_ACCESS_KEY_ERROR_CODE && BaronForecast.disableAccessKeyRegenerate) {
                // The flag-on branch only notifies the handler. Both it and the no-handler case
                // end at the final return false.
                if (BaronForecast.purgedKeyHandler != null) {
                    BaronForecast.purgedKeyHandler.purgeAccessKey();
                }
            }
        }
        return false;
    }

    /**
     * Generate a new set of keys and update our keys and the keys back on the server.
     */
    void generateAndUpdateNewAccessKeys(@NonNull final CompletionHandler completionHandler) {
        // The new key and secret stay only in memory until updateAccessKeys gets a reply without
        // error_code. Only then are they stored and saved, so a failed exchange leaves the old
        // credentials in use.
        provisionAccessKeysWithoutSetting(
                new AccessKeysCompletionHandler() {
                    @Override
                    public void onSuccess(String key, String secret) {
                        updateAccessKeys(key, secret,
                                new CompletionHandler() {
                                    @Override
                                    public void onSuccess() {
                                        completionHandler.onSuccess();
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        completionHandler.onFailure(throwable);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        completionHandler.onFailure(throwable);
                    }
                });

    }

    /**
     * Fetches a Firebase token if there is none yet or it has not been stored, then updates the
     * device token on the server.
     */
    public void generateDeviceToken(@NonNull final CompletionHandler completionHandler) {

        // A fetch is needed when no token is held.
        boolean needsToken = deviceToken == null;

        final SharedPreferences prefs = ApplicationContextManager.getInstance().getAppContext().getSharedPreferences(
                "com.sybemex.forecastsdk.forecast", Context.MODE_PRIVATE);

        // False when no token has been confirmed by the server, for example on first install or
        // after a failed update.
        boolean firebaseTokenExists = prefs.getBoolean("firebase_token", false);

        // Example: a token restored by load with the flag false is fetched again and resent. A
        // held token with the flag true needs no request at all.
        if (needsToken || !firebaseTokenExists) {
            getFMToken(
                    new CompletionHandler() {
                        @Override
                        public void onSuccess() {
                            // Update device token back on server
                            SharedPreferences.Editor editor = prefs.edit();
                            // The flag and a save come as soon as a token has been fetched, before
                            // updateNewDeviceToken runs; the caller learns that later call's
                            // outcome.
                            editor.putBoolean("firebase_token", true);
                            editor.apply();
                            save();
                            // Reads the field that getFMToken has just written, not a value
                            // captured earlier.
                            updateNewDeviceToken(deviceToken,
                                    new CompletionHandler() {
                                        @Override
                                        public void onSuccess() {
                                            completionHandler.onSuccess();
                                        }

                                        @Override
                                        public void onFailure(Throwable throwable) {
                                            completionHandler.onFailure(throwable);
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            completionHandler.onFailure(throwable);
                        }
                    });
        } else {
            // Token held and flag set: nothing is sent and success is reported at once.
            completionHandler.onSuccess();
        }
    }

    private void getFMToken(final CompletionHandler completionHandler) {
        // The callback writes deviceToken straight into the field, so callers read the new token
        // from the field after onSuccess rather than from an argument.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful()) {
                            try {
                                // getResult can throw even on a successful task; that case is
                                // logged and reported as a failure, leaving the field unchanged.
                                deviceToken = task.getResult();
                            } catch (Exception e) {
                                Logger.eLog(kLogTag, "getFMToken produced an exception: " + e.getLocalizedMessage(), getContext());
                                completionHandler.onFailure(e);
                                return;
                            }
                            completionHandler.onSuccess();
                        } else {
                            // A failed task passes its own exception when it has one; otherwise a
                            // generic exception is made so onFailure never gets null.
                            completionHandler.onFailure(task.getException() != null
                                    ? task.getException()
                                    : new Exception("getFMToken failed to fetch a token."));
                        }
                    }
                });
    }

    /**
     * Updates the language code of the subscriber on the server.
     */
    void updateNewLanguageCode(final String languageCode, @NonNull final PostCompletionHandler completionHandler) {
        // Fails before any request when there is no subscription id, since the path is built from
        // it.
        if (this.subscriptionId == null || this.subscriptionId.isEmpty()) {
            reportFailure(
                    "Failure to update language code with server but to empty subscription id.",
                    completionHandler);
            return;
        }

        String fullUrl;
        String url;
        try {
            url = newSecureAlertsUrl("subscriber/" + this.subscriptionId);
            // The empty extra string selects the ts-only form of the signed text in getFullSig.
            fullUrl = url + "?" + getFullSig("subscriber/" + this.subscriptionId, "");
        } catch (Exception e) {
            completionHandler.onFailure(e);
            return;
        }

        HashMap<String, Object> params = new HashMap<>();

        // A null code is sent as an empty string rather than left out. The languageCode field is
        // not updated here.
        String languageCodeValue = (languageCode != null) ? languageCode : "";
        params.put("language_code", languageCodeValue);

        RequestTaskListener requestTaskListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    reportFailure("Attempting to update language code resulted in a null return.", completionHandler);
                    return;
                }

                JSONObject json = null;
                try {
                    // A body that is not JSON is reported as a failure without key checks.
                    json = new JSONObject(result);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    reportFailure("Attempting to update language code, json did not contain subscriber", completionHandler);
                    return;
                }
                evaluateKeys(json,
                        "update language code",
                        new EvaluateKeyCompletionHandler() {
                            @Override
                            public void actionWasRequired() {
                                // After keys were regenerated or the device re-registered, the
                                // whole update runs again with the same code. This rebuilds the
                                // URL and signature from the new key and subscription id; each
                                // rerun goes through evaluateKeys again.
                                updateNewLanguageCode(languageCode, completionHandler);
                            }

                            @Override
                            public void noActionRequired(JSONObject json) {
                                completionHandler.onSuccess(json);
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                completionHandler.onFailure(throwable);
                            }
                        });
            }
        };

        // PUT with a JSON body holding only language_code.
        runRequest(RequestMethodType.PUT, fullUrl, params, requestTaskListener);
    }

    /**
     * Activate a device by setting the subscriber status to "active".
     * <p/>
     * Request: PUT /v2/:sharedAccessKey/subscriber/:subscriptionId (signed)
     */
    public void activate(@NonNull final PostCompletionHandler completionHandler) {
        if (subscriptionId == null || subscriptionId.isEmpty()) {
            reportFailure(
                    "Failure to activate with server but to empty subscription id.",
                    completionHandler);
            return;
        }

        // Same subscriber path as updateNewLanguageCode and updateNewDeviceToken; only the body
        // differs.
        final String urlBase = "subscriber/" + subscriptionId;
        String fullUrl;
        try {
            fullUrl = newSecureAlertsUrl(urlBase) + "?" + getFullSig(urlBase, "");
        } catch (Exception e) {
            completionHandler.onFailure(e);
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        // The body holds just the status field, so other subscriber fields are not sent.
        params.put("status", "active");

        RequestTaskListener requestTaskListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    reportFailure(
                            "Attempting to activate subscriber, server return was null.",
                            completionHandler);
                    return;
                }

                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A non-JSON reply fails here, with the parser's message attached.
                    completionHandler.onFailure(new Exception("Attempting to activate subscriber, fetching subscriber caused an exception: " + e.getMessage()));
                    return;
                }

                // The key check's outcome and the caller's handler go to ActivateKeyHandler
                // together.
                evaluateKeys(json,
                        "activating subscriber",
                        new ActivateKeyHandler(ServerApi.this, completionHandler));
            }
        };

        runRequest(RequestMethodType.PUT, fullUrl, params, requestTaskListener);
    }

    /**
     * Deactivates a device by setting the subscriber status to "inactive".
     * <p/>
     * Request: PUT /v2/:sharedAccessKey/subscriber/:subscriptionId (signed)
     */
    public void deactivate(@NonNull final PostCompletionHandler completionHandler) {
        if (subscriptionId == null || subscriptionId.isEmpty()) {
            reportFailure(
                    "Failure to deactivate with server but to empty subscription id.",
                    completionHandler);
            return;
        }

        final String urlBase = "subscriber/" + subscriptionId;
        String fullUrl;
        try {
            fullUrl = newSecureAlertsUrl(urlBase) + "?" + getFullSig(urlBase, "");
        } catch (Exception e) {
            completionHandler.onFailure(e);
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        // Mirror of activate with status inactive.
        params.put("status", "inactive");

        RequestTaskListener requestTaskListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    reportFailure(
                            "Deactivating a subscriber resulted in a null server result.",
                            completionHandler);
                    return;
                }

                // Unlike activate, a body that is not JSON leaves json null and still goes to
                // evaluateKeys. Both key checks return false for null, so the handler gets
                // noActionRequired with null.
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                evaluateKeys(json,
                        "deactivate a subscriber",
                        new DeactivateKeyHandler(ServerApi.this, completionHandler));
            }
        };

        runRequest(RequestMethodType.PUT, fullUrl, params, requestTaskListener);
    }

    /**
     * Retrieve the alert notices for this subscriber.
     * <p/>
     * Request: GET /v2/:sharedAccessKey/subscriber/:subscriptionId/notices (signed)
     *
     * @param completionHandler A PostCompletionHandler that will be used to return any results or errors
     */
    public void retrieveAlerts(@NonNull final PostCompletionHandler completionHandler) {
        if (subscriptionId == null || subscriptionId.isEmpty()) {
            reportFailure(
                    "Failure to retrieve alerts with server but to empty subscription id.",
                    completionHandler);
            return;
        }

        // Read-only subscriber path, so it is sent as a GET with no body.
        final String urlBase = "subscriber/" + subscriptionId + "/notices";
        String fullUrl;
        try {
            fullUrl = newSecureAlertsUrl(urlBase) + "?" + getFullSig(urlBase, "");
        } catch (Exception e) {
            completionHandler.onFailure(e);
            return;
        }

        RequestTaskListener requestTaskListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    reportFailure(
                            "Retrieving Alerts resulted in null from server.",
                            completionHandler);
                    return;
                }

                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    completionHandler.onFailure(new Exception("Retrieving Alerts resulted in json exception from server."));
                    return;
                }

                evaluateKeys(json,
                        "retrieve alerts",
                        new RetrieveAlertsKeyHandler(ServerApi.this, completionHandler));
            }
        };

        // Null params make getBody return an empty array.
        runRequest(RequestMethodType.GET, fullUrl, null, requestTaskListener);
    }

    /**
     * Register the current device with its current device token.
     */
    public void register(@NonNull final CompletionHandler completionHandler) {
        // Uses the current deviceToken field, which may still be null before a token has been
        // fetched.
        this.register(getDeviceToken(), completionHandler);
    }

    void register(final String deviceToken, @NonNull final CompletionHandler completionHandler) {
        Logger.iLog(TAG, "-- Registration", getContext());
        // Nothing can be signed without a shared access key, so keys are provisioned first and
        // register calls itself again. The second pass finds sharedAccessKey set and goes on to
        // the POST.
        if (sharedAccessKey == null) {
            Logger.iLog(TAG, "-- Provision Keys", getContext());
            provisionAccessKeys(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    Logger.iLog(TAG, "Provision Keys: Success", getContext());
                    register(deviceToken, new CompletionHandler() {
                        @Override
                        public void onSuccess() {
                            Logger.iLog(TAG, "Registration: Success", getContext());
                            completionHandler.onSuccess();
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            Logger.iLog(TAG, "Registration: Failed: " + throwable.getMessage(), getContext());
                            // Wraps the inner failure so the caller sees both the message and the
                            // original cause.
                            completionHandler.onFailure(new Exception("Register resulted in an error: " + throwable.getMessage(), throwable));
                            return;
                        }
                    });
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Logger.iLog(TAG, "Provision Keys: Failed: " + throwable.getMessage(), getContext());
                    completionHandler.onFailure(new Exception("Provision Keys resulted in an error: " + throwable.getMessage(), throwable));
                    return;
                }
            });
            return;
        }

        String fullUrl;
        String url;
        try {
            url = newSecureAlertsUrl("subscriber/");
            // Registration signs the path subscriber/ with its trailing slash, matching the URL
            // built on the line above.
            fullUrl = url + "?" + getFullSig("subscriber/", "");
        } catch (Exception e) {
            completionHandler.onFailure(e);
            return;
        }

        // The device's current language is sent only when it is known; the languageCode field is
        // not consulted.
        String languageCode = Util.getLanguageCodeFromDevice();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("delivery_token", deviceToken);
        // Fixed string, the same one updateNewDeviceToken sends.
        params.put("delivery_type", "GCM");
        params.put("application_appkey", appKey);
        // The platform's ANDROID_ID secure setting identifies the device.
        params.put("device_id", Settings.Secure.getString(ApplicationContextManager.getInstance().getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        // Sent as an empty array; initLocation posts locations separately.
        params.put("locations", new ArrayList<>());
        if (languageCode != null) {
            params.put("language_code", languageCode);
        }

        RequestTaskListener requestTaskListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    completionHandler.onFailure(new Exception("Attempt to register resulted in null result from server."));
                    return;
                }

                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    completionHandler.onFailure(new Exception("Attempt to register, converting result from server resulted in exception: " + e.getMessage()));
                    return;
                }

                // After the key check, the parsed reply and the token go to RegisterKeyHandler;
                // this method itself does not set subscriptionId.
                evaluateKeys(json,
                        "register",
                        new RegisterKeyHandler(ServerApi.this, deviceToken, completionHandler));
            }
        };

        // POST to the collection path; the signature still uses GET in its text, as for every call
        // signed by getFullSig.
        runRequest(RequestMethodType.POST, fullUrl, params, requestTaskListener);
    }

    /**
     * Register the current device if needed, then activate it.
     * <p>
     * The flow is:
     * <br/>A) provision access keys
     * <br/>B) Register the device
     * <br/>C) Activate the device
     *
     * @param completionHandler A PostCompletionHandler that will be fired upon complete.
     */
    public void registerAndActivate(final @NonNull PostCompletionHandler completionHandler) {
        // A subscriber already marked active short-circuits with a null result and no request.
        if (alertsActive) {
            completionHandler.onSuccess(null);
            return;
        }

        // The chain has three entry points. With no key it starts at provisioning; with a key but
        // no subscription id it starts at registration; with both it only activates.
        if (sharedAccessKey == null) {
            provisionAccessKeys(
                    new CompletionHandler() {
                        @Override
                        public void onSuccess() {
                            // deviceToken is read from the field when provisioning finishes, not
                            // when this method was called.
                            register(deviceToken,
                                    new CompletionHandler() {
                                        @Override
                                        public void onSuccess() {
                                            // The caller's handler goes straight to activate, so
                                            // it receives activate's JSON result.
                                            activate(completionHandler);
                                        }

                                        @Override
                                        public void onFailure(Throwable throwable) {
                                            completionHandler.onFailure(new Exception("Register resulted in an error: " + throwable.getMessage(), throwable));
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            completionHandler.onFailure(new Exception("Provision Keys resulted in an error: " + throwable.getMessage(), throwable));
                            return;
                        }
                    });
            return;
        }

        // Key present but no subscriber yet, so register before activating.
        if (getSubscriptionId() == null) {
            register(deviceToken,
                    new CompletionHandler() {
                        @Override
                        public void onSuccess() {
                            activate(new PostCompletionHandler() {
                                @Override
                                public void onSuccess(final JSONObject resultBlock) {
                                    completionHandler.onSuccess(resultBlock);
                                }

                                @Override
                                public void onFailure(Throwable throwable) {
                                    completionHandler.onFailure(throwable);
                                }
                            });
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            completionHandler.onFailure(new Exception("Register resulted in an error: " + throwable.getMessage(), throwable));
                        }
                    });
            return;
        }

        // Keys and subscription id are both present, so only activation is needed.
        this.activate(new PostCompletionHandler() {
            @Override
            public void onSuccess(final JSONObject resultBlock) {
                completionHandler.onSuccess(resultBlock);
            }

            @Override
            public void onFailure(Throwable throwable) {
                completionHandler.onFailure(throwable);
            }
        });

    }

    /**
     * Retrieve the locations that this device subscribes to.
     * <p/>
     * Request: GET /v2/:sharedAccessKey/subscriber/:subscriptionId/locations (signed)
     *
     * @param completionHandler A PostCompletionHandler that will be used to return any results or errors
     */
    public void retrieveLocations(@NonNull final PostCompletionHandler completionHandler) {
        // Unlike most subscriber calls, this one fails through its handler directly and also logs
        // the missing id.
        if (subscriptionId == null || subscriptionId.isEmpty()) {
            completionHandler.onFailure(new Exception("Failure to retrieve locations with server but to empty subscription id."));
            Logger.iLog("BSCombo!", "server API retrieveLocations failure. subscriptionID: " + subscriptionId, getContext());
            return;
        }

        // GET on the subscriber's locations collection, signed over this exact path.
        final String urlBase = "subscriber/" + subscriptionId + "/locations";
        String fullUrl;
        try {
            fullUrl = newSecureAlertsUrl(urlBase) + "?" + getFullSig(urlBase, "");
            Logger.iLog("BSCombo!", "server API retrieveLocations url. secureAlertsURL: " + secureAlertsUrl +
                            " sharedAccessKey: " + sharedAccessKey + " subscriptionID: " + subscriptionId,
                    getContext());
        } catch (Exception e) {
            Logger.iLog("BSCombo!", "server API retrieveLocations url failure.", getContext());
            completionHandler.onFailure(e);
            return;
        }

        RequestTaskListener requestTaskListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    Logger.iLog("BSCombo!", "server API onPostExecute failure. Result null", getContext());
                    completionHandler.onFailure(new Exception("Retrieving Locations resulted in null from server."));
                    return;
                }

                JSONObject json;
                try {
                    // The JSON reply goes through evaluateKeys, which may regenerate the keys or
                    // re-register before RetrieveLocationsKeyHandler sees it.
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    completionHandler.onFailure(new Exception("Retrieving Locations resulted in json exception from server."));
                    return;
                }

                evaluateKeys(json,
                        "retrieve locations",
                        new RetrieveLocationsKeyHandler(ServerApi.this, completionHandler));
            }
        };

        runRequest(RequestMethodType.GET, fullUrl, null, requestTaskListener);
    }

    /**
     * Searches for a city by name, or for an address when the query is all digits.
     * <p/>
     * Request: GET /v1/:sharedAccessKey/reports/geocode/city.json?name=... or
     * /v1/:sharedAccessKey/reports/geocode/address.json?location=...
     *
     * @param city              A city, state, territory, zipcode or address
     * @param completionHandler A PostCompletionHandler that will be used to return any results or errors
     */
    public void searchLocations(String city, @NonNull final PostCompletionHandler completionHandler) {
        try {
            java.net.URLEncoder.encode(city, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String urlBase;
        String fullUrl;
        try {
            String urlEncodedCity = URLEncoder.encode(city, "UTF-8");
            // The key goes in the v1 path, and the ts/sig come from getLocationsSig, which signs
            // key:timestamp instead of the v2 canonical text.
            urlBase = "v1/" + sharedAccessKey + "/reports/geocode/city.json?name=" + urlEncodedCity;

            // apiHost lets the mobilemet.api property replace the scheme and host.
            final String stringUrl = apiHost("https://api.velocityweather.com/") + urlBase + "&" + getLocationsSig();

            fullUrl = stringUrl;

            // An encoded query made only of digits, such as 12345, switches to the address lookup
            // with a location parameter. Anything else stays a city search, including an empty
            // string or text whose spaces URLEncoder turned into plus signs.
            if (urlEncodedCity.matches("[0-9]+")) {
                fullUrl = apiHost("https://api.velocityweather.com/v1/") + sharedAccessKey + "/reports/geocode/address.json?location=" + urlEncodedCity + "&" + getLocationsSig();
            }

        } catch (Exception e) {
            // An encoding failure is reported before any request is queued.
            completionHandler.onFailure(e);
            return;
        }

        RequestTaskListener requestTaskListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                Logger.eLog("RESP: ", result, getContext());
                if (result == null) {
                    reportFailure("Search locations returned a null result", completionHandler);
                    return;
                }

                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    completionHandler.onFailure(new Exception("Search locations server result conversion to json generated an exception: " + e.getMessage()));
                    return;
                }

                // Geocode replies skip evaluateKeys. An access-key error forwarded by runRequest
                // therefore reaches the caller as an ordinary JSON result.
                completionHandler.onSuccess(json);
            }
        };

        runRequest(RequestMethodType.GET, fullUrl, null, requestTaskListener);
    }

    /**
     * Delete a specified location for this device.
     *
     * @param location          Location to delete from the server
     * @param completionHandler A PostCompletionHandler that will be used to return any results or errors
     */
    public void deleteLocation(BSAlertsLocationModel location, @NonNull final PostCompletionHandler completionHandler) {
        // Only the model's uuid is used. The server's reply is dropped and success carries null.
        String locationId = location.getUuid();

        deleteLocation(locationId, new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject resultBlock) {
                completionHandler.onSuccess(null);
            }

            @Override
            public void onFailure(Throwable throwable) {
                completionHandler.onFailure(throwable);
            }
        });
    }

    /**
     * Request: DELETE /v2/:sharedAccessKey/subscriber/:subscriptionId/locations/:locationId (signed)
     */
    public void deleteLocation(String locationID, @NonNull final PostCompletionHandler completionHandler) {
        if (subscriptionId == null || subscriptionId.isEmpty()) {
            reportFailure(
                    "Failure to delete location with server but to empty subscription id.",
                    completionHandler);
            return;
        }

        // locationID is placed into the path as given, without URL encoding, and the signature
        // covers that same text.
        final String urlBase = "subscriber/" + subscriptionId + "/locations/" + locationID;
        String fullUrl;
        try {
            fullUrl = newSecureAlertsUrl(urlBase) + "?" + getFullSig(urlBase, "");
        } catch (Exception e) {
            completionHandler.onFailure(e);
            Logger.iLog("ServerApi failure: " + e, getContext());
            return;
        }

        RequestTaskListener requestTaskListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    reportFailure("Attempting to delete a location resulted in a null server return.", completionHandler);
                    return;
                }

                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The parse failure is attached as the cause.
                    completionHandler.onFailure(new Exception("Attempting to delete a location resulted in a json exception.", e));
                    return;
                }

                evaluateKeys(json,
                        "delete location",
                        new DeleteLocationKeyHandler(ServerApi.this, locationID, completionHandler));
            }
        };

        // DELETE with no body; params are null.
        runRequest(RequestMethodType.DELETE, fullUrl, null, requestTaskListener);
    }

    /**
     * Initializes location on server.
     * <p/>
     * Request: POST /v2/:sharedAccessKey/subscriber/:subscriptionId/locations (signed), with a
     * "locations" array holding the location.
     *
     * @param completionHandler A PostCompletionHandler that will be fired upon complete.
     */
    public void initLocation(@NonNull final BSAlertsLocationModel location, @NonNull final PostCompletionHandler completionHandler) {
        if (subscriptionId == null || subscriptionId.isEmpty()) {
            reportFailure("Failure to initialize current location with server but to empty subscription id.", completionHandler);
            return;
        }

        String fullUrl;
        try {
            String url = newSecureAlertsUrl("subscriber/" + subscriptionId + "/locations");
            // The signed path must equal the one in the URL, so it is built from the same pieces.
            fullUrl = url + "?" + getFullSig("subscriber/" + subscriptionId + "/locations", "");
        } catch (Exception e) {
            // A signing failure is wrapped with a context message, unlike the other subscriber
            // calls, which pass it on raw.
            completionHandler.onFailure(new Exception("Failure to initialize current location with server.", e));
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();

        List<HashMap<String, Object>> locations = new ArrayList<>();
        // The single location is wrapped in a list under locations, the same shape register sends
        // empty.
        locations.add(locationHashMap(location));
        params.put("locations", locations);

        RequestTaskListener requestTaskListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    // Failures here are reported as Error rather than Exception; callers receive
                    // either one as a Throwable.
                    completionHandler.onFailure(new Error("NotificationManager: Initialize location returned NULL result."));
                    return;
                }

                // convert the JSON result into a JSONObject
                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    completionHandler.onFailure(new Error("NotificationManager: Initialize location conversion to json threw exception: " + e.getLocalizedMessage()));
                    return;
                }

                evaluateKeys(json,
                        "init location",
                        new InitLocationKeyHandler(ServerApi.this, completionHandler, location));
            }
        };

        runRequest(RequestMethodType.POST, fullUrl, params, requestTaskListener);
    }

    /**
     * Returns the available alert types for this subscriber.
     * <p/>
     * Request: GET /v2/:sharedAccessKey/subscriber/:subscriptionId/alert_types (signed)
     *
     * @param completionHandler task to complete once the API call is complete.
     */
    public void getSubscriptionTypes(@NonNull final PostCompletionHandler completionHandler) {
        if (subscriptionId == null || subscriptionId.isEmpty()) {
            reportFailure("Failure to get subscriptions with server but to empty subscription id.", completionHandler);
            return;
        }

        // alert_types lists what a subscriber can choose, independent of any location.
        final String urlBase = "subscriber/" + subscriptionId + "/alert_types";
        String fullUrl = "";
        try {
            // fullUrl is assigned on success only; on failure the handler is told and the method
            // returns.
            fullUrl = newSecureAlertsUrl(urlBase) + "?" + getFullSig(urlBase, "");
        } catch (Exception e) {
            completionHandler.onFailure(e);
            return;
        }
        RequestTaskListener requestTaskListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    reportFailure("Fetching subscriptions for the active location resulted in a null server result.", completionHandler);
                    return;
                }

                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    completionHandler.onFailure(new Exception("Fetching subscriptions for the active location resulted in json exception.", e));
                    return;
                }

                evaluateKeys(json,
                        "get subscriptions",
                        new GetSubscriptionTypesKeyHandler(ServerApi.this, completionHandler));
            }
        };

        runRequest(RequestMethodType.GET, fullUrl, null, requestTaskListener);
    }

    /**
     * Returns the subscriptions for a location.
     * <p/>
     * Request: GET /v2/:sharedAccessKey/subscriber/:subscriptionId/locations/subscriptions/:locationId (signed)
     *
     * @param location          location to get subscriptions for
     * @param completionHandler task to complete once the API call is complete.
     */
    public void getSubscriptions(@NonNull final BSAlertsLocationModel location, @NonNull final PostCompletionHandler completionHandler) {
        if (subscriptionId == null || subscriptionId.isEmpty()) {
            reportFailure("Failure to get subscriptions with server but to empty subscription id.", completionHandler);
            return;
        }
        // The location's uuid selects which location's subscriptions are read.
        String locationId = location.getUuid();

        final String urlBase = "subscriber/" + subscriptionId + "/locations/subscriptions/" + locationId;
        String fullUrl;
        try {
            fullUrl = newSecureAlertsUrl(urlBase) + "?" + getFullSig(urlBase, "");
        } catch (Exception e) {
            completionHandler.onFailure(e);
            return;
        }
        RequestTaskListener requestTaskListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    reportFailure("Fetching subscriptions for the active location resulted in a null server result.", completionHandler);
                    return;
                }

                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    completionHandler.onFailure(new Exception("Fetching subscriptions for the active location resulted in json exception.", e));
                    return;
                }

                evaluateKeys(json,
                        "get subscriptions",
                        new GetSubscriptionsKeyHandler(ServerApi.this, location, completionHandler));
            }
        };

        runRequest(RequestMethodType.GET, fullUrl, null, requestTaskListener);
    }

    /**
     * Change the subscriptions for a location.
     * <p/>
     * Request: PUT /v2/:sharedAccessKey/subscriber/:subscriptionId/locations/subscriptions (signed)
     *
     * @param location          The location and its subscriptions to update.
     * @param completionHandler task to complete once the API call is complete.
     */
    public void updateSubscriptions(
            @NonNull final BSAlertsLocationModel location,
            @NonNull final PostCompletionHandler completionHandler) {
        if (subscriptionId == null || subscriptionId.isEmpty()) {
            reportFailure("Failure to update subscriptions with server but to empty subscription id.", completionHandler);
            return;
        }

        // PUT to the shared subscriptions path; the location is named in the body, not the path.
        final String urlBase = "subscriber/" + subscriptionId + "/locations/subscriptions";
        String fullUrl;
        try {
            fullUrl = newSecureAlertsUrl(urlBase) + "?" + getFullSig(urlBase, "");
        } catch (Exception e) {
            completionHandler.onFailure(e);
            return;
        }
        Logger.iLog("BSCombo! ServerApi", "Attempting to update subscriptions using url - " + fullUrl, getContext());
        // The list always holds exactly one profile, pairing the location's uuid with its
        // server-form subscription list.
        List<HashMap<String, Object>> subscription_profiles = new ArrayList<>();

        HashMap<String, Object> subscription = new HashMap<>();
        subscription.put("location_id", location.getUuid());
        subscription.put("subscriptions", location.getSubscriptionListForServer());
        subscription_profiles.add(subscription);

        Logger.iLog("BSCombo! ServerApi", "Attempting to update subscriptions for " + subscription_profiles.size() + " entries.", getContext());

        HashMap<String, Object> params = new HashMap<>();
        // The body is an object with subscription_profiles as its only member.
        params.put("subscription_profiles", subscription_profiles);

        RequestTaskListener requestTaskListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    Logger.iLog(kLogTag, "Subscription update failed due to null result", getContext());
                    completionHandler.onFailure(new Exception("Subscription update failed due to null result from server"));
                    return;
                }

                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    completionHandler.onFailure(new Exception("Subscription update failed due to json exception", e));
                    return;
                }

                evaluateKeys(json,
                        "update subscriptions",
                        new UpdateSubscriptionsKeyHandler(ServerApi.this, location, completionHandler));
            }
        };

        runRequest(RequestMethodType.PUT, fullUrl, params, requestTaskListener);
    }

    /**
     * Update an existing location.
     * <p/>
     * Request: PUT /v2/:sharedAccessKey/subscriber/:subscriptionId/locations/:locationId (signed),
     * with the location fields except "active".
     *
     * @param location          The location to update.
     * @param completionHandler task to complete once the API call is complete.
     */
    public void updateLocation(@NonNull final BSAlertsLocationModel location, @NonNull final PostCompletionHandler completionHandler) {
        if (subscriptionId == null || subscriptionId.isEmpty()) {
            reportFailure("Failure to update location with server but to empty subscription id.", completionHandler);
            return;
        }

        // The location's uuid names the server record to replace.
        final String urlBase = "subscriber/" + subscriptionId + "/locations/" + location.getUuid();
        String fullUrl;
        try {
            fullUrl = newSecureAlertsUrl(urlBase) + "?" + getFullSig(urlBase, "");
        } catch (Exception e) {
            completionHandler.onFailure(e);
            return;
        }

        // Reuses the field map from initLocation and drops active, so this request carries no
        // active field.
        HashMap<String, Object> params = locationHashMap(location);
        params.remove("active");

        RequestTaskListener requestTaskListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    reportFailure("Update location resulted in null from server.", completionHandler);
                    return;
                }

                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    completionHandler.onFailure(new Exception("Update location resulted in json exception from server.", e));
                    return;
                }

                evaluateKeys(json,
                        "update a location",
                        new UpdateLocationKeyHandler(ServerApi.this, location, completionHandler));
            }
        };

        runRequest(RequestMethodType.PUT, fullUrl, params, requestTaskListener);
    }

    /**
     * Builds the server form of a location. The active value is the string true, not a boolean.
     */
    public HashMap<String, Object> locationHashMap(BSAlertsLocationModel location) {
        HashMap<String, Object> locationHashMap = new HashMap<>();
        locationHashMap.put("active", "true");
        // A nickname of exactly Current Location is sent as label mobile; any other nickname is
        // sent as is.
        if (location.getNickName().equals("Current Location")) {
            locationHashMap.put("label", "mobile");
        } else {

            locationHashMap.put("label", location.getNickName());
        }
        locationHashMap.put("location_type", "geojson");
        // location_value is a GeoJSON Point string with longitude first. Example: latitude 40.5
        // and longitude -3.25 give {"type": "Point","coordinates": [-3.25,40.5]}.
        locationHashMap.put("location_value", "{\"type\": \"Point\",\"coordinates\": [" + location.getCoordinate().longitude + "," + location.getCoordinate().latitude + "]}");
        return locationHashMap;
    }

    /**
     * Posts the given data to the subscriber's ping endpoint and regenerates the access keys if the
     * server reports them as invalid.
     * <p/>
     * Request: POST /v2/:sharedAccessKey/subscriber/:subscriptionId/ping (signed)
     */
    public void ping(@NonNull final HashMap<String, Object> params) {
        // Nothing is reported back. A missing subscription id, a URL or signing failure, a null
        // reply and a non-JSON reply all end silently.
        if (subscriptionId == null || subscriptionId.isEmpty()) {
            return;
        }

        final String urlBase = "subscriber/" + subscriptionId + "/ping";
        String fullUrl;
        try {
            fullUrl = newSecureAlertsUrl(urlBase) + "?" + getFullSig(urlBase, "");
        } catch (Exception e) {
            return;
        }

        RequestTaskListener requestTaskListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    return;
                }

                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only the invalid-key code is acted on. accessKeyPurged may also notify
                // purgedKeyHandler as a side effect. After new keys are stored,
                // PingAfterNewKeysHandler receives the same params.
                if (accessKeyPurged(json)) {
                    generateAndUpdateNewAccessKeys(new PingAfterNewKeysHandler(ServerApi.this, params));
                }
            }
        };

        // The caller's map is sent as the JSON body unchanged.
        runRequest(RequestMethodType.POST, fullUrl, params, requestTaskListener);
    }

    /**
     * Update the device token for this device.
     * <p/>
     * Request: PUT /v2/:sharedAccessKey/subscriber/:subscriptionId (signed), with
     * "delivery_token" and "delivery_type".
     *
     * @param completionHandler task to complete once the API call is complete.
     */
    void updateNewDeviceToken(final String deviceToken, @NonNull final CompletionHandler completionHandler) {

        // Before registration there is no subscriber to update, so this fails at once;
        // setDeviceToken ignores that failure.
        if (subscriptionId == null || subscriptionId.isEmpty()) {
            completionHandler.onFailure(new Exception("Failure to update device token with server but to empty subscription id."));
            return;
        }

        String fullUrl;
        try {
            final String urlBase = "subscriber/" + subscriptionId;
            fullUrl = newSecureAlertsUrl(urlBase) + "?" + getFullSig(urlBase, "");
        } catch (Exception e) {
            completionHandler.onFailure(e);
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        // The token argument is sent, not the field, so callers pass the value they want stored on
        // the server.
        params.put("delivery_token", deviceToken);
        params.put("delivery_type", "GCM");

        RequestTaskListener requestTaskListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    completionHandler.onFailure(new Exception("Attempting to update device token resulted in a null return."));
                    return;
                }

                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    completionHandler.onFailure(new Exception("Attempting to update device token, json did not contain subscriber"));
                    return;
                }

                evaluateKeys(json,
                        "update device token",
                        new UpdateDeviceTokenKeyHandler(ServerApi.this, deviceToken, completionHandler));
            }

        };

        runRequest(RequestMethodType.PUT, fullUrl, params, requestTaskListener);
    }

    /**
     * Provisions a shared access key and secret from the sharedkey endpoint and stores them.
     * <p/>
     * Request: POST /v1/:appKey/sharedkey, with "open_shared_key_secret" and "context".
     * The response holds "key" and "secret".
     *
     * @param completionHandler task to complete once the API call is complete.
     */
    void provisionAccessKeys(@NonNull final CompletionHandler completionHandler) {
        String fullUrl;
        try {
            // String.replace throws when appKey is null. That is caught here and reported as an
            // application key problem instead of sending a request.
            String url = apiHost(authUrl).replace("{appkey}", appKey);
            fullUrl = url;
        } catch (Exception e) {
            completionHandler.onFailure(new Exception("Attempting to provision keys - application key has an issue: " + e.getMessage()));
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        // The open shared secret and the per-process context from appId make up the whole body; no
        // signature is needed on this call.
        params.put("open_shared_key_secret", sharedSecret);
        params.put("context", appId());

        RequestTaskListener requestTaskListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    completionHandler.onFailure(new Exception("Provisioning Keys resulted in null result from server."));
                    return;
                }

                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    completionHandler.onFailure(new Exception("Provisioning Keys server result, conversion to json generated exception: " + e.getMessage()));
                    return;
                }

                String key;
                try {
                    // A missing key or secret field fails the whole provisioning, and nothing is
                    // stored until both have been read.
                    key = (String) json.get("key");
                } catch (JSONException e) {
                    e.printStackTrace();
                    completionHandler.onFailure(new Exception("Provisioning Keys server result, fetching key generated exception: " + e.getMessage()));
                    return;
                }

                String secret;
                try {
                    secret = (String) json.get("secret");
                } catch (JSONException e) {
                    completionHandler.onFailure(new Exception("Provisioning Keys server result, fetching secret generated exception: " + e.getMessage()));
                    return;
                }

                try {
                    // Stored on the singleton; setting the secret also rebuilds mac, which every
                    // later signed request needs.
                    getInstance().sharedAccessKey = key;
                    getInstance().setSharedAccessKeySecret(secret);
                } catch (Exception e) {
                    completionHandler.onFailure(new Exception("Provisioning Keys server result, setting shared access keys generated exception: " + e.getMessage()));
                }

                // Saved so the new key and secret survive a restart; onSuccess follows.
                getInstance().save();
                completionHandler.onSuccess();
                return;
            }
        };

        runRequest(RequestMethodType.POST, fullUrl, params, requestTaskListener);
    }

    /**
     * Provisions a new shared access key and secret without storing them; they are passed to the
     * completion handler.
     *
     * @param completionHandler task to complete once the API call is complete.
     */
    private void provisionAccessKeysWithoutSetting(@NonNull final AccessKeysCompletionHandler completionHandler) {
        // There is no try around the URL here, so a null appKey throws straight out of the call
        // instead of reaching the handler.
        String fullUrl = apiHost(authUrl).replace("{appkey}", appKey);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("open_shared_key_secret", sharedSecret);
        params.put("context", appId());

        RequestTaskListener requestTaskListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    Logger.iLog(kLogTag, "Provisioning keys failed due to null result", getContext());
                    completionHandler.onFailure(new Exception("Provisioning keys failed due to null result"));
                    return;
                }

                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A reply that is JSON but lacks key or secret still reaches onSuccess, with null
                // for the missing value. Only a null or non-JSON reply fails.
                if (json != null) {
                    String key = null;
                    try {
                        key = (String) json.get("key");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String secret = null;
                    try {
                        secret = (String) json.get("secret");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    completionHandler.onSuccess(key, secret);
                } else {
                    Logger.iLog(kLogTag, "Provisioning Keys failed due to null json in result", getContext());
                    completionHandler.onFailure(new Exception("Provisioning Keys failed due to null json in result"));
                }
            }
        };

        runRequest(RequestMethodType.POST, fullUrl, params, requestTaskListener);
    }

    /**
     * Update the access keys used for the alerts API.
     * <p/>
     * Request: PUT /v2/:newKey/subscriber/:subscriptionId, signed with the new secret. The body
     * holds "old_access_key", the current key signed with the current secret.
     *
     * @param newKey            The new, replacement key.
     * @param newSecret         The new, replacement secret.
     * @param completionHandler task to complete once the API call is complete.
     */
    public void updateAccessKeys(final String newKey, final String newSecret, @NonNull final CompletionHandler completionHandler) {
        // The subscriber path names which subscription the new key is tied to.
        if (subscriptionId == null || subscriptionId.isEmpty()) {
            completionHandler.onFailure(new Exception("Failure to update access keys with server but to empty subscription id."));
            return;
        }

        Mac mac;
        try {
            // A separate Mac keyed with the new secret signs this request. The stored mac, still
            // keyed with the current secret, is kept for the old-key token below.
            mac = initMac(newSecret);
        } catch (Exception e) {
            completionHandler.onFailure(e);
            return;
        }

        String fullUrl;
        try {
            final String urlBase = "subscriber/" + subscriptionId;
            // The URL and signature both use the new key, while the path after it is the usual
            // subscriber path.
            fullUrl = newSecureAlertsUrl(newKey, urlBase) + "?" + getFullSig(urlBase, "", newKey, mac);
        } catch (Exception e) {
            completionHandler.onFailure(e);
            return;
        }

        // Needs sharedAccessKey and mac already set. The base64 text has '/' and '+' swapped for
        // '_' and '-', the URL-safe alphabet.
        String validationToken = com.bradanor.webapi.Util.base64encode(this.mac.doFinal(sharedAccessKey.getBytes()), false).replace("/", "_").replace("+", "-");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("old_access_key", validationToken);

        RequestTaskListener requestTaskListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                JSONObject json = null;
                try {
                    if (result != null) {
                        json = new JSONObject(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    completionHandler.onFailure(e);
                    return;
                }

                // Success means a JSON reply with no error_code. Only then are the new key and
                // secret stored, which rebuilds mac, and saved. A null reply or any error code
                // leaves the old credentials in place.
                if (json != null && !json.has("error_code")) {
                    try {
                        getInstance().sharedAccessKey = newKey;
                        getInstance().setSharedAccessKeySecret(newSecret);
                    } catch (Exception e) {
                        completionHandler.onFailure(e);
                        return;
                    }

                    getInstance().save();
                    completionHandler.onSuccess();
                } else {
                    Logger.iLog(kLogTag, "Updating access keys failed, the server answered: " + result, getContext());
                    completionHandler.onFailure(new Exception("Updating access keys failed, the server answered: " + result));
                }
            }
        };

        runRequest(RequestMethodType.PUT, fullUrl, params, requestTaskListener);
    }

    /**
     * Sends locations one at a time, each after the previous initOnServer succeeds, by recursing
     * on the rest of the list. The first failure stops the chain and is passed on, and an empty
     * list succeeds at once. Example: three locations give three sequential initOnServer calls,
     * then onSuccess.
     */
    void reinstallAllLocations(List<BSLocationModel> locations, @NonNull final CompletionHandler completionHandler) {
        // The copy leaves the caller's list untouched while items are removed from it.
        final List<BSLocationModel> workingLocations = new ArrayList<>(locations);
        if (workingLocations.size() == 0) {
            completionHandler.onSuccess();
            return;
        }

        // Each element must be a BSAlertsLocationModel for this cast to succeed.
        BSAlertsLocationModel location = (BSAlertsLocationModel) workingLocations.get(0);
        workingLocations.remove(0);
        location.initOnServer(new CompletionHandler() {
            @Override
            public void onSuccess() {
                reinstallAllLocations(workingLocations, completionHandler);
            }

            @Override
            public void onFailure(Throwable throwable) {
                completionHandler.onFailure(throwable);
            }
        });
    }

    /**
     * Re-register for the alerts API: clears the shared access key, provisions new keys,
     * registers and activates the device, then reinstalls all favorite locations.
     *
     * @param deviceToken       The device token for this device.
     * @param completionHandler task to complete once the API call is complete.
     */
    void reRegisterForAlerts(
            String deviceToken,
            final CompletionHandler completionHandler) {
        // Clearing the key drops the old credentials before new ones arrive. If provisioning
        // fails, sharedAccessKey is left null.
        final String workingToken = deviceToken;
        sharedAccessKey = null;
        provisionAccessKeys(
                new CompletionHandler() {
                    @Override
                    public void onSuccess() {
                        // Registers with the token passed in rather than the field, so the caller
                        // chooses which token the new subscriber carries.
                        register(workingToken,
                                new CompletionHandler() {
                                    @Override
                                    public void onSuccess() {
                                        activate(new PostCompletionHandler() {

                                            @Override
                                            public void onSuccess(final JSONObject resultBlock) {
                                                // Favorites come from BSFavLocManager and the whole
                                                // list is reinstalled against the new subscription;
                                                // with none, success is reported directly.
                                                List<BSLocationModel> locations = BSFavLocManager.getInstance().getLocations();
                                                if (locations.size() > 0) {
                                                    getInstance().reinstallAllLocations(locations, completionHandler);
                                                } else {
                                                    completionHandler.onSuccess();
                                                }
                                            }

                                            @Override
                                            public void onFailure(Throwable throwable) {
                                                completionHandler.onFailure(throwable);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        completionHandler.onFailure(throwable);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        completionHandler.onFailure(throwable);
                    }
                });
    }

    /**
     * Unlike the single setters, this pushes the pair to SDKConfiguration even when either value
     * is null.
     */
    public void setVelocityKeys(final String velocityPublicKey, final String velocityPrivateKey) {
        this.velocityPublicKey = velocityPublicKey;
        this.velocityPrivateKey = velocityPrivateKey;
        SDKConfiguration.setSharedAccessKeyAndSecret(this.velocityPublicKey, this.velocityPrivateKey);
    }

    /**
     * Load the saved state from the shared preferences.
     */
    public void load() {
        SharedPreferences prefs = ApplicationContextManager.getInstance().getAppContext().getSharedPreferences(
                "com.sybemex.forecastsdk.forecast", Context.MODE_PRIVATE);
        // An absent entry reads as the empty string, which Gson parses to null, leading to the
        // first-run branch below.
        String ServerApiJson = prefs.getString("server_api", "");
        ServerApiData data = null;

        Logger.iLog("BSCombo!", "Starting ServerApi load", getContext());

        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Logger.iLog("BSCombo!", "gsonBuilder = new GsonBuilder();", getContext());

            // The deserializer is given this instance so it can fall back on its languageCode.
            gsonBuilder.registerTypeAdapter(ServerApiData.class, new ServerApiDataDeserializer(this));
            Logger.iLog("BSCombo!", "gsonBuilder.registerTypeAdapter(ServerApiData.class, new ServerApiDataDeserializer(this));", getContext());

            Gson gson = gsonBuilder.create();
            Logger.iLog("BSCombo!", "Gson gson = gsonBuilder.create();", getContext());

            data = gson.fromJson(ServerApiJson, new TypeToken<ServerApiData>() {
            }.getType());
            Logger.iLog("BSCombo!", "data = gson.fromJson(ServerApiJson, new TypeToken<ServerApiData>() { }.getType());", getContext());

        } catch (JsonSyntaxException e) {
            Logger.iLog(
                    kLogTag,
                    "ServerApi failed to load. JsonSyntaxException: " + e.getMessage(),
                    getContext());
            e.printStackTrace();
            return;
        } catch (JsonParseException e) {
            Logger.iLog(
                    kLogTag,
                    "ServerApi failed to load. JsonParseException: " + e.getMessage(),
                    getContext());
            e.printStackTrace();
            return;
        }

        if (data != null) {
            Logger.iLog(kLogTag, "ServerApi data fetched, attempting data load", getContext());
            // Data is copied into sharedInstance, not this; the two are the same object when load
            // is called on the singleton.
            data.loadData(sharedInstance);
        } else {
            Logger.iLog(kLogTag, "NotificationManager failed to load. First run?", getContext());
        }
    }

    /**
     * Save the state to the shared preferences.
     */
    public void save() {
        // Same file and key that load reads, so the two must stay in step.
        SharedPreferences prefs = ApplicationContextManager.getInstance().getAppContext().getSharedPreferences(
                "com.sybemex.forecastsdk.forecast", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(ServerApiData.class, new ServerApiDataSerializer());
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();
        // The snapshot is taken from sharedInstance, which must already exist; ServerApiData
        // asserts it is not null.
        String json = gson.toJson(new ServerApiData(sharedInstance));
        editor.putString("server_api", json);

        // commit writes synchronously and returns whether the write worked; the result is only
        // logged.
        boolean success = editor.commit();
        Logger.iLog("ServerApi", "Save (ServerApi): " + (success ? "worked" : "failed"), getContext());
    }

    /**
     * Report failure to the completion handler specified.
     *
     * @param message Message to send back to the completion handler.
     * @param handler Handler to handle task completion failure once.
     */
    private void reportFailure(String message, @NonNull final PostCompletionHandler handler) {
        // Wraps the message in a plain Exception, so callers see no cause chain.
        handler.onFailure(new Exception(message));
    }

    /**
     * @param key Shared access key assigned to this application.
     * @return String url.
     */
    private String newSecureAlertsUrl(final String key, final String methodUrl) {
        // Example: key K and methodUrl subscriber/42 give the alerts base followed by
        // K/subscriber/42. A base supplied through mobilemet.alertsApi must therefore end with a
        // slash.
        return System.getProperty("mobilemet.alertsApi", secureAlertsUrl) + key + "/" + methodUrl;
    }

    /** url on the host the setting mobilemet.api names (scheme and host), else on the code's own. */
    private static String apiHost(final String url) {
        // Only that exact scheme-and-host prefix is replaced, wherever it occurs in the URL.
        return url.replace("https://api.velocityweather.com", System.getProperty("mobilemet.api", "https://api.velocityweather.com"));
    }

    /**
     * @return String url.
     */
    private String newSecureAlertsUrl(final String methodUrl) {
        // Uses the stored key. updateAccessKeys calls the two-argument form to build a URL around
        // a new key instead.
        return newSecureAlertsUrl(sharedAccessKey, methodUrl);
    }

    /**
     * Init the MAC with a secret.
     *
     * @param secret Shared access key secret we will use to sign requests.
     * @return Mac object for signing requests
     */
    private Mac initMac(final String secret) throws InvalidKeyException, NoSuchAlgorithmException {
        // secret.getBytes uses the platform default charset, and a null secret throws
        // NullPointerException to the caller.
        Mac mac = null;
        // initialize the MAC so we can sign our signatures with it.
        SecretKeySpec key = new SecretKeySpec(secret.getBytes(), "HmacSHA1");
        mac = Mac.getInstance("HmacSHA1");
        mac.init(key);
        return mac;
    }

    private String getFullSig(final String methodUrl, final String extraUrl) {
        // Signs with the stored key and mac; updateAccessKeys uses the four-argument form to sign
        // with new credentials instead.
        return getFullSig(methodUrl, extraUrl, sharedAccessKey, mac);
    }

    /**
     * Builds the "ts=...&sig=..." query string that signs a GET to /v2/:key/:methodUrl.
     *
     * @param methodUrl The method to add to signature creation.
     * @param extraUrl  Any extra URL arguments to send to the server.
     * @param key       The shared access key used in the signed path.
     * @param encryptor The Mac used to sign.
     * @return The timestamp and signature query string.
     */
    private String getFullSig(final String methodUrl, final String extraUrl, final String key, Mac encryptor) {
        String fullSig = "";
        // get the current unix time stamp
        Date date = new Date();
        // Seconds since the epoch: 1500 milliseconds gives 1.
        long timeStamp = date.getTime() / 1000L;

        // The first line of the canonical text is the literal GET for every caller, followed by
        // /v2/, the key and methodUrl.
        String textToSign = String.format(
                Locale.US,
                "%1$s\n/v2/%2$s/%3$s\n%4$s&ts=%5$d",
                "GET",
                key,
                methodUrl,
                extraUrl,
                timeStamp);
        // Same text without the extra arguments. The format still receives extraUrl but has no
        // slot for it, which String.format allows.
        String emptyTextToSign = String.format(
                Locale.US,
                "%1$s\n/v2/%2$s/%3$s\nts=%5$d",
                "GET",
                key,
                methodUrl,
                extraUrl,
                timeStamp);

        // Example: key K, methodUrl subscriber/42, ts 1000 and an empty extraUrl sign GET,
        // /v2/K/subscriber/42 and ts=1000 on three lines. With extraUrl a=1 the last line becomes
        // a=1&ts=1000.
        String secretFormat = (extraUrl.isEmpty()) ? emptyTextToSign : textToSign;

        byte[] bytes = secretFormat.getBytes();
        // doFinal also resets the Mac, so the same instance can sign the next request.
        byte[] secretBytes = encryptor.doFinal(bytes);

        String encodedSecretBytes = com.bradanor.webapi.Util.base64encode(secretBytes, true);

        // Callers append this after a question mark: ts=1000&sig= followed by the encoded digest,
        // in the example above.
        fullSig = String.format(
                Locale.US,
                "ts=%1$d&sig=%2$s",
                timeStamp,
                encodedSecretBytes);

        return fullSig;
    }

    /**
     * Builds the "ts=...&sig=..." query string for the geocode API by signing
     * "sharedAccessKey:timestamp".
     */
    private String getLocationsSig() {
        // get the current unix time stamp
        Date date = new Date();
        long timeStamp = date.getTime() / 1000L;

        // Example: key K at ts 1000 signs the text K:1000.
        String textToSign = String.format(Locale.US, "%1$s:%2$s", sharedAccessKey, timeStamp);

        byte[] bytes = textToSign.getBytes();
        // Uses the stored mac, so setSharedAccessKeySecret must have succeeded first.
        byte[] secretBytes = mac.doFinal(bytes);

        String encodedSecretBytes = com.bradanor.webapi.Util.base64encode(secretBytes, true);

        String fullSig = String.format(
                Locale.US,
                "ts=%1$d&sig=%2$s",
                timeStamp,
                encodedSecretBytes);
        return fullSig;
    }

    // #ServerApiData - This holds the ServerApi data for saving and loading. These variables
    // should match the variables inside ServerApi.

    public static class ServerApiData implements Serializable {
        /**
         * Adding a persisted field means changing this class's two constructors and loadData as
         * well as ServerApiDataSerializer; otherwise the field is dropped on save or load.
         */
        private String deviceToken;
        private String subscriptionId;
        private String appKey;
        private String sharedSecret;
        private String sharedAccessKey;
        private String sharedAccessKeySecret;
        private String velocityPublicKey;
        private String velocityPrivateKey;
        private boolean alertsActive;
        private String languageCode;

        /**
         * Copies the live fields so the serializer works from a fixed snapshot.
         */
        public ServerApiData(ServerApi serverApi) {
            Assert.assertTrue("ServerApiData initialized with a null manager.", serverApi != null);
            deviceToken = serverApi.deviceToken;
            subscriptionId = serverApi.subscriptionId;
            appKey = serverApi.appKey;
            sharedSecret = serverApi.sharedSecret;
            sharedAccessKey = serverApi.sharedAccessKey;
            sharedAccessKeySecret = serverApi.sharedAccessKeySecret;
            velocityPublicKey = serverApi.velocityPublicKey;
            velocityPrivateKey = serverApi.velocityPrivateKey;
            alertsActive = serverApi.alertsActive;
            languageCode = serverApi.languageCode;
        }

        /**
         * This is where the loaded data is put into the ServerApi instance -
         * this is what makes the data load.
         *
         * @param serverApi The ServerApi to load the data into
         */
        public void loadData(ServerApi serverApi) {
            Assert.assertTrue("ServerApiData loading manager with a null manager.", serverApi != null);

            // A token already held in this run wins over the stored one.
            if (serverApi.deviceToken == null) {
                serverApi.deviceToken = deviceToken;
            }
            // Plain assignments: these fields have no setter side effects.
            serverApi.alertsActive = alertsActive;
            serverApi.languageCode = languageCode;

            serverApi.setSubscriptionId(subscriptionId);
            serverApi.setAppKey(appKey);

            try {
                Logger.iLog("BSCombo! ServerApi",
                        "ServerApi shared access key secret: " + (sharedAccessKeySecret != null ? "<redacted>" : "null"),
                        ApplicationContextManager.getInstance().getAppContext());

                // Set through the setters so that the secret rebuilds mac. Any exception is
                // printed and loading carries on to the velocity keys.
                serverApi.setSharedSecret(sharedSecret);
                serverApi.setSharedAccessKey(sharedAccessKey);
                serverApi.setSharedAccessKeySecret(sharedAccessKeySecret);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Set one at a time, so SDKConfiguration is updated when the second call finds
                // both keys non-null; a stored null leaves it untouched.
                serverApi.setVelocityPublicKey(velocityPublicKey);
                serverApi.setVelocityPrivateKey(velocityPrivateKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        /**
         * This constructor is called from the Gson deserializer when the data is loaded.
         *
         * @param json            JSON data to convert into a data object.
         * @param context         Context we are using to generate the data object.
         * @param serverApiLoader The ServerApi the data is loaded for
         */

        public ServerApiData(JsonObject json, JsonDeserializationContext context, ServerApi serverApiLoader) {
            // A field stays null when neither of its key names exists. Gson's default writer omits
            // members whose value is null, so a null saved by the serializer reads back as absent
            // rather than as a JSON null.
            Assert.assertTrue("NotificationManagerData initialized with a null json object.", json != null);
            Assert.assertTrue("NotificationManagerData initialized with a null context.", context != null);
            Assert.assertTrue("NotificationManagerData initialized with a null manager.", serverApiLoader != null);

            // Full key names are read first, falling back to the legacy single-letter keys.
            JsonElement loadedJson = json.get("deviceToken");
            if (loadedJson != null) {
                deviceToken = loadedJson.getAsString();
            } else {
                loadedJson = json.get("b");
                if (loadedJson != null) {
                    deviceToken = loadedJson.getAsString();
                }
            }

            loadedJson = json.get("subscriptionId");
            if (loadedJson != null) {
                subscriptionId = loadedJson.getAsString();
            } else {
                loadedJson = json.get("c");
                if (loadedJson != null) {
                    subscriptionId = loadedJson.getAsString();
                }
            }

            loadedJson = json.get("appKey");
            if (loadedJson != null) {
                appKey = loadedJson.getAsString();
            } else {
                loadedJson = json.get("d");
                if (loadedJson != null) {
                    appKey = loadedJson.getAsString();
                }
            }

            loadedJson = json.get("sharedSecret");
            if (loadedJson != null) {
                sharedSecret = loadedJson.getAsString();
            } else {
                loadedJson = json.get("e");
                if (loadedJson != null) {
                    sharedSecret = loadedJson.getAsString();
                }
            }

            loadedJson = json.get("sharedAccessKey");
            if (loadedJson != null) {
                sharedAccessKey = loadedJson.getAsString();
            } else {
                loadedJson = json.get("f");
                if (loadedJson != null) {
                    sharedAccessKey = loadedJson.getAsString();
                }
            }

            loadedJson = json.get("sharedAccessKeySecret");
            if (loadedJson != null) {
                sharedAccessKeySecret = loadedJson.getAsString();
            } else {
                loadedJson = json.get("g");
                if (loadedJson != null) {
                    sharedAccessKeySecret = loadedJson.getAsString();
                }
            }

            // The velocity keys and languageCode have no single-letter fallback.
            loadedJson = json.get("velocityPublicKey");
            if (loadedJson != null) {
                velocityPublicKey = loadedJson.getAsString();
            }

            loadedJson = json.get("velocityPrivateKey");
            if (loadedJson != null) {
                velocityPrivateKey = loadedJson.getAsString();
            }

            loadedJson = json.get("languageCode");
            if (loadedJson != null) {
                languageCode = loadedJson.getAsString();
            }
            if (languageCode == null || languageCode.length() == 0) {
                languageCode = serverApiLoader.languageCode;
            }
            languageCode = Util.getLanguageCodeFromDevice();
            Logger.iLog("BSCombo! ServerApi",
                    "Deserial language is: " + languageCode,
                    ApplicationContextManager.getInstance().getAppContext());


            // alertsActive is stored under loggedIn, with i as the fallback; when both are missing
            // it stays false.
            loadedJson = json.get("loggedIn");
            if (loadedJson != null) {
                alertsActive = loadedJson.getAsBoolean();
            } else {
                loadedJson = json.get("i");
                if (loadedJson != null) {
                    alertsActive = loadedJson.getAsBoolean();
                }
            }

        }
    }

    // #ServerApiDataSerializer is the serializer for the ServerApiData object. It is used when we
    // need to serialize a ServerApiData object.
    // The object is converted into a JSON object that can then be used for saving or passing.
    // In this case, the object is being saved.
    // Warning: Do not change the key names. This will cause previous versions to fail to load. This
    // is especially bad during upgrades.
    public static class ServerApiDataSerializer implements JsonSerializer<ServerApiData> {
        @Override
        public JsonElement serialize(final ServerApiData data, final Type type, final JsonSerializationContext context) {
            Assert.assertNotNull("ServerApiDataSerializer asked to serialize null data.", data);
            Assert.assertNotNull("ServerApiDataSerializer asked to serialize data with a null context.", context);

            // Writes full key names only; the single-letter keys are read by the deserializer but
            // never written.
            JsonObject json = new JsonObject();

            json.addProperty("deviceToken", data.deviceToken);
            json.addProperty("subscriptionId", data.subscriptionId);
            json.addProperty("appKey", data.appKey);
            json.addProperty("sharedSecret", data.sharedSecret);
            json.addProperty("sharedAccessKey", data.sharedAccessKey);
            json.addProperty("sharedAccessKeySecret", data.sharedAccessKeySecret);
            json.addProperty("languageCode", data.languageCode);
            // alertsActive goes out as loggedIn, the key the deserializer reads first.
            json.addProperty("loggedIn", data.alertsActive);

            json.addProperty("velocityPublicKey", data.velocityPublicKey);
            json.addProperty("velocityPrivateKey", data.velocityPrivateKey);


            return json;
        }
    }

    // #ServerApiDataDeserializer is the deserializer for the ServerApiData object. It is used
    // when a loaded JsonObject is fed to this. It will return a ServerApiData object, which can
    // then be used to populate the ServerApi.
    // Warning: Do not change the key names. This will cause previous versions to fail to load.
    // This is especially bad during upgrades.
    class ServerApiDataDeserializer implements JsonDeserializer<ServerApiData> {

        /**
         * The class is inner rather than static, so its constructor can call the outer getContext
         * for logging. load passes the ServerApi whose languageCode serves as the fallback.
         */
        private final ServerApi serverApiLoader;

        /**
         * Deserializer constructor.
         */
        public ServerApiDataDeserializer(ServerApi serverApiLoader) {
            Logger.iLog("BSCombo!", "ServerApiDataDeserializer (ServerApi manager) = " + serverApiLoader, getContext());
            Assert.assertNotNull("ServerApiDataDeserializer initialized with a null manager.", serverApiLoader);
            this.serverApiLoader = serverApiLoader;
            Logger.iLog("BSCombo!", "this.manager = manager;", getContext());
        }

        @Override
        public ServerApiData deserialize(
                final JsonElement jsonElement,
                final Type type,
                final JsonDeserializationContext jdc) {
            // The stored value must be a JSON object for this cast, which is what save writes.
            return new ServerApiData((JsonObject) jsonElement, jdc, serverApiLoader);
        }
    }

    /**
     * The only verbs this class sends; runRequest maps each one to its Volley constant.
     */
    enum RequestMethodType {
        POST,
        PUT,
        DELETE,
        GET,
    }

    private void runRequest(
            final RequestMethodType methodType,
            final String url,
            final HashMap<String, Object> params,
            final RequestTaskListener requestTaskListener) {
        int method;
        // The default branch sends GET for any value not listed.
        switch (methodType) {
            case POST:
                method = Request.Method.POST;
                break;
            case PUT:
                method = Request.Method.PUT;
                break;
            case DELETE:
                method = Request.Method.DELETE;
                break;
            case GET:
            default:
                method = Request.Method.GET;
                break;
        }

        StringRequest request = new StringRequest(
                method,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String s) {
                        // A successful response passes the body string through unchanged; it is
                        // parsed later by the caller's listener.
                        if (requestTaskListener != null) {
                            requestTaskListener.requestCompleted(s);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError volleyError) {
                        // An error with no network response, such as a timeout, or with a zero
                        // status falls through to a null result.
                        NetworkResponse response = volleyError.networkResponse;
                        if (response != null) {
                            int statusCode = response.statusCode;
                            if (statusCode > 0) {
                                // Forward access key errors, whose code the server puts in the body, so the caller can evaluate them
                                long error = statusCode;
                                // error_code is read from the body when the body is JSON;
                                // otherwise error keeps the HTTP status. Example: an error
                                // response whose body carries MISMATCH_ACCESS_KEY_ERROR_CODE
                                // reaches the listener as {"error_code":403101} on the success
                                // path, so evaluateKeys can re-register.
                                try { error = new JSONObject(new String(response.data, "UTF-8")).getLong("error_code"); } catch (Exception ignored) { }
                                if ((error == kINVALID_ACCESS_KEY_ERROR_CODE || error == MISMATCH_ACCESS_KEY_ERROR_CODE)
                                        && requestTaskListener != null) {
                                    requestTaskListener.requestCompleted("{" + "\"error_code\":" + error + "}");
                                    return;
                                }
                            }
                        }
                        // Every other HTTP error is reduced to null, which each caller reports as
                        // a failure.
                        if (requestTaskListener != null) {
                            requestTaskListener.requestCompleted(null);
                        }
                    }
                }) {
            @Override
            public byte[] getBody() {
                // No params means an empty body, as for GET and DELETE.
                byte[] body = new byte[0];
                try {
                    if (params != null) {
                        // The map, including nested lists such as locations, is wrapped by
                        // JSONObject and written out by JsonConversion, then encoded as UTF-8.
                        JSONObject postparams = new JSONObject(params);
                        body = JsonConversion.jsonObjectToString(postparams).getBytes("UTF8");
                    }
                } catch (IOException e) {
                    VolleyLog.e("IOException @ " + this.getClass().getSimpleName());
                }
                return body;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerParams = new HashMap<>();
                // Every request declares a JSON body, GET included.
                headerParams.put("Content-type", "application/json");
                return headerParams;
            }
        };

        // The shared tag lets the queue cancel all of these requests together.
        request.setTag("BSForecast_ServerAPI_Request");

        requestQueue.add(request);
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * Three outcomes of evaluateKeys. actionWasRequired comes after keys were regenerated or the
     * device re-registered, so the caller may retry. noActionRequired comes with the reply, and
     * onFailure when fixing the keys failed.
     */
    public interface EvaluateKeyCompletionHandler {
        void actionWasRequired();

        void noActionRequired(JSONObject json);

        void onFailure(Throwable throwable);
    }

    private void evaluateKeys(JSONObject json, final String taskType, @NonNull final EvaluateKeyCompletionHandler completionHandler) {
        // A purged key is checked before a mismatch; a reply holds one error_code, so at most one
        // branch runs.
        if (accessKeyPurged(json)) {
            generateAndUpdateNewAccessKeys(
                    new CompletionHandler() {
                        @Override
                        public void onSuccess() {
                            completionHandler.actionWasRequired();
                            return;
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            completionHandler.onFailure(new Exception("Attempting to " + taskType + ". generating new keys resulted in exception: " + throwable.getMessage()));
                        }
                    });
            return;
        }

        if (accessKeyMismatch(json)) {
            // Re-registration clears and re-provisions the key, registers, activates and
            // reinstalls favorites before the caller is told to retry.
            reRegisterForAlerts(getDeviceToken(),
                    new CompletionHandler() {
                        @Override
                        public void onSuccess() {
                            completionHandler.actionWasRequired();
                            return;
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            completionHandler.onFailure(new Exception("Attempting to " + taskType + ", reregistering alerts resulted in exception: " + throwable.getMessage()));
                        }
                    });
            return;
        }

        // Also reached when json is null, which both checks treat as no error.
        completionHandler.noActionRequired(json);
    }

}
