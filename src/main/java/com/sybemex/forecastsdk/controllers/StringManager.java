/*
 * Caches the SDK's user-facing strings in public fields of one shared instance, which is created
 * lazily and reads them from Android resources. It also keeps an in-memory table of a title and a
 * description for each alert type ID. getInstance builds the instance on its first call, and the
 * constructor takes its Context from ServerApi, so ServerApi must already hold a context at that
 * point. Each string is read only once, during construction, so resource changes after the first
 * call are not reflected in the fields. The alert type table starts empty, and it is filled only
 * through setTitleAndDescriptionForAlertTypeId.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;

import com.sybemex.forecastsdk.R;

import java.util.HashMap;

public class StringManager {
    /**
     * Holds the single instance returned by getInstance; it stays null until the first call.
     */
    private static StringManager sharedStringManager;

    public String searchBoxHintText;
    public String alertDefaultLocationsAlertsText;
    public String alertDefaultLocationsLocationText;
    public String containerTabPreferencesText;
    public String containerTabLocationsText;
    public String containerTabInboxText;
    public String addLocationPopupMessage;
    public String mobileLocationName;
    public String disableAlertsToggleText;
    public String enableAlertsToggleText;
    public String loggedOutMessagesPreferences;
    public String youHaveNoAlertsTodayMessage;
    public String youHaveNoAlertsRecentMessage;
    public String alertDetailsAText;
    public String mapLocationTopBarText;
    public String wasIssuedForText;
    public String singleLocationText;
    public String multipleLocationText;
    public String atTextAlertDetails;
    public String createLocationTopBarText;
    public String editLocationTopBarText;
    public String enableSafetyNetAlertsToggleText;
    public String alertShareWithBTIText;
    public String alertShareSubjectText;
    public String selectPhotoPopupTitle;
    public String selectPhotoTakePhotoText;
    public String selectPhotoChooseFromLibraryText;
    public String selectPhotoCancelText;
    public String alertWelcomeTextSettings;
    public String locationPermissionDeniedMessage;
    public String locationPermissionDeniedTitle;
    public String locationPermissionDeniedPositiveButton;
    public String locationPermissionDeniedNegativeButton;
    public String locationServicesDeniedMessage;
    public String locationServicesDeniedTitle;

    // Alert Type metadata.
    // Alert Type IDs mapped to titles and descriptions.
    private final HashMap<String, AlertTypeMetadata> alertTypeIdToAlertStrings;

    public StringManager() {
        // Every string below is resolved against this context's resources, so the text follows
        // whatever language and region qualifiers apply when the instance is first built.
        Context ctx = ServerApi.getInstance().getContext();

        searchBoxHintText = ctx.getResources().getString(R.string.search_box_hint_text);

        alertDefaultLocationsAlertsText = ctx.getResources().getString(R.string.alert_default_locations_alerts_text);

        alertDefaultLocationsLocationText = ctx.getResources().getString(R.string.alert_default_locations_location_text);

        containerTabPreferencesText = ctx.getResources().getString(R.string.container_tab_preferences_text);

        containerTabLocationsText = ctx.getResources().getString(R.string.container_tab_locations_text);

        containerTabInboxText = ctx.getResources().getString(R.string.container_tab_inbox_text);

        addLocationPopupMessage = ctx.getResources().getString(R.string.add_location_popup_message);

        mobileLocationName = ctx.getResources().getString(R.string.mobile_location_name);

        disableAlertsToggleText = ctx.getResources().getString(R.string.disable_alerts_toggle_text);

        enableAlertsToggleText = ctx.getResources().getString(R.string.enable_alerts_toggle_text);

        // The field name and the resource key differ: this field holds the enable-alerts
        // instruction text.
        loggedOutMessagesPreferences = ctx.getResources().getString(R.string.enable_alerts_instruction_text);

        youHaveNoAlertsTodayMessage = ctx.getResources().getString(R.string.you_have_no_alerts_today_message);

        youHaveNoAlertsRecentMessage = ctx.getResources().getString(R.string.you_have_no_alerts_recent_message);

        alertDetailsAText = ctx.getResources().getString(R.string.alert_details_a_text);

        mapLocationTopBarText = ctx.getResources().getString(R.string.map_location_top_bar_text);

        wasIssuedForText = ctx.getResources().getString(R.string.was_issued_for_text);

        singleLocationText = ctx.getResources().getString(R.string.single_location_text);

        multipleLocationText = ctx.getResources().getString(R.string.multiple_location_text);

        atTextAlertDetails = ctx.getResources().getString(R.string.at_text_alert_details);

        createLocationTopBarText = ctx.getResources().getString(R.string.create_location_top_bar_text);

        editLocationTopBarText = ctx.getResources().getString(R.string.edit_location_top_bar_text);

        enableSafetyNetAlertsToggleText = ctx.getResources().getString(R.string.enable_safety_net_alerts_toggle_text);

        alertShareWithBTIText = ctx.getResources().getString(R.string.alert_share_with_bti);

        alertShareSubjectText = ctx.getResources().getString(R.string.alert_share_subject_text);

        selectPhotoPopupTitle = ctx.getResources().getString(R.string.select_photo_popup_title);

        selectPhotoTakePhotoText = ctx.getResources().getString(R.string.select_photo_take_photo_text);

        selectPhotoChooseFromLibraryText = ctx.getResources().getString(R.string.select_photo_choose_from_library_text);

        selectPhotoCancelText = ctx.getResources().getString(R.string.select_photo_cancel_text);

        // Read from the welcome_message resource rather than from a key that matches the field
        // name.
        alertWelcomeTextSettings = ctx.getResources().getString(R.string.welcome_message);

        locationPermissionDeniedMessage = ctx.getResources().getString(R.string.location_permission_denied_message);

        locationPermissionDeniedTitle = ctx.getResources().getString(R.string.location_permission_denied_title);

        locationPermissionDeniedPositiveButton = ctx.getResources().getString(R.string.location_permission_denied_positive_button);

        locationPermissionDeniedNegativeButton = ctx.getResources().getString(R.string.location_permission_denied_negative_button);

        locationServicesDeniedMessage = ctx.getResources().getString(R.string.location_services_denied_message);

        locationServicesDeniedTitle = ctx.getResources().getString(R.string.location_services_denied_title);

        // Until entries are added through setTitleAndDescriptionForAlertTypeId, both alert type
        // getters return null for every ID.
        alertTypeIdToAlertStrings = new HashMap<>();
    }

    // Get the shared instance of this manager.
    public static StringManager getInstance() {
        // The first caller triggers the constructor and all of its resource reads; every later
        // caller gets that same object back.
        if(sharedStringManager == null) {
            sharedStringManager = new StringManager();
        }
        return sharedStringManager;
    }

    // Get the description for an alert type ID.
    public String getDescriptionForAlertTypeId(String alertTypeId) {
        // Returns null both when the ID was never registered and when it was registered with a
        // null description.
        AlertTypeMetadata metadata = alertTypeIdToAlertStrings.get(alertTypeId);

        if(metadata == null) {
            return null;
        } else {
            return metadata.description;
        }
    }

    // Get the title for an alert type ID.
    public String getTitleForAlertTypeId(String alertTypeId){
        // Uses the same lookup as the description getter, so it returns null for an unknown ID or
        // for a stored null title.
        AlertTypeMetadata metadata = alertTypeIdToAlertStrings.get(alertTypeId);

        if(metadata == null) {
            return null;
        } else {
            return metadata.title;
        }
    }

    // Set the title and description for an alert type ID.
    public void setTitleAndDescriptionForAlertTypeId(String alertTypeId, String title, String description) {
        // A new entry is built on every call, so repeating the call with the same ID replaces both
        // values. A null argument clears that value rather than keeping the earlier one.
        AlertTypeMetadata metadata = new AlertTypeMetadata();
        metadata.title = title;
        metadata.description = description;
        alertTypeIdToAlertStrings.put(alertTypeId, metadata);
    }

    // The metadata that is kept in memory for an alert type.
    private static class AlertTypeMetadata {
        public String title;
        public String description;
    }
}
