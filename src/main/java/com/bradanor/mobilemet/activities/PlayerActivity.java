/*
 * Plays a video or live stream full screen: the item's URL comes as the intent's data (or the
 * "url" extra), with its type ("mimetype"). Closes when playback ends or fails.
 */
package com.bradanor.mobilemet.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.sybemex.forecastsdk.utils.Logger;

/**
 * Full-screen player built in code with no layout resource; the playback position survives pause
 * and resume in the position field, and recreation through the saved-state bundle.
 */
public class PlayerActivity extends AppCompatActivity {
    private static final String TAG = "BaronWx:Player";

    private VideoView videoView;
    /**
     * Milliseconds into the item, as VideoView reports them; 0 plays from the start.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the action bar so the video fills the screen; a theme without an action bar gives
        // null here.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        Uri uri = getIntent().getData();
        // The intent's data wins; the "url" extra is read only when there is no data URI.
        if (uri == null && getIntent().getStringExtra("url") != null) {
            uri = Uri.parse(getIntent().getStringExtra("url"));
        }
        // With neither source giving a URI the activity closes at once and videoView stays null,
        // which onResume and onPause check for.
        if (uri == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            // After recreation, such as a rotation, playback continues where onPause last recorded
            // it.
            position = savedInstanceState.getInt("position", 0);
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xff000000);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);

        // The controller's play, pause and seek bar is anchored over the video.
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        // An effectively final copy is needed because uri is reassigned above and so cannot be
        // captured by the listener.
        final Uri playing = uri;
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.eLog(TAG, "Cannot play " + playing + " (" + what + "," + extra + ")", getApplicationContext());
                Toast.makeText(PlayerActivity.this, "This video cannot be played.", Toast.LENGTH_LONG).show();
                finish();
                // Returning true tells VideoView the error was handled, so it shows no error
                // dialog of its own.
                return true;
            }
        });
        videoView.setVideoURI(uri);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // Seeking before starting covers both the first start (position 0) and a return from
            // the background.
            videoView.seekTo(position);
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Records where playback stood before pausing; onSaveInstanceState stores this field.
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putInt("position", position);
    }
}
