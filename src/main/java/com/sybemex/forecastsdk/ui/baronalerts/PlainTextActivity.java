/*
 * Shows a caption as the screen title and a block of text as the body, both read from the
 * launching intent's extras. The action bar gets an up button that closes the screen.
 */
package com.sybemex.forecastsdk.ui.baronalerts;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.sybemex.forecastsdk.R;

public class PlainTextActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.plain_text_view);

        // getExtras returns null when the intent carries no extras, so the launching code must
        // supply both "caption" and "text".
        Bundle extras = getIntent().getExtras();
        String caption = extras.getString("caption");
        String text = extras.getString("text");

        setTitle(caption);

        TextView bodyText = (TextView) findViewById(R.id.bodyText);
        bodyText.setText(text);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayUseLogoEnabled(true);
            ab.setIcon(R.drawable.logo);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        }
        // Every menu item is reported as handled, but only the home/up item has an effect.
        return true;
    }
}
