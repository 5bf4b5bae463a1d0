/*
 * Media tile whose play, stop and volume controls call the static methods of MediaPlayerService.
 * onCreateView finds the three controls, and onResume attaches their listeners, replacing the ones
 * set on the previous resume. Play reads the stream URL and notification texts from the tile at
 * click time, so the tile must be a MediaTileModel by then. The volume bar maps 0 to 100 onto 0.0
 * to 1.0, and taps on the tile itself are turned off.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.config.models.MediaConfigModel;
import com.bradanor.mobilemet.modules.config.models.tiles.MediaTileModel;
import com.bradanor.mobilemet.services.MediaPlayerService;

public class TabletMediaView extends BaseTileView {
    protected static String TAG = "TabletMediaTile";

    Button stopButton;
    Button playButton;
    SeekBar volumeSeekBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        stopButton = view.findViewById(R.id.stop);
        playButton = view.findViewById(R.id.play);
        volumeSeekBar = view.findViewById(R.id.volume);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // make sure we have a context
        if (getContext() == null) {
            return;
        }

        // don't do anything if the control wasn't created
        if (this.stopButton != null) {
            // setOnClickListener replaces any earlier listener, so attaching again on each resume
            // does not stack handlers.
            this.stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MediaPlayerService.stop(getContext());
                }
            });
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast happens on each click, so a tile of another type throws here and
                    // not when the view is created.
                    final MediaConfigModel media = ((MediaTileModel) tile).media;
                    MediaPlayerService.play(getContext(), Uri.parse(media.url), media.notify_title, media.notify_subtitle);
                }
            });
        }
        if (this.volumeSeekBar != null) {
            // A maximum of 100 makes the progress a percentage; progress 40 becomes a volume of
            // 0.4.
            this.volumeSeekBar.setMax(100);
            this.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    float volume = (float)i / 100.0f;
                    MediaPlayerService.volume(getContext(), volume);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }

    @Override
    protected boolean allowsTap() {
        return false;
    }

    @Override
    protected void tileWasTapped() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_media_tile;
    }
}
