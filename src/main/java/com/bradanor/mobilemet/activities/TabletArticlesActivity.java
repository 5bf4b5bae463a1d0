/*
 * Shows the articles of a feed in a pager (TabletArticlesViewPager), opened on the tapped item.
 * The pager's arguments (feed, item, page_id) come as the "fragmentArgs" bundle extra.
 */
package com.bradanor.mobilemet.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.views.tiles.TabletArticlesViewPager;

public class TabletArticlesActivity extends AppCompatActivity {
    private static final String PAGER_TAG = "articles";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A recreated activity gets its pager back from the fragment manager.
        if (savedInstanceState == null) {
            Fragment pager = new TabletArticlesViewPager();
            Bundle args = getIntent().getBundleExtra("fragmentArgs");
            pager.setArguments(args != null ? args : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, pager, PAGER_TAG).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
