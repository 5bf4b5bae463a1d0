/*
 * Lists active weather alerts grouped by location and shows the text of a chosen alert in a
 * read-only detail field. The rows are built once when the view is created, from the favourite
 * locations plus the device location if the user has enabled it. Each location that has alerts
 * adds one header row followed by one row per alert. The close button has two roles, switched by
 * `alertShowing`: while a detail opened from the list is shown it goes back to the list, and
 * otherwise it pops the back stack and notifies the close listener once. A location-change
 * listener is registered in `onResume` and removed in `onPause`.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManagerListener;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.ArrayList;
import java.util.List;

public final class AlertDisplayFragment extends Fragment
{
    private Button closeButton;
    private EditText alertDetailsEditText;
    private ListView alertListView;
    private BSFavLocManagerListener listener;
    /**
     * Is true only while a detail that was opened by tapping a list row is shown, and it decides
     * what the close button does.
     */
    private boolean alertShowing = false;
    private FragmentCloseListener closeListener;
    protected LinearLayout layout_2;
    protected View view = null;

    protected Context context;

    public AlertDisplayFragment()
    {
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // Kept so the adapter can get a LayoutInflater in `onCreateView`.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.popup_alertinfo, container, false);
        closeButton = view.findViewById(R.id.btn_close);

        alertDetailsEditText = view.findViewById(R.id.et_alertDetails);
        // Stops the detail field from taking focus on touch, so the alert text is shown but cannot
        // be edited there.
        alertDetailsEditText.setFocusableInTouchMode(false);
        alertListView = view.findViewById(R.id.lv_alertList);

        alertListView.setVisibility(View.VISIBLE);

        LocationAdapter adapter = new LocationAdapter(context);

        List<BSLocationModel> locs = BSFavLocManager.getInstance().getLocations();
        BSDeviceLocationModel devLoc = BSDeviceManager.getInstance().getRegisteredDeviceLocation();
        // The device location is appended only when it exists and the user has enabled it. It then
        // appears after the favourites in the list.
        if (devLoc != null && devLoc.getUserEnabled()) {
            locs.add(devLoc);
        }

        for (int i=0; i < locs.size(); i++)
        {
            BSLocationModel loc = locs.get(i);
            List<Alert> alerts = loc.getAlerts();
            // Locations with a null or empty alert list add no rows, so they get no header either.
            if(alerts != null && alerts.size() > 0)
            {
                adapter.addSectionHeaderItem(new LocationItem(loc));
                for (int j=0; j < alerts.size(); j++)
                {
                    Alert alert = alerts.get(j);
                    adapter.addItem(new AlertItem(loc,alert));
                }
            }
        }

        alertListView.setAdapter(adapter);

        // Exactly two rows can only mean one header followed by one alert. In that case the detail
        // is shown at once and the list is hidden. `alertShowing` stays false, so the close button
        // closes the fragment instead of returning to a one-entry list.
        if(adapter.getCount() == 2){
            EntryItem item = adapter.getItem(1);
            // Index 0 is always a header, so index 1 is checked to be an alert before it is cast.
            if( item instanceof AlertItem ) {
                AlertItem alertItem = (AlertItem) item;
                alertDetailsEditText.setText(alertItem.alert.text);
                alertListView.setVisibility(View.INVISIBLE);
                alertShowing = false;
            }
        }

        closeButton.setOnClickListener(v -> {
            if(alertShowing){
                alertShowing = false;
                alertListView.setVisibility(View.VISIBLE);
                closeButton.setText(R.string.cancel);
            }else{
                // `popBackStack` is asynchronous, so this queues one pop for each entry present
                // when the button is clicked.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                    fm.popBackStack();
                }
                if(closeListener != null){
                    closeListener.onClose();
                    // Cleared after the first call, so a second click cannot report the close
                    // again.
                    closeListener = null;
                }
            }
        });

        alertListView.setOnItemClickListener((parent, view1, position, id) -> {
            EntryItem item = adapter.getItem(position);
            // Header rows are plain LocationItems and are not AlertItems, so tapping a header does
            // nothing.
            if( item instanceof AlertItem ) {
                AlertItem alertItem = (AlertItem) item;
                alertDetailsEditText.setText(alertItem.alert.text);
                alertListView.setVisibility(View.INVISIBLE);
                alertShowing = true;
                closeButton.setText(R.string.back);
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        BSFavLocManager.getInstance().removeLocationChangeListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(listener == null){
            // The callback body is empty, so registering this listener triggers no action in this
            // fragment when an alert is tapped.
            listener = new BSFavLocManagerListener() {
                @Override
                protected void alertTappedForLocation(BSLocationModel locationModel) {
                }
            };
        }
        BSFavLocManager.getInstance().addLocationChangeListener(listener);
    }

    /**
     * `type` must be `TYPE_ITEM` or `TYPE_HEADER`, because the adapter uses it directly as the
     * Android view type.
     */
    private static class EntryItem
    {
        public String text;
        public int type;
    }
    private static class LocationItem extends EntryItem
    {
        public final BSLocationModel location;
        public LocationItem(BSLocationModel loc)
        {
            location = loc;
            // Headers show the location's nickname.
            text = location.getNickName();
            type = LocationAdapter.TYPE_HEADER;
        }
    }
    private static class AlertItem extends LocationItem
    {
        public final Alert alert;
        public AlertItem(BSLocationModel loc, Alert al)
        {
            // The superclass sets the header text and type first, and the two lines below
            // overwrite them. As a result an alert row shows the alert type and uses the item
            // layout.
            super(loc);
            alert = al;
            text = alert.type;
            type = LocationAdapter.TYPE_ITEM;
        }
    }
    /**
     * A flat list of header and alert rows whose order is the order of the add calls. It uses one
     * layout per row type and reuses views through ViewHolder tags.
     */
    private static class LocationAdapter extends BaseAdapter
    {
        private final LayoutInflater mInflater;
        private final ArrayList<EntryItem> mData = new ArrayList<>();

        private final static int TYPE_ITEM = 0;
        private final static int TYPE_HEADER = 1;

        public LocationAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Both add methods append to the same list and differ only in name. The row kind comes
         * from the item's own `type` field.
         */
        public void addItem(final EntryItem item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        public void addSectionHeaderItem(final EntryItem item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount()
        {
            // Must cover every value returned by `getItemViewType`, which here is 0 and 1.
            return 2;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public EntryItem getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position)
        {
            return mData.get(position).type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            int type = getItemViewType(position);
            // A recycled view already holds the right layout for this type, because ListView only
            // passes back views of the same view type.
            if (convertView == null)
            {
                holder = new ViewHolder();
                switch (type) {
                    case TYPE_ITEM:
                        convertView = mInflater.inflate(R.layout.rowview_alert, parent, false);
                        holder.textView = convertView.findViewById(R.id.txtName);
                        break;

                    case TYPE_HEADER:
                        convertView = mInflater.inflate(R.layout.headerview_alert, parent, false);
                        holder.textView = convertView.findViewById(R.id.textSeparator);
                        break;
                }
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both row kinds bind the same `text` field, and only the layout they were inflated
            // from differs.
            switch (type) {
                case TYPE_ITEM:
                    holder.textView.setText(mData.get(position).text);
                    break;

                case TYPE_HEADER:
                    holder.textView.setText(mData.get(position).text);
                    break;
            }

            return convertView;
        }
    }

    private static class ViewHolder {
        public TextView textView;
    }

    interface FragmentCloseListener{
        void onClose();
    }

    public void setCloseListener(FragmentCloseListener closeListener){
        this.closeListener = closeListener;
    }

}
