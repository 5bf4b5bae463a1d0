/*
 * Tablet tile with play, stop and volume controls for the media stream configured on this
 * fragment's page. Each control forwards to a static MediaPlayerService method with the hosting
 * activity. The page model is read once per view creation, and play passes its URL and its
 * notification title and subtitle.
 */
package com.bradanor.mobilemet.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.config.models.pages.MediaPageModel;
import com.bradanor.mobilemet.services.MediaPlayerService;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;

public class MediaView extends Fragment
{
    protected static String TAG = "MediaView";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cast assumes the page attached to this fragment is a MediaPageModel; page.media is
        // dereferenced only when play is tapped.
        final MediaPageModel page = (MediaPageModel) SybeMexConfig.getPage(this);

        View view = inflater.inflate(R.layout.tablet_media_tile, container, false);

        final Button stop = view.findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                MediaPlayerService.stop(getActivity());
            }
        });

        final Button play = view.findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The URL is parsed on every tap, so a config change that replaces page.media
                // takes effect only after the view is rebuilt.
                MediaPlayerService.play(getActivity(), Uri.parse(page.media.url), page.media.notify_title, page.media.notify_subtitle);
            }
        });

        SeekBar volumeBar = (SeekBar) view.findViewById(R.id.volume);
        // Maps progress 0..100 to volume 0.0..1.0 below; 40 becomes 40/100f = 0.4f.
        volumeBar.setMax(100);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Runs for programmatic changes as well as drags, since fromUser is not checked.
                MediaPlayerService.volume(getActivity(), progress/100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        return view;
    }
}
