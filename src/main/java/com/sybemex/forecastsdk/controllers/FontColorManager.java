/*
 * Holds the colours, typefaces, sizes and layout parameters that the SDK's screens and list cells
 * are styled with. All of these are public mutable fields, so callers read them and may overwrite
 * them. The constructor fills every field with a default. Most defaults are fixed literals, but a
 * few colours are parsed from scheme strings that BaronForecast.getInstance() returns. That scheme
 * therefore has to be readable when the object is built. getInstance() lazily creates one shared
 * object, so a change made to it by one caller is seen by every other caller that goes through
 * getInstance().
 */
package com.sybemex.forecastsdk.controllers;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;

public class FontColorManager {

    // *--GENERAL--*
    public int containerTabFontSize;
    /**
     * Constructor defaults are grey #9B9B9B for tab text and #4EB3E4 for the selected tab.
     */
    public int containerTabFontColor;
    public int containerTabSelectedFontColor;

    public int toolbarTextColor;
    public int toolbarTextSize;
    public Typeface toolbarTextTypeface;

    // *--PREFERENCES SCREEN--*

    public int preferencesCustomDisableAlertsBackgroundColor;
    public int preferencesCustomDisableAlertsTextViewColor;
    public Typeface preferencesCustomDisableAlertsTextViewFont;

    // *--SETTINGS FRAGMENT--*
    public int settingsEnableAlertsTextViewColor;
    public Typeface settingsEnableAlertsTextViewFont;

    public int settingsWelcomeTextViewColor;
    public Typeface settingsWelcomeTextViewFont;

    // *--ALERT PREFERENCES FRAGMENT--*

    public int alertPreferencesHeaderTextViewColor;
    public Typeface alertPreferencesHeaderTextViewFont;
    public int alertPreferencesInformationTextViewColor;
    public Typeface alertPreferencesInformationTextViewFont;
    public int alertTypeCategoryTextViewColor;
    public int alertTypeCategoryTextViewBackgroundColor;
    public Typeface alertTypeCategoryTextViewFont;
    /**
     * Declared as a pair. The subscribed colour comes from the BaronForecast alert type text
     * scheme, and the not subscribed colour is fixed grey #8C8C8C.
     */
    public int alertTypeTextViewColorIsSubscribed, alertTypeTextViewColorIsNotSubscribed;
    public Typeface alertTypeTextViewFont;
    public int alertTypeTextViewFontSize;
    public int alertTypeDescriptionTextViewColor;
    public Typeface alertTypeDescriptionTextViewFont;
    public int locationsHeaderLocationServicesTextViewColor;
    public int locationsHeaderLocationServicesBackgroundColor;
    public Typeface locationsHeaderLocationServicesTextViewFont;
    /**
     * Same pattern as the alert type pair: the subscribed colour is parsed from the location name
     * scheme, and the other is fixed #A0A0A0.
     */
    public int myCurrentLocationTextViewColorIsSubscribed, myCurrentLocationTextViewColorIsNotSubscribed;
    public Typeface myCurrentLocationTextViewFont;

    // *--EMPTY STATE FRAGMENT--*

    public int emptyStateTextViewColor;
    public Typeface emptyStateTextViewFont;

    // *--ALERT DETAILS FRAGMENT--*
    public int alertDetailsAlertLocationTextViewColor;
    public Typeface alertDetailsAlertLocationTextViewFont;
    public int alertDetailsAlertDetailsTextViewColor;
    public Typeface alertDetailsAlertDetailsTextViewFont;
    public int alertDetailsAlertContentTextViewColor;
    public Typeface alertDetailsAlertContentTextViewFont;

    // *--DEFAULT LOCATIONS SCREEN--*

    public int defaultLocationsDividerColor;
    public int defaultLocationsNameTextViewDefaultColor;
    public Typeface defaultLocationsNameTextViewDefaultFont;
    public int defaultLocationsNameTextViewColor;
    public Typeface defaultLocationsNameTextViewFont;
    public int defaultLocationsNameTextViewTextSize;

    // *--ALERT TYPES FRAGMENT--*

    /**
     * Set the font/color for location name in the AlertTypeFragment class
     */
    public int locationTextViewColor;
    public Typeface locationTextViewFont;
    /**
     * One LayoutParams object lives in this field. Any change to its margins is seen by every
     * later reader of the field, not just by a single view.
     */
    public LinearLayout.LayoutParams locationTextViewParams;
    public int locationTextViewFontSize;

    /**
     * Set the font/color for alert types in the AlertTypesFragment class
     */
    public int alertsTextViewColor;
    public Typeface alertsTextViewFont;
    public LinearLayout.LayoutParams alertTextViewParams;
    public int alertsTextViewFontSize;

    /**
     * Set the font/color for an empty list in the AlertTypeFragment class
     */
    public int noAlertsTextViewColor;
    public Typeface noAlertsTextViewFont;

    /**
     * Set the font/color for delete expired alerts in the AlertTypeFragment class
     */
    public int deleteExpiredAlertsTextViewColor;
    public Typeface deleteExpiredAlertsTextViewFont;

    // *--ALERT CELL HOLDER--*

    public int alertTypeCellTextViewUnreadColor;
    public int alertTypeCellTextViewReadColor;
    public Typeface alertTypeCellTextViewFont;
    public int alertLocationTextViewColor;
    public Typeface alertLocationTextViewFont;
    public int alertTimeTextViewColor;
    public Typeface alertTimeTextViewFont;

    // *--BTI CELL HOLDER--*

    public int btiTextViewColor;
    public Typeface btiTextViewFont;

    public int buttonTextViewColor;
    public Typeface buttonTextViewFont;

    // *--SEARCH FRAGMENT--*

    /**
     * Sets the list view text size
     */
    public int searchListViewTextSize;
    /**
     * Set to 58 at the top of the constructor, apart from the other search defaults further down.
     * Unlike locationTextViewParams and alertTextViewParams, it is a plain number and not a margin
     * object.
     */
    public int searchListViewTextLeftPadding;
    public int searchViewHintTextSize;

    /**
     * Set the font/color for list view textviews in the SearchFragment class
     */
    public int searchListViewTextColor;
    public Typeface searchListViewFont;

    /**
     * Set the font/color for searchview text in the SearchFragment class
     */
    public int searchViewHintColor;
    public Typeface searchViewFont;

    // *--LOCATION CELL HOLDER--*

    /**
     * Set the font/color for current location in the LocationCellHolder class
     */
    public int currentLocationTextViewColor;
    public Typeface currentLocationTextViewFont;

    /**
     * Set the font/color for current locations title in the LocationCellHolder class
     */
    public int customLocationsTextViewColor;
    public Typeface customLocationsTextViewFont;

    /**
     * Set the font/color for custom locations instructions in the LocationCellHolder class
     */
    public int customLocationsInstructionsTextViewColor;
    public Typeface customLocationsInstructionsTextViewFont;

    /**
     * Set the font/color for add location link in the LocationCellHolder class
     */
    public int addLocationTextViewColor;
    public Typeface addLocationTextViewFont;

    /**
     * Set the font/color for location details in the LocationCellHolder class
     */
    public int locationNameTextViewColor;
    public Typeface locationnameTextViewFont;

    public int actualNameTextViewColor;

    // *--CONTACT US FRAGMENT--*

    public int headerTitleTextViewColor;
    public Typeface headerTitleTextViewFont;

    public int recentHeaderTitleTextViewColor;
    public Typeface recentHeaderTitleTextViewFont;

    public int nameYourLocationEditTextHintColor;
    public int nameYourLocationEditTextColor;
    public Typeface nameYourLocationEditTextFont;

    public int addressZipCodeEditTextHintColor;
    public int addressZipCodeEditTextColor;
    public Typeface addressZipCodeEditTextFont;

    public int phoneNumberEditTextHintColor;
    public int phoneNumberEditTextColor;
    public Typeface phoneNumberEditTextFont;

    public int addPhotoTextViewColor;
    public Typeface addPhotoTextViewFont;


    /**
     * Stays null until the first getInstance() call. After that it always refers to the same
     * object.
     */
    private static FontColorManager sharedFontColorManager;


    /**
     * Creates the shared object on the first call and returns it on every later call. Objects
     * built directly through the public constructor are separate and are never returned here.
     */
    public static FontColorManager getInstance() {
        if (sharedFontColorManager == null) {
            sharedFontColorManager = new FontColorManager();
        }
        return sharedFontColorManager;
    }

    /**
     * Fills defaults grouped by screen. Four colours call BaronForecast.getInstance() and
     * Color.parseColor. If a scheme string is not a colour Color.parseColor accepts, it throws
     * IllegalArgumentException and no object is built.
     */
    public FontColorManager() {

        // The two LayoutParams fields have no initializer, so they are built here before anything
        // else. Both use WRAP_CONTENT for width and height.
        alertTextViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Margins are given as left, top, right, bottom in pixels, so alert text gets 15 on both
        // sides and no vertical margin.
        alertTextViewParams.setMargins(15, 0, 15, 0);

        locationTextViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Only a right margin of 25 pixels, which separates the location text from whatever
        // follows it in a horizontal LinearLayout.
        locationTextViewParams.setMargins(0, 0, 25, 0);

        searchListViewTextLeftPadding = 58;

        // *--GENERAL--*

        toolbarTextColor = Color.WHITE;
        toolbarTextSize = 18;
        // Typeface.DEFAULT is the system default face. Almost every font field below uses it too.
        toolbarTextTypeface = Typeface.DEFAULT;

        containerTabFontSize = 12;
        containerTabFontColor = Color.parseColor("#9B9B9B");
        // Color.parseColor turns the six-digit form into an opaque ARGB int, for example "#4EB3E4"
        // becomes 0xFF4EB3E4.
        containerTabSelectedFontColor = Color.parseColor("#4EB3E4");

        // *--PREFERENCES SCREEN--*

        preferencesCustomDisableAlertsBackgroundColor = Color.parseColor("#F2F2F2");
        preferencesCustomDisableAlertsTextViewColor = Color.parseColor("#9A9A9A");
        preferencesCustomDisableAlertsTextViewFont = Typeface.DEFAULT;

        // *--SETTINGS FRAGMENT--*

        settingsEnableAlertsTextViewColor = Color.BLACK;
        settingsEnableAlertsTextViewFont = Typeface.DEFAULT;

        settingsWelcomeTextViewColor = Color.BLACK;
        settingsWelcomeTextViewFont = Typeface.DEFAULT;

        // *--ALERT PREFERENCES FRAGMENT--*

        alertPreferencesHeaderTextViewColor = Color.parseColor("#8C8C8C");
        alertPreferencesHeaderTextViewFont =  Typeface.DEFAULT;

        alertPreferencesInformationTextViewColor =  Color.parseColor("#8C8C8C");
        alertPreferencesInformationTextViewFont =  Typeface.DEFAULT;

        alertTypeCategoryTextViewColor = Color.WHITE;
        // Reads the BaronForecast header scheme once, at construction. A later change to that
        // scheme does not reach this field unless it is reassigned.
        alertTypeCategoryTextViewBackgroundColor = Color.parseColor(BaronForecast.getInstance().getAlertPreferencesHeaderColorScheme());
        alertTypeCategoryTextViewFont = Typeface.DEFAULT;

        // Same one-time read, from the alert type text scheme. The not subscribed shade below
        // stays a literal.
        alertTypeTextViewColorIsSubscribed = Color.parseColor(BaronForecast.getInstance().getAlertTypeTextColorScheme());
        alertTypeTextViewColorIsNotSubscribed = Color.parseColor("#8C8C8C");
        alertTypeTextViewFont = Typeface.DEFAULT;
        alertTypeTextViewFontSize = 16;

        alertTypeDescriptionTextViewColor = Color.parseColor("#8C8C8C");
        alertTypeDescriptionTextViewFont =  Typeface.DEFAULT;

        locationsHeaderLocationServicesTextViewColor = Color.parseColor("#A0A0A0");
        locationsHeaderLocationServicesBackgroundColor =  Color.parseColor("#F0F0F0");
        locationsHeaderLocationServicesTextViewFont =  Typeface.DEFAULT;

        // Parsed from the location name scheme at construction time, while the not subscribed
        // colour is the same #A0A0A0 used for the location services header text.
        myCurrentLocationTextViewColorIsSubscribed = Color.parseColor(BaronForecast.getInstance().getLocationNameTextColorScheme());
        myCurrentLocationTextViewColorIsNotSubscribed = Color.parseColor("#A0A0A0");
        myCurrentLocationTextViewFont = Typeface.DEFAULT;

        // *--EMPTY STATE FRAGMENT--*
        emptyStateTextViewColor = Color.parseColor("#DADADA");
        emptyStateTextViewFont = Typeface.DEFAULT;

        // *--ALERT DETAILS FRAGMENT--*
        alertDetailsAlertLocationTextViewColor = Color.BLACK;
        alertDetailsAlertLocationTextViewFont = Typeface.DEFAULT;
        alertDetailsAlertDetailsTextViewColor = Color.BLACK;
        alertDetailsAlertDetailsTextViewFont = Typeface.DEFAULT;
        alertDetailsAlertContentTextViewColor = Color.BLACK;
        alertDetailsAlertContentTextViewFont = Typeface.DEFAULT;

        // *--DEFAULT LOCATIONS SCREEN--*

        defaultLocationsDividerColor = Color.DKGRAY;
        defaultLocationsNameTextViewDefaultColor = Color.BLACK;
        defaultLocationsNameTextViewDefaultFont = Typeface.DEFAULT;
        defaultLocationsNameTextViewColor = Color.GRAY;
        defaultLocationsNameTextViewFont = Typeface.DEFAULT;
        defaultLocationsNameTextViewTextSize = 20;

        // *--ALERT TYPES FRAGMENT--*

        locationTextViewColor = Color.parseColor("#363636");
        locationTextViewFont = Typeface.DEFAULT;
        // Ten is also used for alertsTextViewFontSize, so the location label and the alert labels
        // in that fragment default to one size.
        locationTextViewFontSize = 10;

        // *--ALERT TYPE FRAGMENT--*
        alertsTextViewColor = Color.parseColor("#363636");
        alertsTextViewFont = Typeface.DEFAULT;
        alertsTextViewFontSize = 10;

        // *--SEARCH FRAGMENT--*
        searchListViewTextColor = Color.BLACK;
        // Copies the Typeface reference that alertsTextViewFont holds at this point, which is why
        // it must follow that assignment. Reassigning alertsTextViewFont later does not change the
        // search list font.
        searchListViewFont = alertsTextViewFont;
        searchListViewTextSize = 20;
        searchViewHintColor = Color.parseColor("#8F8F8F");
        searchViewHintTextSize = 14;

        searchViewFont = Typeface.DEFAULT;

        // *--ALERT CELL HOLDER--*

        alertTypeCellTextViewUnreadColor = Color.parseColor(BaronForecast.getInstance().getColorScheme());
        alertTypeCellTextViewReadColor =  Color.parseColor("#8C8C8C");
        alertTypeCellTextViewFont =  Typeface.DEFAULT;
        alertLocationTextViewColor = Color.BLACK;
        // Takes whatever alertTypeCellTextViewFont holds two lines above. As with the search font,
        // later changes to the cell font do not carry over.
        alertLocationTextViewFont = alertTypeCellTextViewFont;
        alertTimeTextViewColor = Color.parseColor("#8A8A8A");
        // This is the only default set to Typeface.DEFAULT_BOLD. Every other font field ends up
        // with Typeface.DEFAULT, directly or through a copy.
        alertTimeTextViewFont = Typeface.DEFAULT_BOLD;

        // *--BTI CELL HOLDER--*

        btiTextViewColor = Color.WHITE;
        btiTextViewFont = Typeface.DEFAULT;

        buttonTextViewColor = Color.parseColor("#828282");
        buttonTextViewFont = Typeface.DEFAULT;

        // *--LOCATION CELL HOLDER--*

        currentLocationTextViewColor = Color.WHITE;
        currentLocationTextViewFont = Typeface.DEFAULT;

        customLocationsTextViewColor = Color.WHITE;
        customLocationsTextViewFont = Typeface.DEFAULT;

        customLocationsInstructionsTextViewColor = Color.parseColor("#A0A0A0");
        customLocationsInstructionsTextViewFont = Typeface.DEFAULT;

        addLocationTextViewColor = Color.WHITE;
        addLocationTextViewFont = Typeface.DEFAULT;

        // A fixed literal, unlike the scheme-driven location name colour used for the subscribed
        // current location.
        locationNameTextViewColor = Color.parseColor("#2CACE1");
        locationnameTextViewFont = Typeface.DEFAULT;

        // Only a colour is defined for the actual name text. No matching typeface field exists.
        actualNameTextViewColor = Color.parseColor("#ABABAB");

        headerTitleTextViewColor = Color.WHITE;
        headerTitleTextViewFont = Typeface.DEFAULT;

        recentHeaderTitleTextViewColor = Color.WHITE;
        recentHeaderTitleTextViewFont = Typeface.DEFAULT;

        noAlertsTextViewColor = Color.parseColor("#A0A0A0");
        noAlertsTextViewFont = Typeface.DEFAULT;

        deleteExpiredAlertsTextViewColor = Color.parseColor("#A0A0A0");
        deleteExpiredAlertsTextViewFont = Typeface.DEFAULT;
        // *--CONTACT US FRAGMENT--*
        addPhotoTextViewColor = Color.BLACK;
        addPhotoTextViewFont = Typeface.DEFAULT;

        // Each of the three contact form inputs uses the same scheme: hint #B9B9B9, whose channels
        // are higher and so lighter than entered text #646464, and the default typeface.
        nameYourLocationEditTextHintColor = Color.parseColor("#B9B9B9");
        nameYourLocationEditTextColor = Color.parseColor("#646464");
        nameYourLocationEditTextFont = Typeface.DEFAULT;

        addressZipCodeEditTextHintColor = Color.parseColor("#B9B9B9");
        addressZipCodeEditTextColor = Color.parseColor("#646464");
        addressZipCodeEditTextFont = Typeface.DEFAULT;

        phoneNumberEditTextHintColor = Color.parseColor("#B9B9B9");
        phoneNumberEditTextColor = Color.parseColor("#646464");
        phoneNumberEditTextFont = Typeface.DEFAULT;
    }

}
