/*
 * Base activity that refreshes GPSManager's permission status on create and on resume. It ends the
 * app if GPSManager has no instance at start or resume, and it offers helpers for a loading dialog
 * and for OK-only message dialogs. isRunning, setRunning and stopRunning are hooks that onResume,
 * onPause and the dialog helpers call. Here they do nothing, and isRunning always reports true.
 */
package com.sybemex.forecastsdk.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.sybemex.forecastsdk.controllers.GPSManager;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set by showProgress and cleared by hideProgress. Only one dialog is tracked, so a second
     * showProgress call dismisses the first before replacing the reference.
     */
    protected ProgressDialog progress;

    public void hideProgress()
    {
        // Here isRunning always returns true, so this early return matters only in a subclass that
        // overrides it.
        if (!isRunning())
            return;

        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GPSManager.getInstance().refreshPermissionStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();

        stopRunning();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With no GPSManager instance, finish() is followed by System.exit(0), which ends the
        // whole process rather than letting the activity continue.
        if (GPSManager.isInstanceNull()) {
            finish();
            System.exit(0);
        }

        GPSManager.getInstance().refreshPermissionStatus();

        // Called after the permission refresh; onPause calls stopRunning to balance it.
        setRunning();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (GPSManager.isInstanceNull()) {
            finish();
            System.exit(0);
        }
    }

    public void presentError(String message)
    {
        presentError("Error", message);
    }

    protected void presentSuccess(String message)
    {
        // Reuses the error dialog path; only the title differs.
        presentError("Success", message);
    }

    protected void showProgress()
    {
        if (progress != null) {
            progress.dismiss();
        }
        progress = new ProgressDialog(this);
        progress.setTitle("Loading");
        progress.show();
    }

    protected void presentError(final String title, final String message)
    {
        // Skips the dialog when isRunning reports false.
        if(!isRunning()) {
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    protected void presentSuccess(final String title, final String message)
    {
        presentError(title, message);
    }

    protected void presentError(Throwable e)
    {
        // Unlike the title and message overload, this one does not consult isRunning. It shows the
        // throwable's message, which may be null.
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(e.getMessage())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    public boolean isRunning()
    {
        return true;
    }

    public void setRunning()
    {
    }

    public void stopRunning()
    {
    }
}
