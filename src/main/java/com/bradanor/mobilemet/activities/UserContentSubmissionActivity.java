/*
 * The photo submission form. It receives the picked or taken image as an ACTION_SEND with
 * EXTRA_STREAM, shows it with fields for the sender's name, e-mail and a description, and on
 * "Submit" hands everything to ImageUploadService, which uploads it into the station's UGC bucket
 * (BaronForecast's bucket id). No coordinates are given (0,0), so the service tags the photo with
 * the device location.
 */
package com.bradanor.mobilemet.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bradanor.mobilemet.services.ImageUploadService;
import com.sybemex.forecastsdk.controllers.BaronForecast;

/**
 * Form built entirely in code; its only outputs are the upload intent to ImageUploadService and a
 * toast.
 */
public class UserContentSubmissionActivity extends AppCompatActivity {
    /**
     * Content URI of the image from EXTRA_STREAM, read once in onCreate and passed unchanged to
     * the service.
     */
    private Uri imageUri;
    private EditText nameField;
    private EditText emailField;
    private EditText descriptionField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getParcelableExtra gives null when no stream was sent; without an image there is nothing
        // to submit, so the form closes.
        imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri == null) {
            finish();
            return;
        }

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        // 16dp converted to pixels by the screen density; at density 2.0, for example, the padding
        // is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);

        ImageView preview = new ImageView(this);
        preview.setAdjustViewBounds(true);
        preview.setImageURI(imageUri);
        // The preview fills the width and is 200dp tall; adjustViewBounds keeps the image's aspect
        // ratio inside that box.
        form.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (200 * getResources().getDisplayMetrics().density)));

        // field() only sets the hint and input type; none of the fields is checked, so an empty
        // one is sent as an empty string.
        nameField = field("Your name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        emailField = field("Your e-mail", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        descriptionField = field("Description", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        form.addView(nameField);
        form.addView(emailField);
        form.addView(descriptionField);

        Button submit = new Button(this);
        submit.setText("Submit");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        form.addView(submit);

        // The ScrollView keeps the submit button reachable when the keyboard or a small screen
        // leaves too little room.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }

    private EditText field(String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        return field;
    }

    /**
     * Reads the three fields at the moment of the click and is also called from the button's
     * listener.
     */
    void submit() {
        Intent upload = new Intent(this, ImageUploadService.class);
        upload.putExtra("uri", imageUri);
        upload.putExtra("name", nameField.getText().toString());
        upload.putExtra("email", emailField.getText().toString());
        upload.putExtra("desc", descriptionField.getText().toString());
        // The bucket id is taken from the BaronForecast singleton at submit time.
        upload.putExtra("bucket", BaronForecast.getInstance().getBucketID());
        upload.putExtra("latitude", 0.0);
        upload.putExtra("longitude", 0.0);
        // A foreground service start lets the upload outlive this activity, which finishes right
        // after; on Android 8 and later the service must call startForeground soon after starting.
        ContextCompat.startForegroundService(this, upload);

        Toast.makeText(this, "Uploading your photo", Toast.LENGTH_SHORT).show();
        // Closes without waiting for the upload; the toast is the only feedback from this screen.
        finish();
    }
}
