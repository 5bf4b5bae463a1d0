/*
 * Lets the user turn the current temperature in the notification bar off (0) or on (1). The choice
 * goes to the delegate (MobileMetActivity), which stores it and starts or stops the note bar
 * updates; the row of the current setting is preselected.
 */
package com.bradanor.mobilemet.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;

public class NoteBarPrefsDialog extends DialogFragment {
    public interface NoteBarPrefsDialogDelegate {
        /**
         * @param tempMode 0 to turn the note bar temperature off, 1 to turn it on.
         */
        void didSelectNoteBarTempMode(int tempMode);
    }

    private static final String[] MODES = {"Off", "Current temperature"};

    public NoteBarPrefsDialogDelegate delegate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int selected = SybeMexApplication.getInstance().isTemperatureNotificationEnabled() ? 1 : 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Temperature in notification bar");
        builder.setSingleChoiceItems(MODES, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (delegate != null) {
                    delegate.didSelectNoteBarTempMode(which);
                }
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
