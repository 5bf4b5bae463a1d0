/*
 * Keeps the device's weather alerts as one in-memory list, shared through a lazily created
 * instance, and mirrors that list into a private SharedPreferences file as a JSON array under the
 * key "alerts". Reading goes through load, which parses with a custom Gson deserializer and falls
 * back to repairBrokenJson when the text is malformed or an alert comes back without an issue
 * date. retrieveAlerts pulls notices from ServerApi and merges each one into the list by alert ID
 * through updateAlertOrAdd. Updates and deletes end in save, which rewrites the whole list, except
 * deleteAlert called with saveAfterRemoving false. Both load and save take their Context from
 * ServerApi, so it must hold a context before storage works.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSCoreLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherAlert;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton to keep a list of all weather alerts
 * in SharedPreferences.
 */
public class BSAlertStorageManager {

    /**
     * The shared instance handed out by getInstance; the constructor is public, so other instances
     * can still be made, and each loads its own copy of the list.
     */
    private static BSAlertStorageManager sharedAlertStorageManager;
    /**
     * Static, so one flag covers all instances; while it is true, further save calls return
     * without writing. It is set and cleared inside a single synchronous save call.
     */
    private static Boolean saving = false;
    /**
     * Stays null if load returns before reading, which happens when ServerApi has no context;
     * getInstance retries load in that case.
     */
    private ArrayList<BSWeatherAlert> alerts;

    /**
     * Loads immediately, so a new instance reflects whatever is stored at construction time.
     */
    public BSAlertStorageManager() {
        load();
    }

    /**
     * Getter for the singleton shared Weather Alert Storage Manager.
     */
    public static BSAlertStorageManager getInstance() {

        if (sharedAlertStorageManager == null) {
            sharedAlertStorageManager = new BSAlertStorageManager();
        }
        else if (sharedAlertStorageManager.alerts == null) {
            // An existing instance whose earlier load ended without a list gets another load
            // attempt here, so callers can see a null list while the context is still missing.
            sharedAlertStorageManager.load();
        }

        return sharedAlertStorageManager;
    }

    /**
     * Populates test alerts.
     * Intended only for testing purposes.
     */
    private void makeFakeAlerts() {

        // Builds 30 sample alerts and then replaces the stored list with them and saves, so any
        // real saved alerts are overwritten.
        ArrayList<BSWeatherAlert> demoAlerts = new ArrayList<>();

        Context context = ServerApi.getInstance().getContext();
        BSLocationModel locationModel = BSFavLocManager.getInstance().getLocations().get(0);

        for (int i = 0; i < 30; i++) {

            BSWeatherAlert demoAlert = new BSWeatherAlert();
            // The first 20 alerts get an issue date shortly before now; the last 10 get one eight
            // days back.
            if (i < 20) {
                // hours falls in 0..8 because Math.random() is always below 1.
                int hours = (int)(0+(Math.random() * 9));
                demoAlert.setIssueDate(new Date(new Date().getTime() - (hours * 60 * 60)));
            }
            else {
                // 60*60*24*8*1000 = 691,200,000 ms, eight days, which still fits in an int.
                demoAlert.setIssueDate(new Date(new Date().getTime() - (60*60*24*8*1000)));
            }

            ArrayList<BSCoreLocationModel> locations = new ArrayList<>(BSFavLocManager.getInstance().getLocations());

            BSLocationModel firstLocation = null;
            // Entries are cast to BSLocationModel, so the favourites list must hold that subtype.
            if (locations.size() > 0)
                firstLocation = (BSLocationModel) locations.get(0);

            ArrayList<String> locationNames = new ArrayList<>();

            if (firstLocation != null)
                locationNames.add(firstLocation.getNickName());

            // Example: i = 3 adds the second favourite's nickname when there are more than two
            // favourites; i = 12 skips this step because it is a multiple of 4 and gets the full
            // list below instead.
            if (locations.size() > 2 && (i % 3 == 0) && (i % 4 != 0))
                locationNames.add(((BSLocationModel) locations.get(1)).getNickName());

            // Multiples of 4 (0, 4, 8, ...) list every favourite: the first one from above plus
            // indexes 1 onward.
            if (i % 4 == 0) {
                for (int j = 1; j < locations.size(); j++) {
                    locationNames.add(((BSLocationModel) locations.get(j)).getNickName());
                }
                Logger.eLog("!", "!", context);
            }

            demoAlert.setLocationNames(locationNames);
            demoAlert.setNoticeText("This is a test of the emergency broadcast system. We will make a nice long message here to make sure the text wraps as it should.");

            // Multiples of 3 get a bti of 0; the others get i + 0.5, so i = 5 gives 5.5.
            if (i % 3 == 0)
                demoAlert.setBti(0);
            else
                demoAlert.setBti(i + 0.5f);

            // Appending the loop index keeps the IDs unique within the batch.
            demoAlert.setAlertId("dafsad" + i);

            demoAlerts.add(demoAlert);
        }

        alerts = demoAlerts;

        save();
    }

    /**
     * Rebuilds the list of alerts from older saved
     * versions of the JSON data, guessing each field
     * from the shape of its value.
     */
    private void repairBrokenJson(String json) {

        // The list is replaced up front, so if the text is not a JSON array the result is an empty
        // list.
        alerts = new ArrayList<>();
        JSONObject jobj;
        JSONArray jaray = null;

        try {
            jaray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jaray != null) {
            for (int i = 0; i < jaray.length(); i++) {
                jobj = null;
                try {
                    jobj = (JSONObject) jaray.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jobj != null) {
                    BSWeatherAlert alert = new BSWeatherAlert();

                    // Each value is classified by its Java type and, for strings, by the shape of
                    // its text; key names matter only for the issue-date fallback.
                    Iterator<?> keys = jobj.keys();
                    while( keys.hasNext() ){
                        String key = (String) keys.next();
                        try {
                            Object jsonObject = jobj.get(key);

                            if (jsonObject instanceof Boolean) {
                                alert.setRead((Boolean) jsonObject);
                            }
                            // Any numeric value is taken as bti; if several keys hold numbers, the
                            // one iterated last wins.
                            if (jsonObject instanceof Number) {
                                alert.setBti(((Number) jsonObject).floatValue());
                            }
                            if (jsonObject instanceof String) {
                                String str = (String)jsonObject;
                                // A month-name date with seconds and an AM/PM marker, parsed on a
                                // 12-hour clock.
                                if (str.matches("^[a-zA-Z0-9]* [0-9]*, [0-9]* [0-9]*:[0-9]*:[0-9]* [aAmMpP]*$")) {
                                    alert.setIssueDate(new SimpleDateFormat("MMM d, yyyy h:mm:ss a", Locale.ENGLISH).parse(str));
                                    Logger.eLog("BSAlertTest", "Found Issue Date", ApplicationContextManager.getInstance().getAppContext());
                                }
                                else if (str.matches("^[a-zA-Z0-9]* [0-9]*, [0-9]* [0-9]*:[0-9]*:[0-9]*")) {
                                    // The same shape without the marker, so the hour is read on a
                                    // 24-hour clock.
                                    alert.setIssueDate(new SimpleDateFormat("MMM d, yyyy HH:mm:ss", Locale.ENGLISH).parse(str));
                                    Logger.eLog("BSAlertTest", "Found Issue Date", ApplicationContextManager.getInstance().getAppContext());
                                }
                                else if (str.matches("^[a-zA-Z0-9]*-[a-zA-Z0-9]*-[a-zA-Z0-9]*-[a-zA-Z0-9]*-[a-zA-Z0-9]*$")) {
                                    // Five alphanumeric groups joined by dashes are taken as the
                                    // alert ID; this test runs before the length and key tests, so
                                    // such a string never becomes a code or message.
                                    alert.setAlertId(str);
                                    Logger.eLog("BSAlertTest", "Found Alert ID", ApplicationContextManager.getInstance().getAppContext());
                                }
                                else if (str.length() <= 3) {
                                    // Any other string of at most three characters, an empty one
                                    // included, is treated as the code.
                                    alert.setCode(str);
                                    Logger.eLog("BSAlertTest", "Found Code", ApplicationContextManager.getInstance().getAppContext());
                                }
                                else if (key.equalsIgnoreCase("d") || key.equalsIgnoreCase("issueDate")) {
                                    // Last attempt at a date for keys named d or issueDate; if
                                    // parsing fails the date stays unset, and the string is still
                                    // not used as the message.
                                    DateFormat df = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.ENGLISH);
                                    Date d = null;
                                    try {
                                        d = df.parse(str);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    if (d != null) {
                                        alert.setIssueDate(d);
                                    }
                                    Logger.eLog("BSAlertTest", "Setting Date Manually", ApplicationContextManager.getInstance().getAppContext());
                                }
                                else {
                                    // Remaining strings become the message; with several such
                                    // keys, the last one iterated wins.
                                    alert.setMessage(str);
                                    Logger.eLog("BSAlertTest", "Found Message", ApplicationContextManager.getInstance().getAppContext());
                                }
                            }
                            if (jsonObject instanceof JSONArray) {
                                ArrayList<String> locationNames = new ArrayList<>();
                                JSONArray locationArray = (JSONArray)jsonObject;
                                for (int j = 0; j < locationArray.length(); j++) {
                                    // Each array element is cast to String.
                                    locationNames.add((String)locationArray.get(j));
                                }
                                alert.setLocationNames(locationNames);
                            }
                        }
                        catch (JSONException e) {

                        } catch (ParseException e) {

                        }
                    }
                    // Only alerts that ended up with a non-empty ID are kept; everything else read
                    // from that object is dropped.
                    if (alert.getAlertId() != null && alert.getAlertId().length() > 0)
                        alerts.add(alert);
                }
            }
        }
    }

    /**
     * Deletes an alert out of the list of alerts
     * and saves shared prefs again.
     */
    public void deleteAlert(BSWeatherAlert alert) {

        deleteAlert(alert, true);
    }

    /**
     * Removes each alert without saving, then writes once at the end, so a whole batch costs a
     * single preference write.
     */
    public void deleteAlerts(List<BSWeatherAlert> alertsToDelete) {

        for (BSWeatherAlert alert : alertsToDelete) {

            deleteAlert(alert, false);
        }

        save();
    }

    /**
     * Linear scan that returns the first alert whose ID equals alertId exactly; null or empty
     * input and no match both return null.
     */
    public BSWeatherAlert getAlertById(String alertId) {

        if (alertId == null || alertId.isEmpty())
            return null;

        for (BSWeatherAlert weatherAlert : alerts) {

            // Stored alerts without an ID are skipped rather than compared.
            if (weatherAlert.getAlertId() == null)
                continue;

            if (weatherAlert.getAlertId().equals(alertId)) {
                return weatherAlert;
            }
        }

        return null;
    }

    /**
     * Returns the manager's own list rather than a copy, so edits made by callers change in-memory
     * state and are persisted at the next save.
     */
    public List<BSWeatherAlert> getAlerts() {

        return alerts;
    }

    /**
     * Reads the stored JSON and rebuilds the list. It returns without touching alerts when there
     * is no context, and an empty stored string yields an empty list.
     */
    public void load() {
        Context context = ServerApi.getInstance().getContext();
        if (context == null) {
            return;
        }

        SharedPreferences ba = context.getSharedPreferences("com.sybemex.bsalerts.bsalerts", Context.MODE_PRIVATE);
        if (ba == null) {
            return;
        }

        String alertsStr = ba.getString("alerts", "");
        if (alertsStr.length() == 0) {
            alerts = new ArrayList<>();
            return;
        }

        Logger.eLog("!!!ALERTS TEST!!", alertsStr, context);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // AlertDataDeserializer hands each JSON object to the BSWeatherAlert JSON constructor.
        gsonBuilder.registerTypeAdapter(BSWeatherAlert.class, new AlertDataDeserializer());
        Gson gson = gsonBuilder.create();

        // The TypeToken tells Gson the element type of the generic list, which the erased
        // ArrayList class cannot carry.
        Type arrayListType = new TypeToken<ArrayList<BSWeatherAlert>>() {}.getType();

        try {
            alerts = gson.fromJson(alertsStr, arrayListType);

            // An alert without an issue date is taken as a sign of an older layout, and the whole
            // list is rebuilt from the raw text by repairBrokenJson, which replaces alerts.
            if (alerts.size() > 0) {
                for (int i = 0; i < alerts.size(); i++) {
                    if (alerts.get(i).getIssueDate() == null) {
                        //parse data in a bad way
                        repairBrokenJson(alertsStr);
                    }
                }
            }
        }
        catch (JsonSyntaxException ex) {
            //parse data in a bad way
            repairBrokenJson(alertsStr);
        }
    }

    /**
     * Fetches notices from ServerApi and merges each one into the list. A missing or malformed
     * notices array reports failure through complete, while individual bad notices are skipped and
     * the rest are still processed.
     */
    public void retrieveAlerts(@NonNull final CompletionHandler complete) {
        ServerApi.getInstance().retrieveAlerts(new PostCompletionHandler() {
            @Override
            public void onFailure(Throwable throwable) {
               complete.onFailure(throwable);
            }

            @Override
            public void onSuccess(JSONObject responseJSON) {

                JSONArray notices = null;
                try {
                    // org.json's getJSONArray throws when the key is missing or not an array, so
                    // that case ends in the catch rather than at the null check below.
                    notices = responseJSON.getJSONArray("notices");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (complete != null) {
                        complete.onFailure(new Exception("Attempting to retrieve alerts, fetching notices resulted in an exception: " + e.getMessage()));
                    }
                    return;
                }

                if (notices == null) {
                    if (complete != null) {
                        complete.onFailure(new Exception("Attempting to retrieve alerts, fetching notices resulted in null value"));
                    }
                    return;
                }

                for (int i = 0; i < notices.length(); i++) {

                    JSONObject notice = null;
                    try {
                        notice = notices.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (notice == null) {
                        continue;
                    }

                    JSONObject alert = null;
                    try {
                        // A notice is skipped unless it has an alert object and a string id; the
                        // id becomes the alert ID.
                        alert = notice.getJSONObject("alert");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (alert == null) {
                        continue;
                    }

                    String noticeId = null;
                    try {
                        noticeId = notice.getString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (noticeId == null) {
                        continue;
                    }

                    //if the alert already exists, we want to update it
                    BSWeatherAlert weatherAlert = getAlertById(noticeId);

                    // An existing alert is updated in place, so fields the response lacks keep
                    // their stored values; location names are the exception and are always reset.
                    if (weatherAlert == null) {
                        weatherAlert = new BSWeatherAlert();
                        weatherAlert.setAlertId(noticeId);
                    }

                    //message
                    String noticeText = null;
                    try {
                        noticeText = notice.getString("content");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (noticeText != null) {
                        weatherAlert.setMessage(noticeText);
                    }

                    //code
                    String code = null;
                    try {
                        code = alert.getString("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A notice without a code is skipped entirely.
                    if (code == null) {
                        continue;
                    }

                    // These codes are matched case-insensitively and are never stored.
                    if (code.equalsIgnoreCase("sgmnews") || code.equalsIgnoreCase("sgmtraffic") || code.equalsIgnoreCase("sgmwx")) {
                        //skip these codes
                        continue;
                    }

                    weatherAlert.setCode(code);

                    //title
                    try {
                        // The title is taken from the alert's type field.
                        weatherAlert.setTitle(alert.getString("type"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //issue date
                    String issueDateString = null;
                    try {
                        issueDateString = alert.getString("issue_time");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (issueDateString != null) {
                        DateFormat issueDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z", Locale.ENGLISH);
                        Date issueDate = null;
                        try {
                            // The server time carries no zone, so " GMT" is appended to satisfy
                            // the Z in the pattern, and a value shaped yyyy-MM-ddTHH:mm:ss is read
                            // as UTC.
                            issueDate = issueDateFormat.parse(issueDateString + " GMT");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (issueDate != null) {
                            weatherAlert.setIssueDate(issueDate);
                        }
                    }

                    //expiration date
                    String expirationDateString = null;
                    try {
                        expirationDateString = alert.getString("expire_time");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (expirationDateString != null) {
                        DateFormat expirationDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z", Locale.ENGLISH);
                        Date expirationDate = null;
                        try {
                            // Same UTC handling as the issue time.
                            expirationDate = expirationDateFormat.parse(expirationDateString + " GMT");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (expirationDate != null) {
                            weatherAlert.setExpireDate(expirationDate);
                        }
                    }

                    //location names
                    JSONArray locations = null;
                    try {
                        locations = alert.getJSONArray("locations");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Built fresh for every notice, so a notice without locations clears the
                    // stored names.
                    ArrayList<String> locationNames = new ArrayList<>();

                    if (locations != null) {
                        for (int j = 0; j < locations.length(); j++) {
                            String locationName = null;
                            try {
                                locationName = locations.getString(j);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (locationName != null)
                                locationNames.add(locationName);

                        }
                    }

                    weatherAlert.setLocationNames(locationNames);

                    //get bti and other values from template_values
                    JSONObject templateValues = null;
                    try {
                        templateValues = alert.getJSONObject("template_values");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (templateValues != null) {
                        //bti
                        double bti = 0;
                        try {
                            bti = templateValues.getDouble("bti");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // If template_values exists but has no numeric bti, the stored bti becomes
                        // 0.
                        weatherAlert.setBti((float)bti);

                        //notice text
                        noticeText = null;
                        try {
                            noticeText = templateValues.getString("notice_text");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (noticeText != null) {
                            weatherAlert.setNoticeText(noticeText);
                        }

                        // The content field inside template_values is used only when notice_text
                        // is absent.
                        if (noticeText == null) {

                            try {
                                noticeText = templateValues.getString("content");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (noticeText != null) {
                                weatherAlert.setNoticeText(noticeText);
                            }
                        }

                    }

                    // Each notice saves immediately, so n notices mean n preference writes.
                    updateAlertOrAdd(weatherAlert);
                }

                // Reached after the loop even when every notice was skipped.
                complete.onSuccess();
            }
        });
    }

    /**
     * Save the notices to shared preferences.
     */
    public void save() {

        // Writes the whole list, replacing the previously stored JSON.
        if (saving) {
            return;
        }

        saving = true;

        Context context = ServerApi.getInstance().getContext();

        SharedPreferences ba = context.getSharedPreferences("com.sybemex.bsalerts.bsalerts", Context.MODE_PRIVATE);
        SharedPreferences.Editor bae = ba.edit();

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(BSWeatherAlert.class, new AlertDataSerializer());
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        Type arrayListType = new TypeToken<ArrayList<BSWeatherAlert>>() {}.getType();

        String json = gson.toJson(alerts, arrayListType);
        bae.putString("alerts", json);
        // commit writes synchronously and reports success, which is logged; a failed write leaves
        // the in-memory list unchanged.
        boolean success = bae.commit();
        Logger.eLog("", "Save (AlertStorageManager): " + (success ? "worked" : "failed"), context);

        saving = false;
    }

    /**
     * If the alert exists, it will get overwritten,
     * otherwise it will be added to the end of the
     * list. This will then trigger a save synchronously.
     *
     * @param alert to add or overwrite
     */
    public void updateAlertOrAdd(BSWeatherAlert alert) {

        // Alerts with a null or empty ID are ignored, and nothing is saved.
        String alertId = alert.getAlertId();

        if (alertId == null || alertId.isEmpty())
            return;

        boolean didFindAlert = false;
        for (int i = 0; i < alerts.size(); i++) {
            String id = alerts.get(i).getAlertId();
            if (id != null && id.equals(alertId)) {
                // Replaces in place by inserting the new alert and then removing the old one.
                // Example: [A, B, C] with a new B' at i = 1 becomes [A, B', B, C], and removing
                // index 2 gives [A, B', C].
                alerts.add(i, alert);
                alerts.remove(i + 1);
                  didFindAlert = true;
                    break;
            }
        }

        if (!didFindAlert) {
            alerts.add(alert);
        }

        // Saves after both replace and append, so every accepted call rewrites the stored list.
        save();
    }

    /**
     * Deletes an alert out of the list of alerts
     * and optionally saves shared prefs again.
     */
    public void deleteAlert(BSWeatherAlert alert, Boolean saveAfterRemoving) {

        // Matching is by ID, not by object identity, so a different instance with the same ID
        // removes the stored one.
        String alertId = alert.getAlertId();

        if (alertId == null || alertId.isEmpty())
            return;

        for (int i = 0; i < alerts.size(); i++) {
            String id = alerts.get(i).getAlertId();
            if (id != null && id.equals(alertId)) {
                // Only the first matching entry is removed.
                alerts.remove(i);
                break;
            }
        }

        // A false flag leaves persistence to the caller, as deleteAlerts does.
        if (saveAfterRemoving) {
            save();
        }
    }

    /**
     *  Serializes alerts
     */
    static class AlertDataSerializer implements JsonSerializer<BSWeatherAlert> {

        /**
         * Writes one alert as a flat object; the title is stored under the key type.
         */
        @Override
        public JsonElement serialize(BSWeatherAlert alert, Type typeOfSrc, JsonSerializationContext context) {

            JsonObject jobject = new JsonObject();

            jobject.addProperty("alertId", alert.getAlertId());
            jobject.addProperty("message", alert.getMessage());
            jobject.addProperty("code", alert.getCode());
            // Dates go through the outer context, so the enclosing Gson's date handling applies.
            jobject.add("issueDate", context.serialize(alert.getIssueDate()));
            jobject.add("expireDate", context.serialize(alert.getExpireDate()));
            jobject.addProperty("bti", alert.getBti());
            jobject.addProperty("read", alert.isRead());
            jobject.addProperty("noticeText", alert.getNoticeText());
            jobject.addProperty("type", alert.getTitle());

            Gson gson = new GsonBuilder().create();
            // Location names are written as a string array by a separate plain Gson.
            jobject.add("locationNames", gson.toJsonTree(alert.getLocationNames(), new TypeToken<List<String>>(){}.getType()));

            return jobject;
        }
    }

    /**
     *  Deserializes alerts
     */
    static class AlertDataDeserializer implements JsonDeserializer<BSWeatherAlert> {

        @Override
        public BSWeatherAlert deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

            // Casts directly, so each array element must be a JSON object.
            JsonObject jsonObject = (JsonObject) json;
            return new BSWeatherAlert(jsonObject, context);
        }
    }

}
