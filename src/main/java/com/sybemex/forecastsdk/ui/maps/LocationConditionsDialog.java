/*
 * Shows a dark dialog that lists location entries passed in through fragment arguments, and acts
 * on taps. newInstance packs a caption, an optional message and a list of parcelable entries into
 * a Bundle. onCreateView unpacks them into a ListView backed by an ArrayAdapter, dropping any
 * entry whose caption contains "More Conditions". A tap goes to entryClicked, which opens a
 * plain-text screen for alert entries, selects the active location for more-conditions entries, or
 * creates and uploads a favorite for save-place entries. State listeners are notified only after a
 * favorite is saved on the server, just before the dialog dismisses itself.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BaseLocationModel;
import com.sybemex.forecastsdk.ui.baronalerts.PlainTextActivity;

import java.util.ArrayList;
import java.util.List;

public class LocationConditionsDialog extends DialogFragment {
    private ListView alertsList;
    private AlertsListAdapter alertsListAdapter;
    /**
     * Set while a save-place request is in flight, so repeated taps don't add the same favorite
     * twice; both completion callbacks clear it.
     */
    boolean creating = false;
    /**
     * Notified only from the successful save-place path; addStateListener keeps it free of
     * duplicates, and it survives onDestroyView.
     */
    final List<LocationsConditionsDialogStateListener> listeners = new ArrayList<>();
    private LinearLayout topLevel;
    private TextView tv;

    /**
     * Base list row: caption becomes the row's primary text through toString, and a null
     * subcaption hides the secondary line. Subclasses write their own fields after caption and
     * subcaption when parcelled, so every reader must consume these two strings first.
     */
    public static class Entry implements Parcelable {
        private static class MyFactory implements Creator<Entry> {

            @Override
            public Entry createFromParcel(Parcel source) {
                // Reads in the same order writeToParcel writes: caption, then subcaption.
                String caption = source.readString();
                String subcaption = source.readString();

                return new Entry(caption, subcaption);
            }

            @Override
            public Entry[] newArray(int size) {
                return new Entry[size];
            }
        }

        /**
         * Each subclass declares its own CREATOR, so an entry read back from a Bundle keeps its
         * subclass type instead of becoming a plain Entry.
         */
        public static final Parcelable.Creator<com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.Entry> CREATOR = new MyFactory();

        public final String caption;
        public final String subcaption;

        /**
         * Leaves subcaption null, so the adapter hides the secondary line for this entry.
         */
        public Entry(String caption) {
            this.caption = caption;
            this.subcaption = null;
        }

        public Entry(String caption, String subcaption) {
            this.caption = caption;
            this.subcaption = subcaption;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @NonNull
        @Override
        public String toString() {
            return caption;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(caption);
            dest.writeString(subcaption);
        }
    }

    /**
     * Row that, when tapped, opens its contents as plain text under its caption.
     */
    public static class AlertEntry extends com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.Entry {

        private static class MyFactory implements Creator<com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.AlertEntry> {

            @Override
            public com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.AlertEntry createFromParcel(Parcel source) {
                String caption = source.readString();
                String subcaption = source.readString();
                // contents comes after the two base strings because AlertEntry.writeToParcel calls
                // the base writer first.
                String contents = source.readString();

                return new com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.AlertEntry(caption, subcaption, contents);
            }

            @Override
            public com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.AlertEntry[] newArray(int size) {
                return new com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.AlertEntry[size];
            }
        }

        public static final Parcelable.Creator<com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.AlertEntry> CREATOR = new com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.AlertEntry.MyFactory();

        public final String contents;

        public AlertEntry(String caption, String subcaption, String contents) {
            super(caption, subcaption);

            this.contents = contents;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(contents);
        }
    }

    /**
     * Row carrying a location and a mode; the mode decides whether a tap saves the location as a
     * favorite (SAVE_PLACE) or makes it the selected location (MORE_CONDITIONS).
     */
    public static class LocationDetailsEntry extends com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.Entry {

        private static class MyFactory implements Creator<com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.LocationDetailsEntry> {

            @Override
            public com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.LocationDetailsEntry createFromParcel(Parcel source) {
                String caption = source.readString();
                // subcaption written by Entry.writeToParcel; always null for this type
                source.readString();
                String id = source.readString();
                String name = source.readString();
                double lat = source.readDouble();
                double lon = source.readDouble();
                // The fields after the base strings must stay in the order writeToParcel writes
                // them: id, name, lat, lon, mode.
                int mode = source.readInt();

                return new com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.LocationDetailsEntry(caption, id, name,lat,lon, mode);
            }

            @Override
            public com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.LocationDetailsEntry[] newArray(int size) {
                return new com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.LocationDetailsEntry[size];
            }
        }

        public final static int SAVE_PLACE = 0;
        public final static int MORE_CONDITIONS = 1;
        public final static Parcelable.Creator<com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.LocationDetailsEntry> CREATOR = new com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.LocationDetailsEntry.MyFactory();
        public final String id;
        public final String name;
        public final double lat;
        public final double lon;
        public final int mode;

        /**
         * caption is passed without a subcaption, so these rows show a single line.
         */
        public LocationDetailsEntry(String caption, String id, String name,double lat, double lon,int mode) {
            super(caption);

            this.id = id;
            this.name = name;
            this.lat = lat;
            this.lon = lon;
            this.mode = mode;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(id);
            dest.writeString(name);
            dest.writeDouble(lat);
            dest.writeDouble(lon);
            dest.writeInt(mode);
        }
    }


    private interface OnEntryClickListener {
        void onClick(com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.Entry entry);
    }

    /**
     * The built-in ArrayAdapter binding fills primaryItem with the caption; this class fills
     * secondaryItem itself.
     */
    private static class AlertsListAdapter extends ArrayAdapter<com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.Entry> {

        OnEntryClickListener listener;

        public AlertsListAdapter(Context context) {
            super(context, R.layout.holo_button_list_item, R.id.primaryItem);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class inflates or reuses the row and sets primaryItem to entry.toString(),
            // which is the caption.
            View v = super.getView(position, convertView, parent);

            // Caches the secondary TextView on first inflation, so recycled rows skip
            // findViewById.
            if (v.getTag() == null) {
                com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.AlertsListAdapter.Tag tag = new com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.AlertsListAdapter.Tag();

                tag.subcaption = v.findViewById(R.id.secondaryItem);

                v.setTag(tag);
            }

            com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.Entry entry = getItem(position);

            // Reassigned on every bind because a recycled row would otherwise keep the handler of
            // the entry it showed before. The listener is read at click time, so a null listener
            // makes taps do nothing.
            v.setOnClickListener(view -> {
                if (listener != null)
                    listener.onClick(entry);
            });

            com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.AlertsListAdapter.Tag tag = (com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.AlertsListAdapter.Tag) v.getTag();

            // Both branches set visibility, because a previous entry may have hidden the line on a
            // recycled row.
            if (entry.subcaption == null)
                tag.subcaption.setVisibility(View.GONE);
            else {
                tag.subcaption.setVisibility(View.VISIBLE);
                tag.subcaption.setText(entry.subcaption);
            }

            return v;
        }

        public void setOnEntryClickListener(OnEntryClickListener listener) {
            this.listener = listener;
        }

        private static class Tag {
            public TextView subcaption;
        }
    }

    /**
     * Entries go into arguments rather than fields, so they are restored with the fragment when it
     * is recreated.
     */
    public static com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog newInstance(String caption, String subcaption, ArrayList<com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.Entry> entries) {
        Bundle args = new Bundle();

        args.putString("caption", caption);
        args.putString("subcaption", subcaption);
        args.putParcelableArrayList("entries", entries);

        com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog fragment = new com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog();

        fragment.setArguments(args);

        return fragment;
    }

    public interface LocationsConditionsDialogStateListener{
        void dialogWillDismiss();
    }

    public void addStateListener(LocationsConditionsDialogStateListener listener){
        // contains uses equals, so adding the same listener twice keeps one copy, and it is
        // notified once.
        if( !listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        // The dialog is created here without content; DialogFragment places the view returned by
        // onCreateView into it.
        Dialog dialog = new Dialog(getActivity(), R.style.dialog_dark);

        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        topLevel = (LinearLayout) inflater.inflate(R.layout.location_conditions_dialog, container, false);
        tv = topLevel.findViewById(R.id.message);

        alertsListAdapter = new com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.AlertsListAdapter(getActivity());
        // Row taps are forwarded to entryClicked on this fragment.
        alertsListAdapter.setOnEntryClickListener(com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.this::entryClicked);

        alertsList = topLevel.findViewById(R.id.alertsList);
        alertsList.setAdapter(alertsListAdapter);
        alertsList.setSelector(android.R.color.black);
        Bundle args = getArguments();
        // onCreateDialog has already run by this point, so getDialog returns the dialog whose
        // title is set here.
        getDialog().setTitle(args.getString("caption"));
        String message = args.getString("subcaption");
            // Without a subcaption, the message view is removed from the layout rather than left
            // blank.
            if (message != null) {
                tv.setText(message);
            } else {
                tv.setVisibility(View.GONE);
            }

            ArrayList<com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.Entry> entries = args.getParcelableArrayList("entries");

        if (entries != null) {
            for (com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.Entry entry : entries) {
                // Entries whose caption contains "More Conditions" are never shown, whatever their
                // type or mode. For example, a LocationDetailsEntry captioned "More Conditions"
                // with mode MORE_CONDITIONS is dropped here.
                if (!entry.caption.contains("More Conditions"))
                    alertsListAdapter.add(entry);
            }
        }

        return topLevel;
    }


    /**
     * Dispatches on the runtime type of the tapped entry. A plain Entry matches neither branch and
     * does nothing, and the dialog stays open.
     */
    void entryClicked(com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.Entry entry)
    {
        if (entry instanceof com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.AlertEntry) {
            com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.AlertEntry ae = (com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.AlertEntry) entry;

            Intent intent = new Intent(getActivity(), PlainTextActivity.class);

            intent.putExtra("caption", ae.caption);
            intent.putExtra("text", ae.contents);

            startActivity(intent);
            dismiss();
        }
        else if(entry instanceof com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.LocationDetailsEntry)
        {
            com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.LocationDetailsEntry ae = (com.sybemex.forecastsdk.ui.maps.LocationConditionsDialog.LocationDetailsEntry) entry;

            if(ae.mode == LocationDetailsEntry.MORE_CONDITIONS)
            {
                String entryLocId = ae.id;
                // An empty id stands for the device's own registered location, so its uuid is
                // selected instead. If no device location is registered, nothing is selected but
                // the dialog still dismisses. A null id skips this branch and is passed to
                // setSelectedLocation unchanged.
                if(entryLocId!=null && entryLocId.length() == 0)
                {
                    BSDeviceManager deviceManager = BSDeviceManager.getInstance();
                    BaseLocationModel deviceLoc = deviceManager.getRegisteredDeviceLocation();

                    if(deviceLoc!=null)
                    {
                        BSActiveLocationManager.getInstance().setSelectedLocation(deviceLoc.getUuid());
                    }
                }
                else {
                    BSActiveLocationManager.getInstance().setSelectedLocation(entryLocId);
                }
                dismiss();
            }
            else if(ae.mode == LocationDetailsEntry.SAVE_PLACE)
            {
                // Ignores taps while an earlier save is pending; only the completion handler
                // resets the flag.
                if(creating)
                    return;
                creating = true;
                BSFavoriteLocationModel favorite = new BSFavoriteLocationModel(ae.lat,ae.lon,null,ae.name);

                // The favorite is added to the manager before initOnServer runs, whatever the
                // outcome of that call.
                BSFavLocManager.getInstance().addLocation(favorite);
                favorite.initOnServer(new CompletionHandler() {
                    @Override
                    public void onFailure(Throwable e) {
                        // On failure the dialog closes without selecting the location or notifying
                        // listeners.
                        creating = false;

                        dismiss();
                    }

                    @Override
                    public void onSuccess() {
                        // Listeners hear dialogWillDismiss only on this path, after the new
                        // favorite is selected and before dismiss.
                        BSActiveLocationManager.getInstance().setSelectedLocation(favorite.getUuid());

                        for( int i = 0;i < listeners.size();i++)
                        {
                            LocationsConditionsDialogStateListener listener = listeners.get(i);

                            listener.dialogWillDismiss();
                        }
                        creating = false;
                        dismiss();
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping the view references stops the detached hierarchy from being kept alive; the
        // next onCreateView rebuilds them. listeners and creating are left unchanged.
        topLevel  =  null;
        tv = null;
        alertsListAdapter = null;
        alertsList = null;
    }

    public void removeStateListener(LocationsConditionsDialogStateListener listener){
        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(listener);
    }
}
