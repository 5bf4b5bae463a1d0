/*
 * Hosts the alert inbox screen: it swaps its layout for a full-screen frame, adds one
 * BSAlertsInboxFragment with a done-button argument, and can lock the screen to portrait. The
 * running-state methods keep flags in a private preferences file named after this activity.
 */
package com.sybemex.forecastsdk.ui.baronalerts;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.core.BaseActivity;

public class BSAlertsInboxActivity extends BaseActivity {

    @Override
    public boolean isRunning() {
        // Reads the "active" flag setRunning and stopRunning write, true when it is absent.
        SharedPreferences preferences = getSharedPreferences(getLocalClassName(), MODE_PRIVATE);
        return preferences.getBoolean("active", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inbox);

        // set up a container to be filled with the one fragment involved
        FrameLayout l = new FrameLayout(this);
        l.setId(R.id.inbox_fragment);
        // This second setContentView replaces the activity_inbox layout set above, so only the
        // frame with the inbox_fragment id is on screen.
        setContentView(l, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // After recreation the fragment manager restores the fragment already in the frame, so
        // adding another here would stack a second copy.
        if (savedInstanceState == null) {
            BSAlertsInboxFragment fragment = new BSAlertsInboxFragment();
            Bundle args = new Bundle();
            // allowDone 1 makes the fragment inflate add_location_menu, provided velocity is in
            // use and no inboxOnly argument is set.
            args.putInt("allowDone", 1);
            fragment.setArguments(args);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.inbox_fragment, fragment)
                    .commit();
        }

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void setRunning() {
        SharedPreferences preferences = getSharedPreferences(
                getLocalClassName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // commit writes synchronously, so the flag is on disk when this returns.
        editor.putBoolean("active", true);
        editor.commit();
    }

    @Override
    public void stopRunning() {
        SharedPreferences preferences = getSharedPreferences(
                getLocalClassName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("active", false);
        editor.commit();
    }
}
