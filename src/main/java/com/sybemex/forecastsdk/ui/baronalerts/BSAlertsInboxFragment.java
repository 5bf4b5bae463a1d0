/*
 * Shows the stored weather-alert inbox or, when alerts are off, a switch that activates them on
 * the server and registers the saved locations before revealing the list. updateUI picks which of
 * the two layouts is visible from BaronForecast's active flag. refresh fetches alerts through
 * BSAlertStorageManager, and setupAdapter rebuilds a BSInboxAdapter over the stored list with this
 * fragment as its listener. onResume runs updateUI and refresh, then the seven-day purge if its
 * saved preference is on. The asynchronous server and storage calls share one ProgressDialog field
 * through showProgress and hideProgress.
 */
package com.sybemex.forecastsdk.ui.baronalerts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSAlertStorageManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.RegistrationUtils;
import com.sybemex.forecastsdk.controllers.StringManager;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.models.BSWeatherAlert;
import com.sybemex.forecastsdk.ui.ads.AdFragment;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;
import com.sybemex.forecastsdk.utils.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BSAlertsInboxFragment extends Fragment implements BSAlertCellAdapterListener {

    /**
     * Kept so a later onCreateView returns the same view without re-inflating it or wiring the
     * switch listener a second time.
     */
    private View rootView = null;
    private LinearLayout alertsToggleLayout;
    private LinearLayout alertsListLayout;
    private ListView alertListView;
    private BSInboxAdapter adapter;
    /**
     * Set in onAttach; dialogs and the resume-time preference lookup depend on it, so they need
     * the fragment to be attached.
     */
    private Context context;

    /**
     * hideProgress dismisses this dialog and nulls the field, so a second hide does nothing.
     */
    protected ProgressDialog progress;

    /**
     * Reached from the done menu item; ends the hosting activity rather than popping the fragment.
     */
    private void doneButtonPressed() {
        Activity activity = getActivity();
        activity.finish();
    }

    /**
     * An ad network key of exactly "none" means no ad, and the method returns before touching the
     * fragment manager.
     */
    private void setupAds(FragmentManager fragmentManager, BSAdInfo adInfo) {
        String adNetworkKey = adInfo.getAdNetworkKey();
        String sAdSize = adInfo.getAdSizeAsString();

        // if unit id is none, then there is no ad
        if (adNetworkKey.compareTo("none") == 0)
            return;
        // To add ad at run time:
        FragmentManager fm = fragmentManager;
        // An AdFragment already in the container, for example one restored after recreation, is
        // kept, so only one banner is ever added this way.
        Fragment banner = fm.findFragmentById(R.id.adContainer);
        if (banner == null) {
            Bundle bundle = new Bundle();
            bundle.putString("unit", adNetworkKey);
            bundle.putString("size", sAdSize);
            bundle.putBoolean("forceBannerSize", false);
            banner = new AdFragment();
            banner.setArguments(bundle);
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.adContainer, banner);
            // Allowing state loss means the banner transaction is dropped rather than throwing if
            // the host state was already saved.
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * The two layouts are mutually exclusive: the enable switch shows only while alerts are
     * inactive, and the list shows only while they are active.
     */
    final void updateUI() {
        if(BaronForecast.getInstance().isBaronAlertsActive()){
            alertsToggleLayout.setVisibility(View.GONE);
            alertsListLayout.setVisibility(View.VISIBLE);
        } else {
            alertsToggleLayout.setVisibility(View.VISIBLE);
            alertsListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Turning the option on purges at once. The preference is saved either way, so onResume can
     * apply the purge on later visits.
     */
    @Override
    public void changedDeleteSevenDays(boolean delete) {
        if(delete){
            deleteOldAlerts();
            setupAdapter();
        }

        Context ctx = BaronForecast.getInstance().getApplicationContext();
        SharedPreferences sharedPref = ctx.getSharedPreferences("com.sybemex.bsalerts.bsalerts",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putBoolean("deleteAfter7Days", delete);
        edit.apply();
        adapter.notifyDataSetChanged();
    }
    /**
     * Collects the expired alerts first and deletes them in one call, so the stored list is not
     * changed while it is being walked.
     */
    public void deleteOldAlerts(){
        List<BSWeatherAlert> alerts;
        alerts = BSAlertStorageManager.getInstance().getAlerts();
        List<BSWeatherAlert> deletedAlerts = new ArrayList<>();
        BSWeatherAlert tempAlert;
        for(int i = 0; i < alerts.size(); i++){
            tempAlert = alerts.get(i);

            //604800000 = (1000 * 60 * 60 * 24 * 7) = mills * sec * min * hrs * 7days = 7days
            //if time between now and alert's issue date is greater than 7days, mark for delete
            if((((new Date()).getTime()) - (tempAlert.getIssueDate().getTime())) > 604800000){
                // For example, an alert issued 8 days ago gives 691200000 ms, which exceeds
                // 604800000, so it is marked. One issued exactly 7 days ago is kept because the
                // test is strict.
                deletedAlerts.add(tempAlert);
            }
        }
        BSAlertStorageManager.getInstance().deleteAlerts(deletedAlerts);
        setupAdapter(); // update UI
    }

    /**
     * setupAdapter takes its list through this method, so an override changes what the inbox
     * shows.
     */
    protected List<BSWeatherAlert> getAlerts() {
        return BSAlertStorageManager.getInstance().getAlerts();
    }

    protected void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater){
    }

    /**
     * Returns no view when the SDK has no application context yet.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(BaronForecast.getInstance().getApplicationContext() == null)
            return null;

        if(rootView != null)
            return rootView;

        this.rootView = inflater.inflate(R.layout.fragment_inbox, container, false);

        // The ad is set up only when BaronForecast.alertInboxAdKey has been assigned.
        if( BaronForecast.alertInboxAdKey != null) {
            setupAds(getChildFragmentManager(), BaronForecast.alertInboxAdKey);
        }

        alertsToggleLayout = this.rootView.findViewById(R.id.inbox_header);
        alertsListLayout = this.rootView.findViewById(R.id.inbox_list_layout);
        alertListView = rootView.findViewById(R.id.listview);
        SwitchCompat enableToggleButton = this.rootView.findViewById(R.id.enable_alerts_check_box);
        rootView.findViewById(R.id.bottom_border);
        rootView.findViewById(R.id.no_alerts_text_view);

        alertListView.setDivider(null);

        // This must run after alertListView is found, because setupAdapter attaches the adapter to
        // it.
        setupAdapter();

        // Turning the switch on activates alerts on the server and then registers the favourite
        // locations. Only after both succeed does the list appear and refresh. If location
        // registration fails, the UI is updated and an error is shown.
        enableToggleButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {

            if(isChecked) {
                showProgress();
                RegistrationUtils.registerAndActivateOnServer(new PostCompletionHandler() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        hideProgress();
                        BSFavLocManager.getInstance().registerLocationsOnServer(new CompletionHandler() {
                            @Override
                            public void onSuccess() {
                                // Should activate the UI to not be toggle and show inbox contents
                                updateUI();
                                refresh();
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                updateUI();
                                presentError("There was a problem updating your subscription.");
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        hideProgress();
                        updateUI(); // should not be toggled since alerts did not turn on
                        presentError("There was a problem updating your subscription.");
                    }
                });
            } else {
                // Turning the switch off contacts the server only if alerts are currently active.
                // Either outcome re-runs updateUI, so the layouts follow whatever the active flag
                // now says.
                if( BaronForecast.getInstance().isBaronAlertsActive()) {
                    showProgress();
                    RegistrationUtils.deactivateOnServer(new PostCompletionHandler() {
                        @Override
                        public void onSuccess(JSONObject obj) {
                            hideProgress();
                            updateUI();
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            hideProgress();
                            updateUI();
                            presentError("There was a problem updating your subscription.");
                        }
                    });

                }
            }
        });

        return this.rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Done consumes the event. The locations item starts BSLocationsActivity but still falls
        // through to the superclass.
        if (itemId == R.id.done) {
            doneButtonPressed();
            return true;
        }
        if (itemId == R.id.action_locations) {
            Intent locationIntent = new Intent(getContext(), BSLocationsActivity.class);
            startActivity( locationIntent );
        }
        return super.onOptionsItemSelected(item);
    }

    /*
        onPrepareOptionsMenu
        Rebuilds the top menu from the fragment's arguments.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Clearing first keeps repeated prepare calls from piling up items from earlier
        // inflations.
        menu.clear();
        // Both arguments default to 0 when the fragment has no arguments or lacks the key.
        int inboxOnly = 0;
        int allowDone = 0;
        Bundle args = getArguments();
        if (args != null) {
            inboxOnly = args.getInt("inboxOnly", 0);
            allowDone = args.getInt("allowDone", 0);
        }
        // add_location_menu is used only when velocity is in use, inboxOnly is 0 and allowDone is
        // 1. Every other combination gets inbox_no_forecast_menu.
        if (BaronForecast.getInstance().isUsingVelocity() && 0 == inboxOnly) {
            Logger.iLog( "BSAlertsInbox: " , "usingVelocity == true & inboxOnly == 0", getContext());

            if( 1 == allowDone ) {
                Logger.iLog( "BSAlertsInbox: " , "allowDone == 1", getContext());
                getActivity().getMenuInflater().inflate(R.menu.add_location_menu, menu);
            } else {
                getActivity().getMenuInflater().inflate(R.menu.inbox_no_forecast_menu, menu);
            }

        } else {
            Logger.iLog( "BSAlertsInbox: " , "ServerAPI usingVelocity: " + BaronForecast.getInstance().isUsingAlerts() + "inboxOnly: " + inboxOnly, getContext());
            getActivity().getMenuInflater().inflate(R.menu.inbox_no_forecast_menu, menu);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rootView == null)
            return;
        updateUI();
        refresh();

        // Uses the context stored in onAttach; the deleteAfter7Days flag lives in the same
        // preferences file that changedDeleteSevenDays writes.
        Context ctx = context;
        SharedPreferences sharedPref = ctx.getSharedPreferences("com.sybemex.bsalerts.bsalerts",
                Context.MODE_PRIVATE);

        if( sharedPref.getBoolean("deleteAfter7Days", false) ) {
            deleteOldAlerts();
        }
    }

    /**
     * The OK button has an empty handler, so it only closes the dialog.
     */
    protected void presentError(String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                })
                .show();

    }

    /**
     * The progress dialog stays up until storage answers. On failure the list keeps its previous
     * adapter; on success it is rebuilt from storage.
     */
    public void refresh() {
        showProgress();
        BSAlertStorageManager.getInstance().retrieveAlerts(new CompletionHandler() {
            @Override
            public void onFailure(Throwable e) {
                hideProgress();
            }

            @Override
            public void onSuccess() {
                hideProgress();
                setupAdapter();
            }
        });
    }

    /**
     * Tapping an alert itself does nothing on this screen.
     */
    @Override
    public void selectedAlerts(BSWeatherAlert alert, int pos) {

    }

    /**
     * Builds a plain-text share sentence. An empty title and the "this location" area are the
     * fallbacks. For example, title X with no locations and a BTI of 0 gives the StringManager
     * prefix, then "X was issued for this location ", then the time-ago text.
     */
    @Override
    public void selectedShare(BSWeatherAlert alert, int pos) {
        String alertTitle = "";
        String inArea = "this location";

        if (alert != null) {
            if (alert.getTitle() != null) {
                alertTitle = alert.getTitle();
            }
            if (alert.getLocationsListString() != null && (alert.getLocationsListString()).length() > 0) {
                inArea = alert.getLocationsListString();
            }
        }

        String alertText;

        // A nonzero BTI appends " with a BTI of N" after the time-ago text. A zero BTI leaves it
        // out.
        if (alert.getBti() != 0) {
            final StringBuilder sb = new StringBuilder();


            StringManager sm = StringManager.getInstance();
            sb.append(sm.alertDetailsAText)
                    .append(alertTitle)
                    .append(" was issued for ")
                    .append(inArea);

            sb.append(" ");
            sb.append(alert.getFormattedTimeAgoString())
                    .append(" with a BTI of ")
                    .append(alert.getBti());

            alertText = sb.toString();
        } else {

            StringBuilder sb = new StringBuilder();


            StringManager sm = StringManager.getInstance();
            sb.append(sm.alertDetailsAText)
                    .append(alertTitle)
                    .append(" was issued for ")
                    .append(inArea);

            sb.append(" ");
            sb.append(alert.getFormattedTimeAgoString());

            alertText = sb.toString();
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Identify the mime type of the data being sent. This allows apps accepting the intent to filter appropriately.
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "A Safety Net Alert has been issued");
        sendIntent.putExtra(Intent.EXTRA_TEXT,alertText );
        // The chooser lets the user pick the receiving app each time instead of using a saved
        // default.
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    @Override
    public void selectedDelete(BSWeatherAlert alert, int pos) {
        // Deletes from storage, then rebuilds the adapter so the row disappears.
        BSAlertStorageManager.getInstance().deleteAlert(alert);
        setupAdapter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void selectedMap(BSWeatherAlert alert, int pos) {
        // The map action works only when the host app has set a static map handler; otherwise the
        // tap is ignored.
        if(BaronForecast.mapButtonHander != null) {
            BaronForecast.mapButtonHander.showMapAtLatLon(alert.getLocationPositions());
        }
    }

    /**
     * Creates a new adapter over the current stored alerts on each call rather than updating the
     * old one. It uses the application context and always portrait row layout.
     */
    protected void setupAdapter() {
        Context ctx = BaronForecast.getInstance().getApplicationContext();
        adapter = new BSInboxAdapter(ctx, getAlerts());
        adapter.setAdapterListener(this);

        adapter.setLandscape(false);

        alertListView.setAdapter(adapter);
        // The list view is handed to the adapter after it is attached.
        adapter.setListView(alertListView);
    }

    protected void showProgress() {
        // Uses the attached context, so it is only valid while the fragment is attached. Any
        // dialog already held in the field is dismissed before the new one replaces it.
        hideProgress();
        progress = new ProgressDialog(context);
        progress.setTitle("Loading");
        progress.show();
    }

    /**
     * Shorthand that titles the dialog "Error".
     */
    protected void presentError(String message) {
        presentError("Error",message);
    }

}
