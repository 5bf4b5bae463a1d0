/*
 * Asks the user to accept the terms of use before the app is used. Shown by the main screen until
 * accepted (settings pref "termsAccepted"); declining closes the main screen, so the app cannot
 * be used without accepting.
 */
package com.bradanor.mobilemet.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;

public class AcceptTermsPopupDialog extends DialogFragment {
    static final String ACCEPTED_KEY = "termsAccepted";
    private static final String TAG = "accept_terms_popup";

    /**
     * Shows the dialog unless the terms were accepted or it is already showing.
     */
    public static void showIfNeeded(FragmentActivity activity, FragmentManager fragmentManager) {
        boolean accepted = activity.getSharedPreferences(SybeMexApplication.SETTINGS_SP, Context.MODE_PRIVATE)
                .getBoolean(ACCEPTED_KEY, false);
        if (!accepted && fragmentManager.findFragmentByTag(TAG) == null) {
            AcceptTermsPopupDialog dialog = new AcceptTermsPopupDialog();
            dialog.setCancelable(false);
            dialog.show(fragmentManager, TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("By using this app you accept its terms of use and privacy policy.");
        builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.getSharedPreferences(SybeMexApplication.SETTINGS_SP, Context.MODE_PRIVATE)
                        .edit().putBoolean(ACCEPTED_KEY, true).apply();
            }
        });
        builder.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        return builder.create();
    }
}
