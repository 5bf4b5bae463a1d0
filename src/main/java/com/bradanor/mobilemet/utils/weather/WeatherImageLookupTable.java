/*
 * Builds an in-memory table from weather condition codes to sets of drawable resource IDs by
 * parsing the wxcodes XML resource on a background AsyncTask, and serves lookups from any thread.
 * Every caller shares the static cache. load starts a task that fills it through WxCodeTable.load, and get
 * blocks in the table's synchronized get until markLoaded has run, so a lookup made before load is
 * called waits indefinitely. Each wx element's child tags are matched by name to ImageVariant
 * constants, resolved with Resources.getIdentifier and frozen into a WeatherImageIds. Codes that
 * are absent, and code 0, give the shared fallback.
 */
package com.bradanor.mobilemet.utils.weather;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.bradanor.mobilemet.R;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.utils.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Maps weather codes to drawable resource IDs listed in res/xml/wxcodes.xml, allowing us to go from a
 * weather code to a workable image from anywhere in the app.
 *
 * Use this class by calling the load method, which reads the wxcodes.xml file into memory in the background,
 * then, to get weather code IDs, calling WeatherImageLookupTable.get(wxcode). Lookups wait until the table
 * has been loaded; codes missing from the table give default images.
 */
public class WeatherImageLookupTable
{
    /**
     * SparseArray keyed by weather code. Entries are written only on the loading thread through
     * load, and readers go through the overridden blocking get.
     */
    static class WxCodeTable extends SparseArray<WeatherImageIds>
    {
        /**
         * Guarded by this object's monitor. Only markLoaded sets it and nothing resets it, so a
         * second load adds entries to the same table without making readers wait again.
         */
        private boolean loaded = false;
        /** Sets the 'loaded' field and wakes up threads waiting in 'get'. Synchronized on the same monitor as 'get', so those threads
         * see the change. */
        private synchronized void markLoaded(){ loaded = true; notifyAll(); }
        public synchronized boolean isLoaded(){ return loaded; }

        public void load(Resources resources, String packageName)
        {
            XmlResourceParser xml = resources.getXml(R.xml.wxcodes);
            try {
                xml.next();
                int type;
                do {
                    type = xml.getEventType();
                    // The code attribute is read before parseImageIds consumes the element's
                    // children. parseImageIds returns with the parser on the matching wx end tag,
                    // and the outer loop continues from there.
                    if(type == XmlPullParser.START_TAG && xml.getName().equals("wx")){
                        int code = xml.getAttributeIntValue(null, "code", -1);
                        ConditionIdMap imageIds = parseImageIds(xml, resources, packageName);
                        // Elements without a code attribute read as -1; they are parsed and then
                        // dropped.
                        if(code != -1){
                            put(code, new WeatherImageIds(imageIds));
                        }
                    }
                } while (type != XmlPullParser.END_DOCUMENT && xml.next() != -1);
            } catch(Exception e){
                // Any parse or resource failure ends loading early, and the entries already put
                // stay in the table.
                Logger.eLog("BaronWx:Codes", "Can't read wxcodes.xml: " + e.toString(), ApplicationContextManager.getInstance().getAppContext());
            } finally {
                // This is in finally so waiting readers are released even when parsing fails;
                // otherwise they would block in get indefinitely.
                markLoaded();
                xml.close();
            }
        }

        /** Unlike a plain SparseArray, this method is 'blocking': it will wait until the 'loaded' field is set to true or an interupt occurs.
         * Returns null for code 0 and when interrupted. */
        @Override public synchronized WeatherImageIds get(int key)
        {
            // Code 0 returns at once without waiting, and the static get turns that null into the
            // fallback.
            if(key == 0)
                return null;
            // wait releases the monitor so markLoaded can acquire it, and the loop re-checks
            // loaded after every wakeup.
            try {
                while(loaded != true) wait();
                return super.get(key);
            } catch(InterruptedException e){
                return null;
            }
        }

        /**
         * Walks events from the current wx start tag and remembers the most recent start tag's
         * name. Each text event under a tag other than desc is taken as a drawable name for the
         * variant that tag names. Example: text under a night tag stores getIdentifier(text,
         * "drawable", package) in ids[1], because night is the second ImageVariant.
         */
        private ConditionIdMap parseImageIds(XmlResourceParser xml, Resources res, String package_name) throws IOException, XmlPullParserException
        {
            ConditionIdMap imageIds = new ConditionIdMap();
            String curTag = "";
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT){
                // curTag is cleared on every end tag except wx's, so any text that follows an end
                // tag arrives with an empty name, which valueOf rejects and the catch logs as
                // unknown.
                if(eventType == XmlPullParser.START_TAG){
                    curTag = xml.getName();
                } else if(eventType == XmlPullParser.END_TAG && xml.getName().equals("wx")){
                    return imageIds;
                } else if(eventType == XmlPullParser.END_TAG){ curTag = ""; }
                else if(eventType == XmlPullParser.TEXT){
                    if(!curTag.equals("desc")){
                        try {
                            ImageVariant variant = ImageVariant.valueOf(curTag);
                            String resourceName = xml.getText();
                            int id = res.getIdentifier(resourceName, "drawable", package_name);
                            // getIdentifier gives 0 for a missing drawable, and that 0 is still
                            // stored for the variant.
                            if(id == 0){
                                Logger.eLog("BaronWx:Codes", String.format("Could not find %1$s", resourceName), ApplicationContextManager.getInstance().getAppContext());
                            }
                            imageIds.ids[variant.ordinal()] = id;
                        } catch(IllegalArgumentException e){
                            Logger.wLog("BaronWx:Codes", String.format("Unknown tag %1$s", curTag), ApplicationContextManager.getInstance().getAppContext());
                        }
                    }
                }
                eventType = xml.next();
            }
            return imageIds;
        }
    }

    /**
     * Holds one resource ID per ImageVariant, indexed by ordinal. Slots for tags that an element
     * lacks stay 0.
     */
    private static class ConditionIdMap
    {
        public final int ids[] = new int[ImageVariant.values().length];
        public int getId(ImageVariant variant){ return ids[variant.ordinal()]; }
    }

    /**
     * The constant names must match the XML child tag names exactly, and their declaration order
     * fixes the indices in the ids array.
     */
    private enum ImageVariant {
        day, night, dayinv, nightinv, bgday, bgnight, pday, pnight
    }

    private static WxCodeTable cache = new WxCodeTable();
    /**
     * Returned for unknown codes. It has the default background and photo drawables, and -1 for
     * the standard and inverse icons.
     */
    private static WeatherImageIds fallback = new WeatherImageIds();

    public static class WeatherImageIds
    {
        public final int dayBackground;
        public final int nightBackground;
        public final int dayStandard;
        public final int nightStandard;
        public final int dayInverse;
        public final int nightInverse;
        public final int dayPhoto;
        public final int nightPhoto;

        public WeatherImageIds(ConditionIdMap imgIds){
            dayBackground = imgIds.getId(ImageVariant.bgday);
            nightBackground = imgIds.getId(ImageVariant.bgnight);
            dayStandard = imgIds.getId(ImageVariant.day);
            nightStandard = imgIds.getId(ImageVariant.night);
            dayInverse = imgIds.getId(ImageVariant.dayinv);
            nightInverse = imgIds.getId(ImageVariant.nightinv);
            dayPhoto = imgIds.getId(ImageVariant.pday);
            nightPhoto = imgIds.getId(ImageVariant.pnight);
        }

        public WeatherImageIds(){
            dayBackground = R.drawable.background_default;
            nightBackground = R.drawable.background_default;
            // -1 sets the fallback's missing icons apart from the 0 that parsed entries hold for
            // absent variants.
            dayStandard = -1;
            nightStandard = -1;
            dayInverse = -1;
            nightInverse = -1;
            dayPhoto = R.drawable.img_default;
            nightPhoto = R.drawable.img_default;
        }
    }

    /** Look up image IDs for the specified weather code. This waits until the table has been loaded; it will not make a network
     * request. Codes that are not in the table give fallback values.
     */
    public static WeatherImageIds get(int code)
    {
        // Blocks until loading has finished. A null from the table, which comes from code 0, an
        // absent code or an interrupt, becomes the fallback.
        WeatherImageIds ids = cache.get(code);
        return (ids == null ? fallback : ids);
    }

    public static boolean isLoaded(){ return cache.isLoaded(); }

    /** Load the lookup table.
     * @param resources A Resources instance
     * @param packageName The name of the package containing resources (including R.drawable resources)
     */
    public static void load(final Resources resources, final String packageName)
    {
        // The task returns the static cache itself, and onPostExecute only logs. Waiting readers
        // are released by markLoaded inside WxCodeTable.load, not by this callback.
        AsyncTask<Void, Void, WxCodeTable> task = new AsyncTask<Void, Void, WxCodeTable>()
        {
            @Override protected WxCodeTable doInBackground(Void... voids)
            {
                cache.load(resources, packageName);
                return cache;
            }

            @Override protected void onPostExecute(WxCodeTable table)
            {
                Logger.iLog("BaronWx:Codes", "Finished loading table",ApplicationContextManager.getInstance().getAppContext());
            }
        };
        Logger.iLog("BaronWx:Codes", "Loading lookup table",ApplicationContextManager.getInstance().getAppContext());
        task.execute();
    }
}
