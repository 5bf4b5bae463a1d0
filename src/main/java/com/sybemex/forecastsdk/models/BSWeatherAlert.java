/*
 * One alert in the inbox: a notice the alerts server delivered for the subscriber's locations,
 * with its type, BTI, issue and expiry times, the names of the locations it was issued for and
 * whether the user has read it. BSAlertStorageManager fills it from the server's notices and
 * stores it; the JSON constructor reads that stored form back.
 */
package com.sybemex.forecastsdk.models;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BSWeatherAlert {
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    private String alertId;
    private String message;
    private String code;
    private String title;
    private Date issueDate;
    private Date expireDate;
    private float bti;
    private Boolean read = false;
    private String noticeText;
    private ArrayList<String> locationNames = new ArrayList<>();

    public BSWeatherAlert() {
    }

    /** Reads the form BSAlertStorageManager stores ("d" is the issue date of older versions). */
    public BSWeatherAlert(JsonObject json, JsonDeserializationContext context) {
        alertId = string(json, "alertId");
        message = string(json, "message");
        code = string(json, "code");
        title = string(json, "type");
        noticeText = string(json, "noticeText");
        issueDate = date(json.has("issueDate") ? json.get("issueDate") : json.get("d"), context);
        expireDate = date(json.get("expireDate"), context);
        JsonElement element = json.get("bti");
        bti = element == null || element.isJsonNull() ? 0 : element.getAsFloat();
        element = json.get("read");
        read = element != null && !element.isJsonNull() && element.getAsBoolean();
        element = json.get("locationNames");
        if (element != null && element.isJsonArray()) {
            for (JsonElement name : element.getAsJsonArray()) {
                locationNames.add(name.getAsString());
            }
        }
    }

    private static String string(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /** A date in the form it was stored in, or null (for BSAlertStorageManager to repair). */
    private static Date date(JsonElement element, JsonDeserializationContext context) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        try {
            return context.deserialize(element, Date.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getAlertId() { return alertId; }

    public void setAlertId(String alertId) { this.alertId = alertId; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public Date getIssueDate() { return issueDate; }

    public void setIssueDate(Date issueDate) { this.issueDate = issueDate; }

    public Date getExpireDate() { return expireDate; }

    public void setExpireDate(Date expireDate) { this.expireDate = expireDate; }

    public float getBti() { return bti; }

    public void setBti(float bti) { this.bti = bti; }

    public Boolean isRead() { return read; }

    public void setRead(Boolean read) { this.read = read; }

    public String getNoticeText() { return noticeText; }

    public void setNoticeText(String noticeText) { this.noticeText = noticeText; }

    public ArrayList<String> getLocationNames() { return locationNames; }

    public void setLocationNames(ArrayList<String> locationNames) { this.locationNames = locationNames; }

    /** The location names joined: "Home, Office". */
    public String getLocationsListString() {
        return TextUtils.join(", ", locationNames);
    }

    /** How long ago the alert was issued, e.g. "5 minutes ago"; empty without an issue date. */
    public String getFormattedTimeAgoString() {
        if (issueDate == null) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(issueDate.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** True when the alert was issued more than a day ago, or has no issue date. */
    public boolean isOlderThan24Hours() {
        return issueDate == null || System.currentTimeMillis() - issueDate.getTime() > DAY_MS;
    }

    /**
     * The coordinates of the saved locations the alert names: the favourite of that name, or the
     * device location for its server label "mobile".
     */
    public LatLng[] getLocationPositions() {
        List<LatLng> positions = new ArrayList<>();
        for (String name : locationNames) {
            BSLocationModel location = name.equalsIgnoreCase("mobile")
                    ? BSDeviceManager.getInstance().getValidDeviceLocation()
                    : BSFavLocManager.getInstance().getLocationForName(name);
            if (location != null) {
                positions.add(location.getCoordinate());
            }
        }
        return positions.toArray(new LatLng[0]);
    }

    /**
     * The alert as an HTML sentence: "A <b>Tornado Warning</b> was issued for <b>Home</b> 5
     * minutes ago", followed by the BTI when withBti is set and the alert has one.
     */
    public String getMessageText(boolean withBti) {
        StringBuilder text = new StringBuilder("A <b>")
                .append(TextUtils.htmlEncode(title == null ? "Alert" : title))
                .append("</b> was issued for <b>")
                .append(TextUtils.htmlEncode(getLocationsListString()))
                .append("</b> ")
                .append(getFormattedTimeAgoString());
        if (withBti && bti != 0) {
            text.append(" with a BTI of ").append(bti);
        }
        return text.toString();
    }
}
