/*
 * Holds a static table that maps weather condition codes to sets of drawable resource ids, read
 * from R.xml.wxcodes. load() starts an AsyncTask that parses the XML on a background thread and
 * fills the shared WeatherImageTable in place. Each wx element becomes an Entry, indexed by Tags
 * ordinal, and is then frozen into a WeatherImageIds. get() blocks until parsing has finished and
 * falls back to a built-in default entry. load() must have been called before the first get(), or
 * the calling thread waits on the table with nothing to wake it.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.utils.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Encapsulates a lookup table for weather icons
 */
class WeatherImageLookupTable {
    private static final String TAG = "BaronWx:Codes";

    /**
     * One table for the whole process, filled only by WeatherImageTable.load and read by every
     * caller of get().
     */
    private static final WeatherImageTable table = new WeatherImageTable();
    /**
     * Shared fallback returned for any code that has no parsed entry.
     */
    private static final WeatherImageIds defaultEntry = new WeatherImageIds();

    /**
     * Returns defaultEntry whenever the table yields null: for code 0, for a code absent from
     * wxcodes.xml, or when the waiting thread is interrupted. It never returns null.
     */
    public static WeatherImageIds get(int code) {
        WeatherImageIds value = table.get(code);

        if(value == null) {
            value = defaultEntry;
        }

        return value;
    }

    public static boolean isLoaded() {
        return table.isLoaded();
    }

    /**
     * Load the lookup table from wxcodes.xml
     *
     * @param res Resources instance
     * @param packageName Package name
     */
    public static void load(final Resources res, final String packageName) {
        // The task fills the static table directly, so its result is used only for the completion
        // log line.
        final AsyncTask<Void, Void, WeatherImageTable> loader = new AsyncTask<Void, Void, WeatherImageTable>() {
            @Override
            protected WeatherImageTable doInBackground(Void... params) {
                table.load(res, packageName);
                return table;
            }

            @Override
            protected void onPostExecute(WeatherImageTable result) {
                Logger.iLog(TAG, "Finished loading table", null);
            }
        };

        Logger.iLog(TAG, "Loading lookup table", null);

        loader.execute();
    }

    static class WeatherImageTable extends SparseArray<WeatherImageIds> {
        private boolean loaded = false;

        /**
         * Synchronized so that notifyAll() is called while holding the same monitor that get()
         * waits on.
         */
        private synchronized void finishLoad() {
            loaded = true;
            // Wake up readers waiting in get()
            notifyAll();
        }

        /**
         * Called with the parser on a wx START_TAG. It walks events until the matching wx END_TAG
         * and stores each child's text as a drawable id at that child's Tags slot. For example,
         * <day>sun</day> looks up drawable "sun" in packageName and writes its id to values[0].
         */
        private Entry parseEntry(XmlResourceParser parser, Resources res, String packageName) throws IOException, XmlPullParserException {
            final Entry entry = new Entry();
            String tag = "";

            for(int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                switch(type) {
                case XmlResourceParser.START_TAG:
                    tag = parser.getName();
                    break;

                case XmlResourceParser.END_TAG:
                    if(parser.getName().equals("wx")) {
                        return entry;
                    }

                    tag = "";
                    break;

                case XmlResourceParser.TEXT:
                    // Text inside desc is ignored. Text under a name that is not a Tags constant,
                    // including the empty name set after an END_TAG, makes valueOf throw, and the
                    // catch logs and drops it.
                    if(!tag.equals("desc")) {
                        try {
                            final Tags tagEnum = Tags.valueOf(tag);
                            final String resourceName = parser.getText();
                            final int resId = res.getIdentifier(resourceName, "drawable", packageName);

                            // A missing drawable is only logged, so 0 is stored in its slot.
                            if(resId == 0) {
                                Logger.eLog(TAG, String.format("Could not find %1$s", resourceName), null);
                            }

                            entry.values[tagEnum.ordinal()] = resId;
                        } catch(IllegalArgumentException ex) {
                            // Discard unknown tags
                            Logger.wLog(TAG, String.format("Unknown tag %1$s", tag), null);
                        }
                    }

                    break;
                }
            }

            // Reached only if the document ends before the closing wx tag.
            return entry;
        }

        public synchronized boolean isLoaded() {
            return loaded;
        }

        public void load(Resources res, String packageName) {
            // Load the known conditions codes
            final XmlResourceParser parser = res.getXml(R.xml.wxcodes);

            try {
                // Moves off START_DOCUMENT before the loop reads the current event.
                parser.next();

                for(int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    if(type == XmlPullParser.START_TAG) {
                        final String tag = parser.getName();

                        if(tag.equals("wx")) {
                            // A wx element with no code attribute yields -1. parseEntry still runs
                            // so that its child events are consumed, but the entry is discarded.
                            final int code = parser.getAttributeIntValue(null, "code", -1);
                            final Entry entry = parseEntry(parser, res, packageName);

                            if(code != -1) {
                                final WeatherImageIds value = new WeatherImageIds(entry);
                                put(code, value);
                            }
                        }
                    }
                }
            } catch(Exception ex) {
                Logger.eLog(TAG, "Can't read wxcodes.xml: " + ex.toString(), null);
            } finally {
                // Runs in finally so that blocked readers wake even when reading fails. The table
                // then keeps whatever codes were put before the error.
                finishLoad();
                parser.close();
            }
        }

        @Override
        public synchronized WeatherImageIds get(int key) {
            // Code 0 returns null at once, without waiting for the load.
            if(key == 0) {
                return null;
            }

            try {
                // Loops because wait() can return before finishLoad has set loaded. An interrupt
                // ends the wait with null.
                while(!loaded) {
                    wait();
                }

                return super.get(key);
            } catch(InterruptedException e) {
                return null;
            }
        }
    }

    public static class WeatherImageIds {
        public final int dayBackground;
        public final int nightBackground;
        public final int dayStandard;
        public final int nightStandard;
        public final int dayInverse;
        public final int nightInverse;
        public final int dayPhoto;
        public final int nightPhoto;

        /**
         * Tags that are absent from the wx element stay 0 here, because Entry starts zero-filled.
         */
        public WeatherImageIds(Entry entry) {
            dayBackground = entry.get(Tags.bgday);
            nightBackground = entry.get(Tags.bgnight);
            dayStandard = entry.get(Tags.day);
            nightStandard = entry.get(Tags.night);
            dayInverse = entry.get(Tags.dayinv);
            nightInverse = entry.get(Tags.nightinv);
            dayPhoto = entry.get(Tags.pday);
            nightPhoto = entry.get(Tags.pnight);
        }

        /**
         * Default icons use -1, unlike the 0 left for unset tags in a parsed entry. Day and night
         * share one background and one photo.
         */
        public WeatherImageIds() {
            dayBackground = R.drawable.background_default;
            nightBackground = dayBackground;
            dayStandard = -1;
            nightStandard = -1;
            dayInverse = -1;
            nightInverse = -1;
            dayPhoto = R.drawable.img_default;
            nightPhoto = dayPhoto;
        }
    }

    private enum Tags {
        day,
        night,
        dayinv,
        nightinv,
        bgday,
        bgnight,
        pday,
        pnight
    }

    private static class Entry {
        /**
         * Sized by the number of Tags and indexed by ordinal, so adding a constant grows every
         * entry.
         */
        public final int[] values = new int[Tags.values().length];

        public int get(Tags tag) {
            return this.values[tag.ordinal()];
        }
    }
}
