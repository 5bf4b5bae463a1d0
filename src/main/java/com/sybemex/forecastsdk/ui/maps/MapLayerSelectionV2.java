/*
 * Shows three tabs of map settings (primary overlay, severe layers, map options) that swap
 * fragments in one container and returns the user's choices to the caller as a result intent. The
 * launching intent carries a bundle under "args" that seeds every fragment and is also the
 * fallback source of each result. Tab switches hide rather than remove fragments, and each
 * fragment keeps its inflated view, so choices survive moving between tabs. Back or Up calls onOK,
 * which reads results from each fragment by its tag ("data", "alerts", "settings") and then
 * finishes the activity.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bradanor.velocityweather.Mapbox.WeatherMapbox;
import com.sybemex.forecastsdk.R;
import com.bradanor.mobilemet.Util;

import java.util.ArrayList;
import java.util.List;

public class MapLayerSelectionV2 extends AppCompatActivity {
    private final static String MAP_TYPE_KEY = "mapType";
    private Button primaryLayerButton;
    private Button secondaryLayerButton;
    private Button mapOptionsButton;
    /**
     * Input bundle from the intent extra "args", given to every fragment as arguments and read
     * directly by the getResult* helpers for tabs that were never opened.
     */
    private Bundle args;

    private PrimaryLayerSelectionFragment primaryFragment;
    private SecondaryLayerSelectionFragment secondaryFragment;
    private MapTypeSelectionFragment mapTypeFragment;

    /**
     * Hides every fragment the manager holds, then either adds the given fragment under the tag or
     * shows the one already registered under it. When the tag exists, the passed instance is
     * ignored and the registered one is shown. Arguments are set only before the first add,
     * because a fragment's arguments cannot be replaced once it is added. Hiding rather than
     * removing keeps each tab's controls and their checked state alive.
     */
    private void createAndShowFragment(Bundle args, int container, Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment hidden : fm.getFragments()){
             ft.hide(hidden);
        }

        if (fm.findFragmentByTag(tag) == null) {
            fragment.setArguments(args);
            ft.add(container, fragment, tag);
            ft.addToBackStack(tag);
            ft.commit();
        } else {
            ft.show(fm.findFragmentByTag(tag)).commit();
        }
    }

    /**
     * Asks the fragment registered under the tag when there is one. Otherwise it echoes the input
     * value from args, so an unopened tab returns what the caller passed in. For example, if
     * "settings" was never shown, showLegend is args.getBoolean("showLegend"), which is false when
     * the key is absent.
     */
    private boolean getResultBoolean(String tag, String resultKey) {
        SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            return fragment.getResultBoolean(resultKey);
        } else {
            return args.getBoolean(resultKey);
        }
    }

    /**
     * Same fallback rule as getResultBoolean; an absent int key in args yields 0.
     */
    private int getResultInt(String tag, String resultKey) {
        SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            return fragment.getResultInt(resultKey);
        } else {
            return args.getInt(resultKey);
        }
    }

    /**
     * Same fallback rule; an absent array key in args yields null rather than an empty array.
     */
    private int[] getResultIntArray(String tag, String resultKey) {
        SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            return fragment.getResultIntArray(resultKey);
        } else {
            return args.getIntArray(resultKey);
        }
    }

    /**
     * Publishes the result and closes the screen instead of popping the back stack, so Back never
     * steps through the tab history that createAndShowFragment recorded.
     */
    @Override
    public void onBackPressed() {
        onOK();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maplayerselectionv2);
        primaryLayerButton = (Button) findViewById(R.id.primaryLayerButton);
        secondaryLayerButton = (Button) findViewById(R.id.secondaryLayerButton);
        mapOptionsButton = (Button) findViewById(R.id.mapOptionsButton);
        primaryLayerButton.setTextColor(ContextCompat.getColor(this, R.color.black_21));
        // args must be read before the first fragment is shown, since the primary tab is created
        // with it straight away and its button is highlighted to match.
        args = getIntent().getBundleExtra("args");
        if (primaryFragment == null) {
            primaryFragment = new PrimaryLayerSelectionFragment();
        }
        createAndShowFragment(args, R.id.layerSelectionContainer, primaryFragment, "data");
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Each tab button colours only itself black_21 and the other two gray_64. Its tag must
        // match the tag onOK reads for that tab's results.
        primaryLayerButton.setOnClickListener(view -> {
            if (primaryFragment == null) {
                primaryFragment = new PrimaryLayerSelectionFragment();
            }
            primaryLayerButton.setTextColor(ContextCompat.getColor(this, R.color.black_21));
            secondaryLayerButton.setTextColor(ContextCompat.getColor(this, R.color.gray_64));
            mapOptionsButton.setTextColor(ContextCompat.getColor(this, R.color.gray_64));
            createAndShowFragment(args, R.id.layerSelectionContainer, primaryFragment, "data");
        });

        /* secondary layer selection */
        secondaryLayerButton.setOnClickListener(view -> {
            if (secondaryFragment == null) {
                secondaryFragment = new SecondaryLayerSelectionFragment();
            }
            primaryLayerButton.setTextColor(ContextCompat.getColor(this, R.color.gray_64));
            secondaryLayerButton.setTextColor(ContextCompat.getColor(this, R.color.black_21));
            mapOptionsButton.setTextColor(ContextCompat.getColor(this, R.color.gray_64));
            createAndShowFragment(args, R.id.layerSelectionContainer, secondaryFragment, "alerts");
        });

        /* map options */
        mapOptionsButton.setOnClickListener(view -> {
            if (mapTypeFragment == null) {
                mapTypeFragment = new MapTypeSelectionFragment();
            }
            primaryLayerButton.setTextColor(ContextCompat.getColor(this, R.color.gray_64));
            secondaryLayerButton.setTextColor(ContextCompat.getColor(this, R.color.gray_64));
            mapOptionsButton.setTextColor(ContextCompat.getColor(this, R.color.black_21));
            createAndShowFragment(args, R.id.layerSelectionContainer, mapTypeFragment, "settings");
        });
    }

    /**
     * Builds the result intent. selectedOverlay comes from the "data" tab, selectedSevereArray
     * from "alerts", and the remaining values from "settings", each falling back to args when the
     * tab is absent. The caller must read these same extra names.
     */
    public void onOK() {
        Intent result = new Intent();
        result.putExtra("selectedOverlay", getResultInt("data", "selectedOverlay"));
        result.putExtra("selectedSevereArray", getResultIntArray("alerts", "selectedSevereArray"));
        result.putExtra("mapType", getResultInt("settings", "mapType"));
        result.putExtra("transparencyBias", getResultInt("settings", "transparencyBias"));
        // Always 100, whatever the input bundle holds.
        result.putExtra("resolutionBias", 100);
        result.putExtra("showLegend", getResultBoolean("settings", "showLegend"));
        result.putExtra("showLocationPins", getResultBoolean("settings", "showLocationPins"));
        result.putExtra("viewCentering", getResultBoolean("settings", "viewCentering"));
        result.putExtra("longPressQuery", getResultBoolean("settings", "longPressQuery"));
        setResult(RESULT_OK, result);
    }

    /**
     * Up in the action bar behaves like Back. Any other item returns false, leaving it unconsumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onOK();
                finish();
                return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putInt("currentTab", getSupportActionBar().getSelectedNavigationIndex());
    }

    /**
     * Single-choice list built from the "overlays" array. Its result is the checked radio id,
     * which is the option's id because LayerSelectionFragment gives each button its option's id.
     * Any key other than selectedOverlay yields -1.
     */
    public static class PrimaryLayerSelectionFragment extends LayerSelectionFragment {
        @Override
        protected Parcelable[] getItems() {
            return getArguments().getParcelableArray("overlays");
        }

        @Override
        protected int getInitialSelection() {
            return getArguments().getInt("selectedOverlay");
        }

        @Override
        protected int getLayout() {
            return R.layout.primary_layer_selection;
        }

        @Override
        public int getResultInt(String resultKey) {
            switch (resultKey) {
                case "selectedOverlay":
                    return getSelection();
                default:
                    return -1;
            }
        }
    }
    /**
     * Multi-choice list built from the "severe" array. It reports the ids of the checked boxes.
     */
    public static class SecondaryLayerSelectionFragment extends MultiSelectLayerFragment {
        @Override
        protected Parcelable[] getItems() {
            return getArguments().getParcelableArray("severe");
        }

        @Override
        protected List<Integer> getInitialSelection() {
            List<Integer> selection = new ArrayList<>();
            // Prefers the array key. If the array is missing, it reads the single "selectedSevere"
            // int, where -1 means nothing is selected. Since Bundle.getInt defaults to 0, a bundle
            // with neither key yields [0], while selectedSevere=3 yields [3].
            int[] peerSelection = getArguments().getIntArray("selectedSevereArray");
            if (peerSelection == null) {
                // Fall back to the single-selection key
                int oldSelection = getArguments().getInt("selectedSevere");
                if (oldSelection != -1) {
                    selection.add(oldSelection);
                }
            } else {
                for (int id : peerSelection) {
                    selection.add(id);
                }
            }
            return selection;
        }

        @Override
        protected int getLayout() {
            return R.layout.secondary_layer_selection;
        }

        @Override
        public List<Integer> getSelection() {
            return super.getSelection();
        }

        @Override
        public int[] getResultIntArray(String result) {
            // Only this key is answered, and only after the view exists; otherwise the result is
            // an empty array. Ids are collected in buttonList order, so boxes 5, 7 and 9 with 5
            // and 9 checked give [5, 9].
            if (result.equals("selectedSevereArray") && this.buttonList != null) {
                List<Integer> selectedIndices = new ArrayList<>();
                for (int i = 0; i < buttonList.size(); ++i) {
                    if (buttonList.get(i).isChecked()) {
                        selectedIndices.add(buttonList.get(i).getId());
                    }
                }
                int[] intSelection = new int[selectedIndices.size()];
                for (int i = 0; i < selectedIndices.size(); ++i) {
                    intSelection[i] = selectedIndices.get(i);
                }
                return intSelection;
            }
            return new int[0];
        }
    }

    /**
     * Map options tab: a map-type radio group, three checkboxes, a short or long press choice, and
     * a transparency slider, all seeded from arguments on first inflation.
     */
    public static class MapTypeSelectionFragment extends SettingsFragment {
        protected View v;
        protected CheckBox showLegendCheckBox;
        protected CheckBox centerViewBox;
        protected CheckBox showLocationPinsCheckBox;
        protected RadioGroup locationQueryGroup;
        protected RadioGroup radioGroup;
        protected RadioButton normalRadioButton;
        protected RadioButton satelliyeRadioButton;
        protected RadioButton hybridRadioButton;
        private SeekBar transparencySlider;

        /**
         * Each answer reads the control's current state, so these views must already be built when
         * it is called.
         */
        @Override
        public boolean getResultBoolean(String resultKey) {
            switch (resultKey) {
                case "showLegend":
                    return showLegendCheckBox.isChecked();
                case "showLocationPins":
                    return showLocationPinsCheckBox.isChecked();
                case "viewCentering":
                    return centerViewBox.isChecked();
                case "longPressQuery":
                    return locationQueryGroup.getCheckedRadioButtonId() == R.id.longPress ? true : false;
                default:
                    return false;
            }
        }

        @Override
        public int getResultInt(String resultKey) {
            // If the view has not been built, radioGroup is null, so mapType falls through the
            // transparency check and returns -1.
            if (MAP_TYPE_KEY.equals(resultKey) && radioGroup != null) {
                // map type code matching the checked radio button
                int checkedId = radioGroup.getCheckedRadioButtonId();
                if (checkedId == R.id.satelliteMap) {
                    return WeatherMapbox.MAP_TYPE_SATELLITE;
                } else if (checkedId == R.id.hybridMap) {
                    return WeatherMapbox.MAP_TYPE_HYBRID;
                }
                return WeatherMapbox.MAP_TYPE_NORMAL;
            } else if(resultKey.equals("transparencyBias")){
                // The SeekBar's current progress, from 0 up to the bar's max.
                return transparencySlider.getProgress();
            }
            return -1;
        }

        /**
         * Maps a stored map-type code to a radio id: 2 gives satellite, 1 gives normal and 4 gives
         * hybrid. A missing key defaults to 1, which is normal. Any other code falls through to
         * the final return.
         */
        private int getInitialSelection(Bundle args) {
            int mapType = args.getInt(MAP_TYPE_KEY, WeatherMapbox.MAP_TYPE_NORMAL);
            switch (mapType) {
                case WeatherMapbox.MAP_TYPE_SATELLITE:
                    return R.id.satelliteMap;
                case WeatherMapbox.MAP_TYPE_NORMAL:
                    return R.id.normalMap;
                case WeatherMapbox.MAP_TYPE_HYBRID:
                    return R.id.hybridMap;
            }
            return 4;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            // Returns the cached view when there is one, so listeners and initial values are
            // applied only on the first inflation and the controls keep their state.
            if (v != null) return v;
            v = inflater.inflate(R.layout.map_type_selection, container, false);
            radioGroup = (RadioGroup) v.findViewById(R.id.radioButtonList);
            showLegendCheckBox = (CheckBox) v.findViewById(R.id.showLegendCheckBox);
            showLocationPinsCheckBox = (CheckBox) v.findViewById(R.id.showLocationPinsCheckBox);
            centerViewBox = (CheckBox) v.findViewById(R.id.centerView);
            locationQueryGroup = (RadioGroup) v.findViewById(R.id.locationQueryGroup);
            transparencySlider = (SeekBar) v.findViewById(R.id.transparencySeekBar);

            // controls
            normalRadioButton = (RadioButton) v.findViewById(R.id.normalMap);
            satelliyeRadioButton = (RadioButton) v.findViewById(R.id.satelliteMap);
            hybridRadioButton = (RadioButton) v.findViewById(R.id.hybridMap);

            // Clearing and then checking leaves exactly this id checked in the group, whatever the
            // group held before.
            normalRadioButton.setOnClickListener((view) -> {
                radioGroup.clearCheck();
                radioGroup.check(R.id.normalMap);
            });

            satelliyeRadioButton.setOnClickListener((view) -> {
                radioGroup.clearCheck();
                radioGroup.check(R.id.satelliteMap);
            });

            hybridRadioButton.setOnClickListener((view) -> {
                radioGroup.clearCheck();
                radioGroup.check(R.id.hybridMap);
            });

            // Arguments are applied once per fragment. Because SettingsFragment saves initDone, a
            // restored fragment does not reapply them over its controls.
            if (!initDone) {
                Bundle args = getArguments();
                if (args != null) {
                    radioGroup.check(getInitialSelection(args));
                    showLegendCheckBox.setChecked(args.getBoolean("showLegend", false));
                    showLocationPinsCheckBox.setChecked(args.getBoolean("showLocationPins", false));
                    centerViewBox.setChecked(args.getBoolean("viewCentering", false));
                    if (args.getBoolean("longPressQuery", false)) {
                        locationQueryGroup.check(R.id.longPress);
                    } else {
                        locationQueryGroup.check(R.id.shortPress);
                    }

                    // An absent transparencyBias gives progress 0.
                    transparencySlider.setProgress(getArguments().getInt("transparencyBias"));
                }
            }
            initDone = true;
            return v;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // v stays in the field after the view is destroyed, so the next onCreateView hands
            // back the same view with its state.
            Util.yankFromParent(v);
        }
    }


    /**
     * Base for the tab fragments. It carries the initDone flag across saved state and supplies
     * default results of 0, an empty array and false. Those defaults are what onOK receives for
     * any key a subclass does not handle.
     */
    public static abstract class SettingsFragment extends Fragment {
        protected boolean initDone = false;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                // Restores the flag so initial arguments are not reapplied after the fragment is
                // recreated.
                initDone = savedInstanceState.getBoolean("initDone", false);
            }

        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle out) {
            super.onSaveInstanceState(out);
            out.putBoolean("initDone", initDone);
        }

        public int getResultInt(String resultKey) {
            return 0;
        }

        public int[] getResultIntArray(String resultKey) {
            return new int[]{};
        }

        public boolean getResultBoolean(String resultKey) {
            return false;
        }
    }

    /**
     * Multi-choice layer list: one checkbox per option, each carrying the option's id as its view
     * id.
     */
    public static abstract class MultiSelectLayerFragment extends SettingsFragment {
        protected View v;
        protected LinearLayout buttonLayout;
        protected List<CheckBox> buttonList;

        protected abstract Parcelable[] getItems();

        protected abstract List<Integer> getInitialSelection();

        protected abstract int getLayout();

        protected void initAuxiliaryViews() {

        }

        /**
         * Linear search of the checkboxes by view id. It returns null before the view is built or
         * when no box has that id.
         */
        public CheckBox getRadioButtonWithID(int id) {
            if (buttonList == null) {
                return null;
            }

            for (int i = 0; i < buttonList.size(); i++) {
                CheckBox button = buttonList.get(i);
                if (button.getId() == id) {
                    return button;
                }
            }

            return null;
        }

        /**
         * Returns checked ids in list order once the view exists. Before that, it returns the
         * subclass's initial selection, so a caller sees the input values.
         */
        public List<Integer> getSelection() {
            if (buttonList != null) {
                List<Integer> selectedIndices = new ArrayList<>();
                for (int i = 0; i < buttonList.size(); i++) {
                    CheckBox button = buttonList.get(i);
                    if (button.isChecked()) {
                        selectedIndices.add(button.getId());
                    }
                }
                return selectedIndices;
            } else {
                return this.getInitialSelection();
            }
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            // buttonList is rebuilt only on first inflation, so it always matches the cached
            // view's checkboxes.
            if (this.v != null) return this.v;
            v = inflater.inflate(getLayout(), container, false);
            buttonList = new ArrayList<>();

            Parcelable[] items = getItems();
            buttonLayout = (LinearLayout) v.findViewById(R.id.layoutButtonList);
            // Each item must be a MapLayerSelectionDialog.MapOverlayOption, or the cast throws. A
            // separator precedes every option, so n items add 2n children to the layout.
            for (Parcelable p : items) {
                // separator before each option
                View horizline = inflater.inflate(R.layout.separator, buttonLayout, false);
                buttonLayout.addView(horizline);

                MapLayerSelectionDialog.MapOverlayOption opt = (MapLayerSelectionDialog.MapOverlayOption) p;

                CheckBox button = (CheckBox) inflater.inflate(R.layout.light_checkbox,
                        buttonLayout, false);
                // Using the option id as the view id is what lets selections be reported and
                // matched as option ids rather than positions.
                button.setId(opt.id);
                button.setText(opt.text);
                button.setTextColor(Color.rgb(134, 134, 134));

                buttonLayout.addView(button);
                buttonList.add(button);
            }

            // Initial ids with no matching checkbox are skipped.
            if (!initDone) {
                List<Integer> initiallySelected = this.getInitialSelection();

                for (int i = 0; i < initiallySelected.size(); ++i) {
                    CheckBox checkBox = getRadioButtonWithID(initiallySelected.get(i));
                    if (checkBox != null) {
                        checkBox.setChecked(true);
                    }
                }
            }
            // Subclass hook, empty by default, run after the checkboxes exist.
            initAuxiliaryViews();
            initDone = true;
            return v;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            Util.yankFromParent(v);
        }
    }

    /**
     * Single-choice layer list built as radio buttons inside one RadioGroup, with the option's id
     * as each button's id.
     */
    public static abstract class LayerSelectionFragment extends SettingsFragment {
        protected View v;
        protected RadioGroup radioGroup;

        protected abstract Parcelable[] getItems();

        protected abstract int getInitialSelection();

        protected abstract int getLayout();

        protected void initAuxiliaryViews() {

        }

        /**
         * Returns the checked radio id, or -1 when nothing is checked. Before the view exists, it
         * returns the initial selection from the arguments.
         */
        public int getSelection() {
            if (radioGroup != null) {
                return radioGroup.getCheckedRadioButtonId();
            } else {
                return this.getInitialSelection();
            }
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            if (this.v != null) return this.v;
            v = inflater.inflate(getLayout(), container, false);

            Parcelable[] items = getItems();
            radioGroup = (RadioGroup) v.findViewById(R.id.radioButtonList);
            // Separators are added into the RadioGroup itself, interleaved with the buttons, one
            // before each option.
            for (Parcelable p : items) {
                // separator before each option
                View horizline = inflater.inflate(R.layout.separator, radioGroup, false);
                radioGroup.addView(horizline);

                MapLayerSelectionDialog.MapOverlayOption opt = (MapLayerSelectionDialog.MapOverlayOption) p;

                RadioButton button = (RadioButton) inflater
                        .inflate(R.layout.light_radio_button, radioGroup, false);
                button.setId(opt.id);
                button.setText(opt.text);
                button.setTextColor(Color.rgb(134, 134, 134));

                radioGroup.addView(button);
            }

            // The initial id is checked only on the first inflation; later calls return the cached
            // view before reaching this point.
            if (!initDone) {
                radioGroup.check(getInitialSelection());
            }
            initAuxiliaryViews();
            initDone = true;
            return v;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            Util.yankFromParent(v);
        }
    }
}
