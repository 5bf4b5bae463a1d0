/*
 * Binds rows of the feed items cursor into grid cells: title, optional description, a relative
 * timestamp and an icon. newView inflates a cell and caches its child views in a ViewHolder stored
 * as the view's tag. bindView reads that holder back for each row it fills, so the cells are
 * recycled. Icons load from their path through Glide with caching turned off. Rows without an icon
 * get a placeholder from a file path or have the icon hidden, depending on the constructor flag.
 */
package com.bradanor.mobilemet.views.rss;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.bradanor.mobilemet.R;
import com.sybemex.forecastsdk.utils.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class FeedCursorAdapter extends CursorAdapter {
    /**
     * Parses the date column, stored as text in the yyyy-MM-dd HH:mm:ss form and read as UTC.
     * SimpleDateFormat is not thread-safe, and this instance is shared by every bindView call.
     */
    final SimpleDateFormat dateFormat;
    final String placeholderIcon;
    final boolean showPlaceholders;

    /**
     * Used for inflating and logging. bindView gets its own context argument for Glide and
     * DateUtils.
     */
    Context context;

    public FeedCursorAdapter(Context context, Cursor c, String placeholder_icon, boolean show_placeholders) {
        // Flag 0 turns off auto-requery and the content observer. The loader supplies new cursors
        // through swapCursor instead.
        super(context, c, 0);

        this.context = context;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        this.placeholderIcon = placeholder_icon;
        this.showPlaceholders = show_placeholders;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        holder.titleView.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        // Guarded because the inflated layout may lack txtDescription, in which case newView
        // stored null.
        if (holder.descriptionView != null) {
            String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
            holder.descriptionView.setText(description);
        }

        {
            String txt = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            Date date;
            try {
                // Times are shown relative to now in minute steps up to a week, and older ones as
                // an absolute date. On a ParseException the timestamp view keeps the text of
                // whatever row it last showed.
                date = this.dateFormat.parse(txt);
                holder.timestampView.setText(DateUtils.getRelativeDateTimeString(context, date.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        {
            Drawable drawable = null;

            final String iconPath = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
            if (iconPath != null && iconPath.length() != 0) {
                // Made visible again because a recycled cell may have been hidden for an earlier
                // row without an icon.
                holder.iconView.setVisibility(View.VISIBLE);

                // Glide rejects a destroyed activity, so loading is skipped when the activity is
                // finishing or destroyed. The icon then keeps its previous image.
                boolean isValidContextForGlide = (context != null);
                if (isValidContextForGlide && context instanceof Activity) {
                    isValidContextForGlide = !((Activity) context).isDestroyed() && !((Activity) context).isFinishing();
                }

                if (isValidContextForGlide) {
                    Glide.with(context).load(iconPath)
                            .apply(RequestOptions.skipMemoryCacheOf(true)) // don't cache in RAM
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)) // don't cache on disk
                            .into(holder.iconView);
                }
            } else {
                // stop any icon load still pending for an earlier row shown in this recycled cell
                Glide.with(holder.iconView.getContext().getApplicationContext()).clear(holder.iconView);
                // placeholder image for anything without an icon, if enabled
                if (this.showPlaceholders) {
                    // placeholderIcon is a file path decoded straight into a drawable.
                    drawable = Drawable.createFromPath(this.placeholderIcon);
                    holder.iconView.setImageDrawable(drawable);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        Logger.dLog("NewsAdapter", String.format("newView %d", cursor.getPosition()), this.context);
        View v;
        // Inflated with the stored context rather than the argument. attachToRoot is false because
        // the grid attaches the cell itself.
        v = LayoutInflater.from(this.context).inflate(R.layout.tablet_categories_view_item, parent, false);

        final ViewHolder holder = new ViewHolder();
        holder.titleView = v.findViewById(R.id.txtTitle);
        holder.descriptionView = v.findViewById(R.id.txtDescription);
        holder.timestampView = v.findViewById(R.id.txtTimestamp);
        holder.iconView = v.findViewById(R.id.imageView);
        v.setTag(holder);

        return v;
    }

    static class ViewHolder {
        TextView titleView;
        TextView timestampView;
        TextView descriptionView;
        ImageView iconView;
    }
}
