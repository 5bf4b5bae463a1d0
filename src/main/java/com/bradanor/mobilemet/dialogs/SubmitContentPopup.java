/*
 * Lets the user either photograph a new image or pick an existing one, then hands the image's Uri
 * to UserContentSubmissionActivity as an ACTION_SEND with EXTRA_STREAM and closes itself. The
 * camera path writes into a timestamped file under the public Pictures directory, so it needs the
 * write-storage permission. That permission is requested on create (API 23 and later) and again on
 * tap if it is still missing. currentPhotoFile is the state shared by the click handler,
 * createImageFile, onActivityResult and the saved-instance bundle; it must survive recreation
 * because the camera app may run while this activity is destroyed. Request code 101 serves both
 * the permission request and the camera launch, and 102 serves the gallery pick.
 */
package com.bradanor.mobilemet.dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.activities.UserContentSubmissionActivity;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.pages.UGCPageModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SubmitContentPopup extends Activity {

    /**
     * Locale.US keeps the timestamp digits ASCII whatever the device locale is.
     */
    private final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    /**
     * Target file of the most recent camera capture; null until the camera is launched, and
     * restored from the bundle key "currentPhotoPath" after recreation.
     */
    private File currentPhotoFile = null;
    
    /**
     * Shows an explanatory toast first when the system reports that a rationale should be shown;
     * both branches issue the same request with code 101, which is answered in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermission()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            Toast.makeText(SubmitContentPopup.this, "Write External Storage permission allows this app to store images so they may be submitted. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        } else
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        }
    }

    private void pickImage()
    {
        // Start the Intent
        Intent imagePicker = new Intent(Intent.ACTION_PICK);
        imagePicker.setType("image/*");
        startActivityForResult(imagePicker, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: the camera app has written the photo into currentPhotoFile through the
        // FileProvider Uri, so this relies on that field having been set before launch or restored
        // from saved state.
        if(requestCode == 101){
            if(resultCode == RESULT_OK){
                File file = currentPhotoFile;
                // Broadcasts a media-scan request so the new file shows up in gallery apps.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                sendBroadcast(intent);

                Intent i = new Intent(SubmitContentPopup.this, UserContentSubmissionActivity.class);
                i.setAction(Intent.ACTION_SEND);
                // The submission screen inside this app gets a plain file Uri, not the
                // FileProvider one given to the camera.
                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(currentPhotoFile));
                startActivity(i);
            }
            // finish() runs whether the user took a photo or cancelled, so the popup never stays
            // behind the submission screen.
            finish();
        } else if(requestCode == 102)
        {
            if (resultCode == RESULT_OK)
            {
                // data is only dereferenced on RESULT_OK; getData gives the Uri of the picked
                // image.
                Uri iuri = data.getData();
                Intent i = new Intent(SubmitContentPopup.this, UserContentSubmissionActivity.class);
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_STREAM, iuri);
                startActivity(i);
            }
            // As with the camera, the popup closes on both success and cancel.
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Instantiate the singleton first
        SybeMexApplication.getInstance();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ugc_options);

        // Runtime permissions exist only from API 23; below that the manifest grant applies and no
        // prompt is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (!hasStoragePermission())
            {
                requestStoragePermission();
            }
        }
        // Initialize variables using the savedInstanceState bundle
        if (savedInstanceState != null)
        {
            // Restores the pending photo file so a camera result delivered after recreation still
            // finds it; if the key is absent the field stays null.
            currentPhotoFile = (File) savedInstanceState.getSerializable("currentPhotoPath");
        }

        // Show the info text from the UGC page, or hide it when there is none
        TextView infoTextView = (TextView) findViewById(R.id.infoText);
        // The info text comes from the app config's page for STD_UGC; the cast assumes that page
        // is a UGCPageModel, while a null result hides the text.
        UGCPageModel model = (UGCPageModel) SybeMexApplication.getInstance().config.getPageByType(TabController.TabType.STD_UGC);
        if (model != null && model.info != null && !model.info.isEmpty())
        {
            infoTextView.setText(model.info);
        }
        else
        {
            infoTextView.setVisibility(View.GONE);
        }

        findViewById(R.id.takePicture).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Rechecked on every tap, since the grant can change while the popup is open;
                // without it the tap only re-requests the permission.
                if (hasStoragePermission())
                {
                    try
                    {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The empty file is created before the camera starts so it has a concrete
                        // target; createImageFile also stores it in currentPhotoFile.
                        currentPhotoFile = createImageFile();
                        // Wraps the file in a content Uri because the camera app runs in another
                        // process; getUriForFile throws IllegalArgumentException if the file's
                        // directory is not covered by the provider's configured paths.
                        Uri providerURI = FileProvider.getUriForFile(
                                getApplicationContext(),
                                "com.wjbf.wx.provider",
                                currentPhotoFile);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, providerURI);
                        startActivityForResult(cameraIntent, 101);

                    } catch (IOException e)
                    {
                        // The IOException comes from createImageFile when the file cannot be
                        // created; the user gets a toast and the popup stays open.
                        Log.e("BaronWx:UGC", "Failed to start camera app", e);
                        Toast.makeText(SubmitContentPopup.this, "Failed to start camera app!", Toast.LENGTH_LONG).show();
                    }
                } else
                {
                    requestStoragePermission();
                }
            }
        });
        findViewById(R.id.sendPicture).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pickImage();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only code 101 is handled; any other code is ignored.
        switch (requestCode) {
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    // Denial, or a cancelled request with empty arrays, closes the popup.
                    finish();
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Records a page view every time the popup comes to the foreground, including on return
        // from the camera or gallery.
        Util.logPageView(getApplicationContext(), SubmitContentPopup.this);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the pending photo file; File is Serializable, and a null field is stored as null.
        outState.putSerializable("currentPhotoPath", currentPhotoFile);
    }

    /**
     * Creates a unique JPEG in Pictures/Weather Images named "mobilemet" + timestamp + "_" + a
     * random part + ".jpeg". createTempFile adds the random part, so two calls in the same second
     * still get distinct files. It also sets currentPhotoFile as a side effect.
     */
    private File createImageFile() throws IOException
    {
        // Create an image file name
        String timeStamp = timestampFormat.format(new Date());
        String imageFileName = "mobilemet" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File appDir = new File(storageDir, "Weather Images");
        // mkdir creates only the final folder; if it still doesn't exist, createTempFile throws an
        // IOException, which the click handler turns into a toast.
        if(!appDir.isDirectory())
            appDir.mkdir();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpeg",         /* suffix */
                appDir      /* directory */
        );

        currentPhotoFile = image;
        return image;
    }

    private boolean hasStoragePermission()
    {
        // Checked against the application context; true only when WRITE_EXTERNAL_STORAGE is
        // granted.
        return ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
