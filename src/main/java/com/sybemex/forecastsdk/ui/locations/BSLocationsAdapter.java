/*
 * Rows of the locations list: the device's current location first, then the favourites, then an
 * "Add Location" row that opens the add-location screen. A row shows the name, whether it is the
 * default (active) location and, while alerts are active, an alerts check box (registered on the
 * alerts server or not). Its options menu and taps are reported to the menu listener: make default,
 * edit, delete (favourites), and turning the current location on or off.
 */
package com.sybemex.forecastsdk.ui.locations;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.locations.addLocation.BSAddLocationActivity;

import java.util.ArrayList;

/**
 * Row positions follow from getCount: 0 is the device location, 1 to locations.size() are the
 * favourites, and the last row is Add Location. For example, with 3 favourites there are 5 rows
 * and position 4 is Add Location.
 */
public class BSLocationsAdapter extends BaseAdapter {

    /**
     * These are item ids for the row popup menu, used both when adding the items and when
     * dispatching the one picked.
     */
    private static final int MENU_DEFAULT = 1;
    private static final int MENU_EDIT = 2;
    private static final int MENU_DELETE = 3;
    private static final int MENU_GPS = 4;

    private final BSLocationsActivity activity;
    private ArrayList<BSLocationModel> locations;
    /** In editing mode a tap on a row opens its editor; otherwise it makes the row the default. */
    private final boolean editing;
    /**
     * This may be null, in which case every tap and menu handler does nothing, except on the Add
     * Location row.
     */
    private BSLocationsAdapterMenuListener menuListener;

    public BSLocationsAdapter(BSLocationsActivity activity, ArrayList<BSLocationModel> locations, boolean editing) {
        this.activity = activity;
        this.locations = locations;
        this.editing = editing;
    }

    public ArrayList<BSLocationModel> getLocations() {
        return locations;
    }

    /**
     * This replaces the list only, so the caller has to call notifyDataSetChanged for the rows to
     * redraw.
     */
    public void setLocations(ArrayList<BSLocationModel> locations) {
        this.locations = locations;
    }

    public void setMenuListener(BSLocationsAdapterMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Installs the row tap handler on listView, replacing any earlier one. The Add Location row
     * opens BSAddLocationActivity even without a menu listener. The device row ignores taps while
     * the user has it turned off. Any other tap goes to editUsingID or defaultUsingID, depending
     * on the editing flag.
     */
    public void setListView(ListView listView) {
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position == getCount() - 1) {
                activity.startActivity(new Intent(activity, BSAddLocationActivity.class));
                return;
            }
            if (menuListener == null) return;
            BSLocationModel loc = (BSLocationModel) getItem(position);
            if (position == 0 && !deviceLocation().getUserEnabled()) return;
            if (editing) {
                menuListener.editUsingID(loc.getUuid());
            } else {
                menuListener.defaultUsingID(loc.getUuid());
            }
        });
    }

    /**
     * The device location is fetched on each call rather than kept, so rows and taps see its
     * current state.
     */
    private BSDeviceLocationModel deviceLocation() {
        return BSDeviceManager.getInstance().getDeviceLocation(false, false, false);
    }

    @Override
    public int getCount() {
        // current location + favourites + "Add Location"
        return locations.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the Add Location row, which callers reach only after checking for the
        // last position.
        if (position == 0) return deviceLocation();
        if (position <= locations.size()) return locations.get(position - 1);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row may come from any position, including the Add Location row, so both
        // branches below set the name and the visibility of each view again.
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.cell_location, parent, false);
        TextView name = row.findViewById(R.id.location_name);
        TextView defaultView = row.findViewById(R.id.location_default);
        CheckBox alerts = row.findViewById(R.id.location_alerts_checkbox);
        View menuButton = row.findViewById(R.id.location_menu_button);

        if (position == getCount() - 1) {
            name.setText(R.string.create_location_top_bar_text);
            defaultView.setVisibility(View.GONE);
            alerts.setVisibility(View.GONE);
            menuButton.setVisibility(View.GONE);
            return row;
        }

        final boolean isDevice = position == 0;
        final BSLocationModel loc = (BSLocationModel) getItem(position);
        // Favourites are always enabled, while the device row is enabled only while the user has
        // it turned on. A disabled row hides its default marker and its alerts box.
        final boolean enabled = !isDevice || ((BSDeviceLocationModel) loc).getUserEnabled();
        final boolean alertsActive = BaronForecast.getInstance().isBaronAlertsActive();

        name.setText(isDevice ? activity.getString(R.string.mobile_location_name) : loc.getNickName());
        defaultView.setVisibility(enabled && BSActiveLocationManager.getInstance().isLocationActive(loc.getUuid())
                ? View.VISIBLE : View.GONE);

        alerts.setVisibility(alertsActive && enabled ? View.VISIBLE : View.GONE);
        // setChecked does not fire the click listener, and the listener set next replaces the one
        // from the row's previous binding.
        alerts.setChecked(loc.isRegisteredOnServer());
        alerts.setOnClickListener(v -> {
            if (menuListener == null) return;
            if (isDevice) {
                // A CheckBox toggles before its click listener runs, so isChecked already holds
                // the new state the user picked.
                menuListener.changedCurrentLocationCheckbox(alerts.isChecked());
            } else {
                menuListener.changedFavLocationCheckbox(loc.getUuid(), alerts.isChecked());
            }
        });

        menuButton.setVisibility(View.VISIBLE);
        // The popup is built on each tap from the enabled, isDevice and loc values captured when
        // the row was bound. A turned-off device row therefore offers only Turn On.
        menuButton.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(activity, v);
            Menu menu = popup.getMenu();
            if (enabled) {
                menu.add(Menu.NONE, MENU_DEFAULT, Menu.NONE, "Make Default");
                menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, "Edit");
            }
            if (isDevice) {
                menu.add(Menu.NONE, MENU_GPS, Menu.NONE, enabled ? "Turn Off" : "Turn On");
            } else {
                menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "Delete");
            }
            popup.setOnMenuItemClickListener(item -> {
                if (menuListener == null) return false;
                String uuid = loc.getUuid();
                // Returning true marks the item as handled, and an unknown id returns false to
                // report it unhandled.
                switch (item.getItemId()) {
                    case MENU_DEFAULT: menuListener.defaultUsingID(uuid); break;
                    case MENU_EDIT: menuListener.editUsingID(uuid); break;
                    case MENU_DELETE: menuListener.deleteUsingID(uuid); break;
                    case MENU_GPS: menuListener.gpsUsingID(uuid); break;
                    default: return false;
                }
                return true;
            });
            popup.show();
        });
        return row;
    }
}
