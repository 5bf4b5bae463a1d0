/*
 * Drives the screen for creating or editing a saved location, which has a name field, a Google
 * Places autocomplete address box, and an alerts switch above a list of alert subscriptions.
 * onCreate builds the views and wires a BSAddLocationController, whose delegate reads the switch
 * state, the name text and the adapter's subscriptions back from this activity. onResume asks the
 * controller to load the location named by the "location" intent extra and fills the UI from it.
 * The Done menu item validates the input and then calls updateLocationForInput, and Back is handed
 * to controller.handleBack. The categories and preferences collections are rebuilt by
 * getCategoriesAndPreferences, passed to the adapter, and cleared whenever alerts are switched
 * off.
 */
package com.sybemex.forecastsdk.ui.locations.addLocation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSAlertSubscriptionManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.FontColorManager;
import com.sybemex.forecastsdk.controllers.StringManager;
import com.sybemex.forecastsdk.core.BaseActivity;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSCoreLocationModel;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSSubscription;
import com.sybemex.forecastsdk.ui.maps.BSAddLocationMapboxActivity;
import com.sybemex.forecastsdk.ui.maps.MapDataHandler;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BSAddLocationActivity extends BaseActivity {

    /**
     * Evaluates to 282.
     */
    public final static int kToAddedNewLocation = 99 + 183;
    /**
     * Maps each category string to its subscriptions in the order they were met; categories keeps
     * the distinct category strings in first-seen order, and both are handed to the adapter.
     */
    private HashMap<String, ArrayList<BSSubscription>> preferences;
    private BSAddLocationController controller;
    private EditText nameField;
    private ListView subscriptionsListView;
    private ListView addressSuggestionsListView;
    private AlertPreferencesAdapter adapter;
    private ArrayList<String> categories;
    private TextWatcher nameWatcher;
    private SwitchCompat locationAlertsSwitch;
    private CompoundButton.OnCheckedChangeListener switchListener;
    private TextView alertsEnabledTextView;
    private LinearLayout alertsSubsListView;
    private AppCompatEditText originEditText;
    /**
     * Set just before the map activity starts and reset in onResume; onStop passes it to
     * controller.viewStopped.
     */
    private boolean isGoingToMapActivity = false;
    /**
     * Set in onResume whenever a location is loaded; while true, Done saves only if the controller
     * reports a valid location.
     */
    private boolean addressChanged = false;

    /**
     * Checks run in this order: no location ends silently, then an invalid name shows a toast,
     * then a short address with no valid location shows a toast, and only then is a save
     * attempted. For example, typing "NY" (two characters) with no valid location yields the
     * "please enter a city" toast.
     */
    private void doneButtonPressed(){
        nameField.clearFocus();

        if(controller.getLocation() == null){
            return;
        }

        // An empty name passes this check, because isValidLocationName returns true for it.
        if(!isValidLocationName()) {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.custom_toast,
                    findViewById(R.id.custom_toast_container));

            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(R.string.location_name_contains_invalid_characters);

            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
            return;
        }


        //validate text length. if length is less than three characters the user hasn't typed an address
        if(Objects.requireNonNull(originEditText.getText()).length() < 3 && !controller.hasValidLocation()){
            //show custom toast
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.custom_toast,
                    findViewById(R.id.custom_toast_container));

            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(R.string.please_enter_a_city);

            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();

            return;
        }

        // Once a location has been loaded, the address must resolve to a valid location; otherwise
        // the plain toast is shown and nothing is saved.
        if(addressChanged){
            if(controller.hasValidLocation()) {
                finishUpdate();
            }
            else{
                Toast.makeText(getApplicationContext(),"Please enter a valid location address",Toast.LENGTH_LONG).show();
            }
        }
        else{
            finishUpdate();
        }
    }

    /**
     * Shows progress while the controller saves; success closes the screen, while failure keeps it
     * open with an error so the user can retry.
     */
    private void finishUpdate(){
        showProgress();
        controller.updateLocationForInput(new CompletionHandler() {
            @Override
            public void onSuccess() {
                hideProgress();
                finish();
            }

            @Override
            public void onFailure(Throwable e) {
                hideProgress();
                presentError("Error","Could not save location. Please try again later.");
            }
        });

    }

    /**
     * Starts from the global subscription list and switches to the location's own subscriptions
     * only when the location has a uuid and a non-empty list. With subs A(weather), B(lightning),
     * C(weather), the result is categories [weather, lightning] and preferences {weather:[A,C],
     * lightning:[B]}. It then creates an adapter if there is a location and none exists, refreshes
     * an existing adapter, or binds nothing when both are null.
     */
    private void getCategoriesAndPreferences() {
        categories = new ArrayList<>();
        preferences = new HashMap<>();
        List<BSSubscription> subs = BSAlertSubscriptionManager.getInstance().getSubscriptions();
        BSLocationModel location = controller.getLocation();

        if ((location != null) && (location.getUuid() != null) &&
                (location.getSubscriptions() != null) && location.getSubscriptions().size() > 0) {
            subs = location.getSubscriptions();
        }

        ArrayList<BSSubscription> vals;
        for (BSSubscription sub : subs) {
            if (!categories.contains(sub.getCategory())) {
                categories.add(sub.getCategory());
            }

            if ((vals = preferences.get(sub.getCategory())) == null) {
                vals = new ArrayList<>();
                preferences.put(sub.getCategory(), vals);
            }

            vals.add(sub);
        }

        // Both collections are recreated on every call, so an existing adapter has to be given the
        // new objects before it is notified.
        if(location != null && adapter == null){
            setupListViewAdapter();
        }
        else if(adapter != null){
            adapter.setCategories(categories);
            adapter.setAlertTypes(preferences);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true for an empty name; otherwise matches() requires the whole name to consist of
     * listed characters. Inside the class, "+-." is a range from + to ., so it covers +, comma, -
     * and . as well. "Home #2" passes, while "Casa ç" fails because ç is not listed.
     */
    private Boolean isValidLocationName() {

        if((Objects.requireNonNull(nameField.getText()).toString()).isEmpty()){
            return true;
        }

        try {
            Pattern pattern =
                    Pattern.compile("^[A-Za-z0-9_+-.,!@#$%^&*();/|<>\"'áéíóúñüÁÉÍÓÚÜÑ¡¿«»€\\s]+");
            Matcher matcher = pattern.matcher(nameField.getText().toString());
            return matcher.matches();
        } catch (Exception e) {
            // any failure while matching counts as an invalid name
        }

        return false;
    }

    /**
     * Builds the adapter only the first time and always rebinds the list view to it.
     */
    private void setupListViewAdapter() {
        boolean setListener = adapter == null;
        if (setListener) {
            adapter = new AlertPreferencesAdapter(this, categories, preferences, subscriptionsListView, false);
            // Each toggle in the list writes its on/off state straight onto the BSSubscription
            // object it belongs to.
            adapter.setChangeListener((position, isActive, obj) -> {
                BSSubscription sub = obj;
                sub.setSubscribed(isActive);
            });
        }

        adapter.setListView(subscriptionsListView);
        subscriptionsListView.setAdapter(adapter);

    }

    /**
     * The switch listener is detached while setChecked runs, so that programmatic changes do not
     * reach controller.toggleAlertsForLocation; it is reattached at the end. The alerts list is on
     * for locations registered on the server and for new locations, and off otherwise.
     */
    private void updateUI() {
        locationAlertsSwitch.setOnCheckedChangeListener(null);
        if (controller.getLocation().isRegisteredOnServer() || controller.isNewLocation()) {
            locationAlertsSwitch.setChecked(true);
            // Nulling the adapter makes getCategoriesAndPreferences build a fresh adapter instead
            // of refreshing the old one.
            adapter = null;
            getCategoriesAndPreferences();
            alertsSubsListView.setVisibility(View.VISIBLE);
            alertsEnabledTextView.setText(R.string.enableAlerts);
        } else {
            locationAlertsSwitch.setChecked(false);
            alertsSubsListView.setVisibility(View.GONE);
            preferences.clear();
            categories.clear();
            alertsEnabledTextView.setText(R.string.disabledAlerts);
        }
        locationAlertsSwitch.setOnCheckedChangeListener(switchListener);

    }

    public void hideKeyboard(View v) {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputManager != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Reads the "active" flag from a preferences file named after this activity's local class
     * name, and defaults to true when the flag has never been written.
     */
    @Override
    public boolean isRunning() {
        SharedPreferences prefs = getSharedPreferences(getLocalClassName(), 0);
        return prefs.getBoolean("active", true);
    }

    /**
     * super is not called; the screen closes only when the controller reports success, and on
     * failure it stays open with an error.
     */
    @Override
    public void onBackPressed() {
        controller.handleBack(this, new CompletionHandler() {
            @Override
            public void onSuccess() {
                BSAddLocationActivity.this.finish();
            }

            @Override
            public void onFailure(Throwable e) {
                presentError("Error", "Could not remove location. Please try again later.");
            }
        });
    }

    /**
     * The delegate methods read locationAlertsSwitch, nameField and adapter, which are assigned
     * further down, so they only work once onCreate has finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_location);

        // The Places SDK must be initialised before the autocomplete fragment is used; the check
        // keeps it from being initialised again.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), BaronForecast.getInstance().getGooglePlacesAPIKey());
        }

        controller = new BSAddLocationController();
        controller.viewCreated(this);
        controller.delegate = new BSAddLocationController.BSAddLocationControllerDelegate() {

            @Override
            public Boolean getAlertsSwitchState() {
                return locationAlertsSwitch.isChecked();
            }

            @Override
            public String getNameFieldText() {
                return nameField.getText().toString();
            }

            @Override
            public HashMap<String, BSSubscription> getSubscriptions() {
                // Before any adapter exists, the controller receives an empty map rather than
                // null.
                if (adapter == null) return new HashMap<>();

                return adapter.getAlertTypes();
            }

            @Override
            public void locationUpdateWithName(String name) {
                nameField.setHint(name);
            }
        };

        LayoutInflater inflator = getLayoutInflater();
        // The name field, the switch and the suggestions list live in this header, so they are
        // looked up through header.findViewById once it has been added to the subscriptions list.
        View header = inflator.inflate(R.layout.activity_add_location_header, null);

        LinearLayout headerContainer = header.findViewById(R.id.add_location_header_layout);
        headerContainer.setOnClickListener(v -> {
            hideKeyboard(v);
            nameField.clearFocus();
        });

        subscriptionsListView = findViewById(R.id.subscription_listview);
        subscriptionsListView.addHeaderView(header);

        nameField = header.findViewById(R.id.location_name_field);
        nameField.setHintTextColor(FontColorManager.getInstance().nameYourLocationEditTextHintColor);
        nameField.setTextColor(FontColorManager.getInstance().nameYourLocationEditTextColor);
        nameField.setTypeface(FontColorManager.getInstance().nameYourLocationEditTextFont);

        alertsSubsListView = header.findViewById(R.id.alert_subscription_content);
        alertsEnabledTextView = header.findViewById(R.id.enable_alerts_text_view);

        locationAlertsSwitch = header.findViewById(R.id.enable_alerts_check_box);
        // The UI changes only when controller.toggleAlertsForLocation accepts the toggle.
        // Switching off empties both collections and hides the list; switching on rebuilds them
        // with a new adapter.
        switchListener = (buttonView, isChecked) ->
        {
            if(controller.toggleAlertsForLocation(isChecked)) {
                if (!isChecked) {
                    preferences.clear();
                    categories.clear();
                    alertsSubsListView.setVisibility(View.GONE);
                    alertsEnabledTextView.setText(R.string.disabledAlerts);
                } else {
                    adapter = null;
                    getCategoriesAndPreferences();
                    alertsSubsListView.setVisibility(View.VISIBLE);
                    alertsEnabledTextView.setText(R.string.enableAlerts);
                }

            }
        };

        RelativeLayout rl = findViewById(R.id.from_map_layout);
        addressSuggestionsListView = header.findViewById(R.id.address_suggestion_listview);
        // A picked suggestion is applied through its list position, marks the location as edited,
        // and shows the picked placemark's name as the name hint. The name watcher is detached
        // around the update and then reattached.
        addressSuggestionsListView.setOnItemClickListener((parent, view, position, id) ->
        {
            nameField.removeTextChangedListener(nameWatcher);
            controller.updateLocationForSelectedPosition(position);
            controller.toggleLocationEdited(true);
            nameField.setHint(controller.getSelectedPlacemarkName());
            nameField.addTextChangedListener(nameWatcher);
            addressSuggestionsListView.setVisibility(View.GONE);
            hideKeyboard(view);
        });

        addressSuggestionsListView.setVisibility(View.GONE);

        //google places fragment for address textfield

        AutocompleteSupportFragment placesAutocompleteFragment =
                (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        // If the fragment has no view yet, originEditText stays null.
        if(placesAutocompleteFragment.getView() != null){
            originEditText = placesAutocompleteFragment.getView().findViewById(com.google.android.libraries.places.R.id.places_autocomplete_search_input);
            originEditText.setHint("City, Zip, or Address");
        }

        // Specify the types of place data to return.
        placesAutocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS));

        // Set up a PlaceSelectionListener to handle the response.
        placesAutocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onError(@NonNull Status status) {
                Logger.iLog("PlaceAutocompleteFragment", "An error occurred: " + status,BSAddLocationActivity.this );
            }

            @Override
            public void onPlaceSelected(@NonNull Place place) {
                controller.updateLocationForPlace(place);
            }
        });

        placesAutocompleteFragment.getView().performClick();

        // Any edit marks the location as edited. The watcher is attached only in onResume and
        // detached in onPause, so each resume adds it once.
        nameWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                controller.toggleLocationEdited(true);
                nameField.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        };

        // Opens the map only for a location that is not a device location; the flag is set before
        // startActivity so that the following onStop reports a trip to the map.
        rl.setOnClickListener(v -> {
            BSLocationModel location = controller.getLocation();
            if (location != null && !(location instanceof BSDeviceLocationModel)) {
                MapDataHandler.getInstance().initWithLocation(location);

                Intent mapIntent = new Intent(this, BSAddLocationMapboxActivity.class);
                isGoingToMapActivity = true;
                startActivity(mapIntent);
            }
        });

        // On portrait-only configurations the name text is shrunk to 14sp.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            nameField.setTextSize(14);
        }

        // Without a "location" extra, the screen is titled for creating a location; with one, it
        // is titled for editing.
        if ((String) getIntent().getSerializableExtra("location") == null)
        {
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setTitle(StringManager.getInstance().createLocationTopBarText);
            }
        }
        else if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(StringManager.getInstance().editLocationTopBarText);
        }

        if (getResources().getBoolean(R.bool.portrait_only))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.add_location_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press (repeat count 0) is routed through onBackPressed; repeats fall
        // through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Done item is handled here; all other items go to the superclass.
        if (item.getItemId() != R.id.done) {
            return super.onOptionsItemSelected(item);
        }

        doneButtonPressed();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the addTextChangedListener call in onResume, so that listeners do not pile
        // up across pause and resume.
        nameField.removeTextChangedListener(nameWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the map clears the flag, so a later onStop reports a normal stop.
        isGoingToMapActivity = false;

        String location = (String) getIntent().getSerializableExtra("location");

        controller.viewResumed(location);

        BSCoreLocationModel tempLoc = controller.getLocation();

        if(tempLoc != null){
            // The nickname is shown when it is non-empty or when there is no street address;
            // otherwise the street address is shown. A nickname of "" with street "1 Main St"
            // shows "1 Main St", while "" with a null street shows "".
            if(tempLoc.getNickName() != null &&
                (!tempLoc.getNickName().isEmpty() || tempLoc.getStreetAddress() == null ||
                tempLoc.getStreetAddress().isEmpty())){
                nameField.setText(tempLoc.getNickName());
            }
            else{
                nameField.setText(tempLoc.getStreetAddress());
            }
            addressChanged = true;

            // The actual-name hint is skipped only when the nickname is exactly "location 0".
            if(tempLoc.getNickName() != null && !tempLoc.getNickName().isEmpty() &&
                    tempLoc.getNickName().equals("location 0")){
                //nothing
            }
            else{
                if(tempLoc.getActualName() != null){
                    nameField.setHint(tempLoc.getActualName());
                }
            }

            // For a device location, the address box, the search button and the name field are all
            // disabled.
            if(tempLoc instanceof BSDeviceLocationModel) {
                AutocompleteSupportFragment placesAutocompleteFragment =
                        (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

                if(placesAutocompleteFragment.getView() != null){
                    // This local variable shadows the field of the same name; both look up the
                    // same search input id.
                    AppCompatEditText originEditText = placesAutocompleteFragment.getView().findViewById(com.google.android.libraries.places.R.id.places_autocomplete_search_input);
                    originEditText.setEnabled(false);
                    ImageButton searchButton = placesAutocompleteFragment.getView().findViewById(R.id.places_autocomplete_search_button);
                    searchButton.setEnabled(false);
                }

                nameField.setEnabled(false);
            }
            else{
                if(tempLoc.getActualName() != null && !tempLoc.getActualName().isEmpty()){
                    originEditText.setText(tempLoc.getActualName());
                }
            }
            // Adapter setup, data rebuild and updateUI run in that order; updateUI may discard
            // this adapter and build another.
            setupListViewAdapter();
            getCategoriesAndPreferences();

            updateUI();
        }

        nameField.addTextChangedListener(nameWatcher);
        addressSuggestionsListView.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tells the controller whether the stop comes from opening the map.
        controller.viewStopped(isGoingToMapActivity);
    }

    @Override
    public void setRunning() {
        // commit writes synchronously, so isRunning sees the flag as soon as this returns.
        SharedPreferences.Editor editor = getSharedPreferences(getLocalClassName(), MODE_PRIVATE).edit();
        editor.putBoolean("active", true);
        editor.commit();
    }

    @Override
    public void stopRunning() {
        // Clears the same flag that setRunning sets.
        SharedPreferences.Editor editor = getSharedPreferences(getLocalClassName(), MODE_PRIVATE).edit();
        editor.putBoolean("active", false);
        editor.commit();
    }
}
