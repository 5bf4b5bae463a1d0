/*
 * Shows a tile that, when tapped, looks up the Twitter config named by its twitter argument and
 * opens that feed in a TabletTwitterView dialog. The dialog gets the tile's title and the config's
 * id. If no config exists under that name, the tap does nothing.
 */
package com.bradanor.mobilemet.views.twitter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;

public class TabletTwitterButton extends Fragment {
	@SuppressWarnings("unused")
	protected static String TAG = "TabletTwitterTile";
	
	/**
	 * Inflated by onCreateView, and subclasses may assign a different layout.
	 */
	protected int layout = R.layout.tablet_twitter_button;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(layout, container, false);
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tw = getArguments().getString("twitter");
				TwitterConfigModel config = SybeMexApplication.getInstance().config.twitterConfigMap.get(tw);
				
				if (config != null) {
					TabletTwitterView twitterView = new TabletTwitterView();
					
					Bundle args = new Bundle();
					args.putString("title", getArguments().getString("title"));
					args.putString("twitter", config.id);
					twitterView.setArguments(args);
					
					// Shown through the child fragment manager, so the dialog belongs to this
					// tile's fragment.
					twitterView.show(getChildFragmentManager(), "www");
				}
			}
		});
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	public void openTwitterProfile(String screenName) {
		try {
			// Try the Twitter app first, fall back to the web profile.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + screenName)));
			
		} catch (Exception e) {
			// Reached when starting the app URI throws, for example when no installed app handles
			// the twitter scheme.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + screenName)));
		}
	}
}
