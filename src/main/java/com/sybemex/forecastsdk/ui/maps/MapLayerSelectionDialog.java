/*
 * Shows a map-settings dialog in which the user picks a weather overlay, a severe-weather layer,
 * the base map type, transparency, legend display, view centering and tap mode, all seeded from
 * the fragment's argument bundle. onCreateView inflates the layout once, fills two radio groups
 * from parcelled MapOverlayOption arrays through OverlayGroup helpers, and sets the other controls
 * from the arguments. Each OverlayGroup records its chosen id through click listeners rather than
 * by reading its radio group. onOK reads the controls back, turns radio ids into GoogleMap type
 * constants, and passes an Intent keyed like the arguments to DialogWrapper.endDialog; the OK
 * button, dismissal and wrapper exit all lead to onOK.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.core.DialogWrapper;
import com.google.android.gms.maps.GoogleMap;

class MapLayerSelectionDialog extends DialogFragment implements DialogWrapper.WrappedDialog
{
	/**
	 * Root of the inflated layout, kept so onCreateView can return it again and findViewById can
	 * search it.
	 */
	private View topView;
	private final OverlayGroup overlays;
	private final OverlayGroup severe;
	private RadioGroup mapTypesGroup;
	private SeekBar transparencySlider;
	private SeekBar resolutionSlider;
	private CheckBox showLegendCheckBox;
	private RadioGroup longPressGroup;
	private CheckBox centerView;

	/**
	 * Searches only topView, so it works only after onCreateView has inflated;
	 * OverlayGroup.addOption depends on it too.
	 */
	private View findViewById(int id) {
		return topView.findViewById(id);
	}

	/**
	 * Both groups exist from construction, but their radio groups are attached only in
	 * onCreateView.
	 */
	public MapLayerSelectionDialog() {
		this.overlays = new OverlayGroup();
		this.severe = new OverlayGroup();
	}

	/**
	 * The bundle must hold the "overlays" and "severe" arrays, because onCreateView iterates them
	 * with no null check.
	 */
	public static MapLayerSelectionDialog newInstance(Bundle args) {
		MapLayerSelectionDialog mapDialog = new MapLayerSelectionDialog();
		mapDialog.setArguments(args);
		return mapDialog;
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);

		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle("Select map layers");
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	/**
	 * One parcelled overlay choice: the label, the id that becomes the radio button's view id, and
	 * a transparency value.
	 */
	public static class MapOverlayOption implements Parcelable {
		public final String text;
		public final int id;
		public final int transparency;

		public MapOverlayOption (String text, int id, int transparency) {
			this.text = text;
			this.id = id;
			this.transparency = transparency;
		}

		// The creator for the parcel.
		public static final Creator<MapOverlayOption> CREATOR = new MyFactory();

		private static class MyFactory implements Creator<MapOverlayOption> {
			@Override
			public MapOverlayOption createFromParcel(Parcel in) {
				// Fields are read in the order writeToParcel writes them (text, id, transparency);
				// changing one side alone breaks unparcelling.
				String text = in.readString();
				int id = in.readInt();
				int transparency = in.readInt();
				return new MapOverlayOption (text, id, transparency);
			}

			@Override
			public MapOverlayOption[] newArray(int size) {
				return new MapOverlayOption[size];
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(this.text);
			out.writeInt(this.id);
			out.writeInt(this.transparency);
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returning the cached view keeps later calls from adding the option buttons twice and
		// resetting the user's edits from the arguments.
		if (topView != null)
			return topView;

		topView = inflater.inflate(R.layout.tablet_map_layer_selection, container, false);
		
		// Radio groups are attached first because addOptions inflates into and adds to radioGroup.
		overlays.setRadioGroup((RadioGroup) findViewById(R.id.group1));
		severe.setRadioGroup((RadioGroup) findViewById(R.id.group2));
		
		findViewById(R.id.ok).setOnClickListener(v -> onOK());

		Bundle args = getArguments();

		overlays.addOptions((Parcelable[])args.getParcelableArray("overlays"));
		overlays.setSelected(args.getInt("selectedOverlay", 0));

		int selectedSevere = args.getInt("selectedSevere", 0);
		
		// The layout's own "no severe weather" button is registered before the parcelled options;
		// an argument of -1 selects it, and onOK maps it back to -1.
		severe.addOption(R.id.noSevereWeather);
		severe.addOptions((Parcelable[])args.getParcelableArray("severe"));
		severe.setSelected(selectedSevere == -1 ? R.id.noSevereWeather : selectedSevere);

		int mapType = args.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL);
		mapTypesGroup = (RadioGroup) findViewById(R.id.group3);

		// Map types outside the three cases keep the normal-map button checked.
		int hybridId = R.id.normalMap;
		switch (mapType) {
		case GoogleMap.MAP_TYPE_NORMAL:
			hybridId = R.id.normalMap;
			break;
		case GoogleMap.MAP_TYPE_SATELLITE:
			hybridId = R.id.satelliteMap;
			break;
		case GoogleMap.MAP_TYPE_HYBRID:
			hybridId = R.id.hybridMap;
			break;
		}
		mapTypesGroup.check(hybridId);

		transparencySlider = (SeekBar) findViewById(R.id.transparencySeekBar);
		int transparencyBias = args.getInt("transparencyBias", 15);
		transparencySlider.setProgress(transparencyBias);

		boolean showLegend = args.getBoolean("showLegend", true);
		showLegendCheckBox = (CheckBox) findViewById(R.id.showLegendCheckBox);
		showLegendCheckBox.setChecked(showLegend);
		
		centerView = (CheckBox) findViewById(R.id.centerView);
		centerView.setChecked(args.getBoolean("viewCentering", false));

		longPressGroup = (RadioGroup) findViewById(R.id.group7);
		int pressId = args.getBoolean("longPressQuery", false) ? R.id.longPress : R.id.shortPress;
		longPressGroup.check(pressId);

		// In full-screen mode the top bar is shown and caption1 is pushed down to make room;
		// adding 0.5 rounds dp to the nearest pixel, e.g. 55dp at density 2 gives 110.5, truncated
		// to 110.
		if (args.getBoolean("fullScreen")) {
			View topBar = findViewById(R.id.topBar);
			topBar.setVisibility(View.VISIBLE);
			
			View caption1 = findViewById(R.id.caption1);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) caption1.getLayoutParams();
			DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
			int left = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics) + 0.5f);
			int top = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, metrics) + 0.5f);
			params.setMargins(left, top, 0, 0);
			caption1.setLayoutParams(params);
		}
		return topView;
	}

	private class OverlayGroup {
		private RadioGroup radioGroup;
		/**
		 * -1 means nothing is selected; setSelected then leaves the radio group untouched.
		 */
		private int selectedId = -1;

		private OverlayGroup() {
		}
		
		private class RadioButtonListener implements View.OnClickListener {
			int productId;

			public RadioButtonListener(int productId) {
				this.productId = productId;
			}

			@Override
			public void onClick(View view) {
				// Writes the enclosing group's selectedId, so getSelected reflects the last button
				// clicked, or the value passed to setSelected if none was clicked.
				selectedId = productId;
			}
		}

		/**
		 * Only for buttons already present in the inflated layout.
		 */
		private void addOption(int optionId) {
			((RadioButton) findViewById(optionId)).setOnClickListener(new RadioButtonListener(optionId));
		}

		private void addOptions(Parcelable[] options) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			for (Parcelable parcelable : options) {
				MapOverlayOption option = (MapOverlayOption) parcelable;
				// Inflated without attaching so the id, text and listener are set before addView
				// puts the button in the group.
				RadioButton newButton = (RadioButton) inflater.inflate(R.layout.my_radio_button, radioGroup, false);
				// The option id serves both as the view id and as the selection value, so the
				// selected ids in the arguments refer to these ids.
				newButton.setId(option.id);
				newButton.setText(option.text);
				newButton.setOnClickListener(new RadioButtonListener(option.id));
				radioGroup.addView(newButton);
			}
		}

		public int getSelected() {
			return selectedId;
		}

		public void setRadioGroup(RadioGroup theGroup) {
			radioGroup = theGroup;
		}

		public void setSelected(int overlayId) {
			selectedId = overlayId;
			if (selectedId != -1)
				radioGroup.check(overlayId);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		// Dismissing the dialog, for example by touching outside it, also reports the current
		// settings through onOK.
		if (getParentFragmentManager() != null)
			onOK();
	}
	
	public interface MapLayersChangeListener {
		void onMapLayersChange(int selectedOverlay, int selectedSevere, int mapType,
				int transparencyBias, int resolution, boolean showLegend);
	}
	
	public void onOK() {
		int mapRadioId = mapTypesGroup.getCheckedRadioButtonId();
		// Any checked id other than the normal or satellite button produces the hybrid type.
		int mapTypeId = GoogleMap.MAP_TYPE_HYBRID;
		if (mapRadioId == R.id.normalMap)
			mapTypeId = GoogleMap.MAP_TYPE_NORMAL;
		else if (mapRadioId == R.id.satelliteMap)
			mapTypeId = GoogleMap.MAP_TYPE_SATELLITE;
		
		// getSelected returns the layout button's id for "none", so it is converted back to the -1
		// the arguments use.
		int selectedSevere = severe.getSelected();
		if (selectedSevere == R.id.noSevereWeather)
			selectedSevere = -1;

		Intent intent = new Intent();
		intent.putExtra("selectedOverlay", overlays.getSelected());
		intent.putExtra("selectedSevere", selectedSevere);
		intent.putExtra("mapType", mapTypeId);
		intent.putExtra("transparencyBias", transparencySlider.getProgress());
		intent.putExtra("showLegend", showLegendCheckBox.isChecked());
		intent.putExtra("viewCentering", centerView.isChecked());
		// Stored as true only when the long-press button is checked; otherwise false.
		if (longPressGroup.getCheckedRadioButtonId() == R.id.longPress)
			intent.putExtra("longPressQuery", true);
		else
			intent.putExtra("longPressQuery", false);

		// Hands this fragment, the result code and the settings intent to the wrapper.
		DialogWrapper.endDialog(this, -1, intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onWrapperExit() {
		onOK();
	}
}
