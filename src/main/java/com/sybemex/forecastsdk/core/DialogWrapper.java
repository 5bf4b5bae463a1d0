/*
 * Shows a DialogFragment in one of two ways, chosen by the static fullScreenPreferred flag: as an
 * overlay on the calling fragment's activity, or full screen inside a dedicated DialogWrapper
 * activity. In wrapped mode, the class name and argument bundle travel as the "fragmentName" and
 * "args" intent extras. onCreate rebuilds the fragment under the "wrapped_dialog" tag, and
 * onBackPressed finds it by that tag. endDialog sends results back as an activity result for
 * wrapped dialogs, or as a direct onActivityResult call on the target fragment for overlay
 * dialogs.
 */
package com.sybemex.forecastsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sybemex.forecastsdk.R;

public class DialogWrapper extends FragmentActivity
{
    /**
     * Static and mutable, so a change applies to every later startDialog and startDialogForResult
     * call in the process.
     */
    public static boolean fullScreenPreferred = true;

    /**
     * Closes a WrappedDialog appropriately depending on how it was created.
     *
     * If it came from DialogWrapper.startWrappedDialog(...), then it will end the container Activity,
     * and if it came from DialogWrapper.startNormalDialog(...), it'll simply dismiss the fragment.
     */
    public static void endDialog(DialogFragment dialog, int resultCode, Intent result)
    {
        Activity activity = dialog.getActivity();
        // A dialog hosted by DialogWrapper is the only fragment in that activity. Finishing the
        // activity therefore closes the dialog and delivers resultCode and result to the caller
        // that used startActivityForResult.
        if (activity instanceof DialogWrapper) {
            activity.setResult(resultCode, result);
            activity.finish();
        } else {
            // This fragment was added directly, find the target, and if present, call onActivityResult.
            Fragment target = dialog.getTargetFragment();
            // Only startNormalDialogForResult sets a target, so dialogs opened by
            // startNormalDialog are just dismissed, with no callback.
            if (target != null) {
                target.onActivityResult(dialog.getTargetRequestCode(), resultCode, result);
            }
            // Dismiss the fragment.
            dialog.dismiss();
        }
    }

    /**
     * Allows you to decide whether you'd like to create dialogs fullscreen or as an overlay.
     * By default, full screen is used.
     */
    @SuppressWarnings("unused")
    public static void setFullScreenPreferred(boolean setting)
    {
        fullScreenPreferred = setting;
    }

    /**
     * fragmentTag is used only in overlay mode; the wrapped path always tags the fragment
     * "wrapped_dialog".
     */
    public static void startDialog(Fragment source, Bundle args, Class<? extends DialogFragment> dialogClass, String fragmentTag)
    {
        if (fullScreenPreferred) {
            startWrappedDialog(source, args, dialogClass);
        } else {
            startNormalDialog(source, args, dialogClass, fragmentTag);
        }
    }

    public static void startDialogForResult(Fragment source, Bundle args, Class<? extends DialogFragment> dialogClass, int requestCode, String fragmentTag) {
        if (fullScreenPreferred) {
            startWrappedDialogForResult(source, args, dialogClass, requestCode);
        } else {
            startNormalDialogForResult(source, args, dialogClass, requestCode, fragmentTag);
        }
    }

    public static void startNormalDialog(Fragment source, Bundle args, Class<? extends DialogFragment> dialogClass, String fragmentTag)
    {
        FragmentActivity activity = source.getActivity();
        FragmentManager fm = activity.getSupportFragmentManager();
        // Fragment.instantiate creates the class by reflection, so dialogClass needs a public
        // no-argument constructor.
        @SuppressWarnings("ConstantConditions")
        DialogFragment dialog = (DialogFragment)Fragment.instantiate(activity, dialogClass.getName(), args);
        dialog.show(fm, fragmentTag);
    }

    public static void startNormalDialogForResult(Fragment source, Bundle args, Class<? extends DialogFragment> dialogClass, int requestCode, String fragmentTag) {
        FragmentActivity activity = source.getActivity();
        FragmentManager fm = activity.getSupportFragmentManager();
        @SuppressWarnings("ConstantConditions")
        DialogFragment dialog = (DialogFragment)Fragment.instantiate(activity, dialogClass.getName(), args);
        // endDialog later uses this target and requestCode to call source's onActivityResult.
        dialog.setTargetFragment(source, requestCode);
        dialog.show(fm, fragmentTag);
    }

    public static void startWrappedDialog(Fragment source, Bundle args, Class<? extends DialogFragment> dialogClass)
    {
        FragmentActivity activity = source.getActivity();
        Intent i = new Intent(activity, DialogWrapper.class);
        // args must not be null, because onCreate writes the fullScreen flag into the bundle it
        // reads back.
        i.putExtra("args", args);
        i.putExtra("fragmentName", dialogClass.getName());
        source.startActivity(i);
    }

    public static void startWrappedDialogForResult(Fragment source, Bundle args, Class<? extends DialogFragment> dialogClass, int requestCode) {
        FragmentActivity activity = source.getActivity();
        Intent i = new Intent(activity, DialogWrapper.class);
        i.putExtra("args", args);
        i.putExtra("fragmentName", dialogClass.getName());
        // Started from the fragment, so the wrapper's result arrives in source's onActivityResult
        // with this requestCode.
        source.startActivityForResult(i, requestCode);
    }

    /**
     * This inner interface can be implemented when a WrappedDialog needs to be notified that
     * its wrapper Activity is being exited with the back button.
     */
    public interface WrappedDialog
    {
        void onWrapperExit();
    }

    @Override
    public void onBackPressed()
    {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("wrapped_dialog");
        // The wrapped dialog can react before super.onBackPressed finishes the activity. No result
        // is set here, so the caller gets the default cancelled result unless the dialog set one.
        if (dialog instanceof WrappedDialog) {
            ((WrappedDialog) dialog).onWrapperExit();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must provide the menu_frame container. It is set before the early return so
        // that a restored fragment has a view to reattach to.
        setContentView(R.layout.menu_frame);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation, such as a rotation, the fragment manager restores the existing dialog,
        // so adding another would show two.
        if (fragmentManager.findFragmentByTag("wrapped_dialog") != null) {
            return;
        }

        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("args");
        // Tells the dialog it is running full screen; overlay-mode dialogs never receive this key.
        args.putBoolean("fullScreen", true);
        DialogFragment dialog = (DialogFragment)Fragment.instantiate(this, intent.getStringExtra("fragmentName"), args);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.menu_frame, dialog, "wrapped_dialog");
        ft.commit();
    }
}
