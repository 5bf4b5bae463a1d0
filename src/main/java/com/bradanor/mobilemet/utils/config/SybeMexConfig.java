package com.bradanor.mobilemet.utils.config;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.listeners.ProductDownloadListener;
import com.bradanor.mobilemet.listeners.SecondarySplashDownloadListener;
import com.bradanor.mobilemet.listeners.UIDownloadListener;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;
import com.bradanor.mobilemet.modules.config.models.InterstitialConfigModel;
import com.bradanor.mobilemet.modules.config.models.MediaConfigModel;
import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;
import com.bradanor.mobilemet.modules.config.models.WebConfigModel;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesFeedModel;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesPageModel;
import com.bradanor.mobilemet.modules.config.models.pages.HomePageModel;
import com.bradanor.mobilemet.modules.config.models.pages.MediaPageModel;
import com.bradanor.mobilemet.modules.config.models.pages.PageModel;
import com.bradanor.mobilemet.modules.config.models.pages.RSSArticlePageModel;
import com.bradanor.mobilemet.modules.config.models.pages.TwitterPageModel;
import com.bradanor.mobilemet.modules.config.models.pages.UGCPageModel;
import com.bradanor.mobilemet.modules.config.models.pages.WebPageModel;
import com.bradanor.mobilemet.modules.config.models.tiles.AdTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.AlertsTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.ArticleFeedTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.FeedTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.ForecastTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.HomeTile;
import com.bradanor.mobilemet.modules.config.models.tiles.MapTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.MediaTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.TileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.TwitterTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.UGCTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.WebViewTileModel;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.bradanor.mobilemet.utils.images.ImageUtil;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Centralized configuration that governs the appearance and functionality of
 * the UI, RSS, etc.
 */
public class SybeMexConfig {
    /**
     * File extension to identify system downloads.
     */
    public static final String TEMPORARY_FILE_EXTENSION = ".tmp";
    /**
     * Filename for product config file downloaded from external server which
     * allows the behavior of the application to be __easily__ changed post-publishing.
     */
    public static final String PRODUCT_CONFIG_FILENAME = "productConfig.json";
    /**
     * Filename for UI config file downloaded from external server which allows
     * for the UI of the application to be __easily__ changed post-publishing.
     */
    public static final String UI_CONFIG_FILENAME = "ui.zip";
    public static final String SECONDARY_SPLASH_FILENAME = "node_assets.zip";
    private static final String LOG_TAG = "SybeMexConfig";

    private static ZipFile uiZipFile;
    private static ZipFile secondarySplashZipFile;

    /** Listeners for the download events */
    List<UIDownloadListener> uiDownloadListeners = new ArrayList<>();
    List<SecondarySplashDownloadListener> secondarySplashDownloadListeners = new ArrayList<>();
    List<ProductDownloadListener> productDownloadListeners = new ArrayList<>();

    public boolean refreshingUI = false;

    public String preRollAdsUrl;

    public final List<PageModel> pages = new ArrayList<>();
    public Map<String, FeedConfigModel> feedConfigMap = new HashMap<>();
    public Map<String, BSAdInfo> adConfigMap = new HashMap<>();
    public Map<String, MediaConfigModel> mediaConfigMap = new HashMap<>();
    public Map<String, TwitterConfigModel> twitterConfigMap = new HashMap<>();
    public Map<String, WebConfigModel> webConfigMap = new HashMap<>();
    public Map<String, InterstitialConfigModel> interstitialConfigMap = new HashMap<>();

    private int uiDownloadAttempts = 0;
    private int productDownloadAttempts = 0;
    private int secondarySplashDownloadAttempts = 0;

    /**
     * Opens the UI zip file for reading.
     * @param context - The context of the application.
     */
    private static void initializeUIZipFile(Context context) {
        /* Clear the existing ui.zip, if any, rename ui.zip.tmp if present */
        File tmp = context.getFileStreamPath(UI_CONFIG_FILENAME + TEMPORARY_FILE_EXTENSION);
        File dest = context.getFileStreamPath(UI_CONFIG_FILENAME);
        if (tmp != null && tmp.exists()) {
            dest.delete();
            tmp.renameTo(dest);
            // Clean up, might not have renamed...
            context.getFileStreamPath(UI_CONFIG_FILENAME + TEMPORARY_FILE_EXTENSION).delete();
        }

        /* Attempt to open ui.zip, if present */
        try {
            File f = context.getFileStreamPath(UI_CONFIG_FILENAME);
            String path = f.exists() ? f.getPath() : "null";
            String tmpPath = context.getFileStreamPath(UI_CONFIG_FILENAME + TEMPORARY_FILE_EXTENSION).exists() ? f.getPath() : "null";
            if (uiZipFile != null) {
                ZipFile previous = uiZipFile;
                uiZipFile = null;
                previous.close();
            }
            uiZipFile = new ZipFile(f);
        } catch (IOException e) {
            Log.e(".", "...");
            Logger.iLog("SybeMexConfig initializeUIZipFile exception "+e,context);
        }
    }
    /**
     * Opens the Secondary Splash zip file for reading.
     * @param context - The context of the application.
     */
    public void initializeSecondarySplashZipFile(Context context){
        /* Clear the existing node_assets.zip, if any, rename node_assets.zip.tmp if present */
        File tmp = context.getFileStreamPath(SECONDARY_SPLASH_FILENAME+ TEMPORARY_FILE_EXTENSION);
        File dest = context.getFileStreamPath(SECONDARY_SPLASH_FILENAME);
        if (tmp != null && tmp.exists()) {
            dest.delete();
            tmp.renameTo(dest);
            // Clean up, might not have renamed...
            context.getFileStreamPath(SECONDARY_SPLASH_FILENAME + TEMPORARY_FILE_EXTENSION).delete();
        }
        /* Attempt to open node_assets.zip, if present */
        try {
            File f = context.getFileStreamPath(SECONDARY_SPLASH_FILENAME);
            ZipFile previous = secondarySplashZipFile;
            secondarySplashZipFile = new ZipFile(f);
            if (previous != null) {
                previous.close();
            }
            Logger.iLog("SybeMexConfig secondarySplashZipFile set",context);
        } catch (IOException e) {
            Logger.iLog("SybeMexConfig secondarySplashZipFile exception "+e,context);
            Log.e(".", "...");
        }
    }
    /**
     * Load the UI configuration from ui.json. If the file is not available,
     * the UI will be configured with some basic settings.
     * @param context Used to access application strings.
     */
    private void loadUIConfig(Context context) {
        InputStream uiIs = null;
        try {
            // Open ui.json, if present
            initializeUIZipFile(context);
            if (uiZipFile != null) {
                ZipEntry ze = uiZipFile.getEntry("ui.json");
                uiIs = uiZipFile.getInputStream(ze);
            } else {
                uiIs = context.getResources().getAssets().open("ui2.json");
            }
            InputStreamReader reader = new InputStreamReader(uiIs, "UTF-8");
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(reader);
            if (element.isJsonObject()) {
                JsonObject uiJson = element.getAsJsonObject();
                // Common data
                JsonObject data = uiJson.getAsJsonObject("data");
                if (data != null) {
                    parseData(context, data);
                }

                // Phone or tablet pages/tiles
                if (context.getResources().getBoolean(R.bool.tablet_mode)) {
                    JsonObject tab = uiJson.getAsJsonObject("tablet");
                    if (tab != null) {
                        parseTabletUI(context, tab);
                    }
                } else {
                    JsonObject phone = uiJson.getAsJsonObject("phone");
                    if (phone != null) {
                        parsePhoneUI(context, phone);
                    }
                }
            }
            linkTabletCategories();
            initDatabase(context);
        } catch (Exception e) {
            Log.e(LOG_TAG, String.format("%s", e.getMessage()));
            // Clear any pages that may have been loaded
            pages.clear();
            feedConfigMap.clear();
            addDefaultPages(context);
        } finally {
            try {
                if (uiIs != null) {
                    uiIs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Shortcut method for getting the page associated with a fragment.
     * @param fragment The fragment to get for.
     * @return The page model.
     */
    public static PageModel getPage(Fragment fragment) {
        return SybeMexApplication.getInstance().config.getPage(fragment.getArguments().getInt("page_id"));
    }
    public static String imagePathForFilename(String filename, Context context) {
        if (context == null) {
            return null;
        }

        // If no custom ui is being used, just use the drawable file
        if (uiZipFile == null) {
            int id = context.getResources().getIdentifier(filename,"drawable", context.getPackageName());
            StringBuilder path = new StringBuilder("android.resource://").append(context.getPackageName()).append("/").append(id);
            return path.toString();
        }

        // See if custom images needs to be used
        String dpiImageDirectories[] = {
            "",
            "-hdpi",
            "-large",
            "-ldpi",
            "-mdpi",
            "-sw600dp",
            "-xhdpi",
            "-xxhdpi"
        };
        // Find the best folder to start with
        int densityDirIndex = 0;
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW: // ldpi
                break;
            case DisplayMetrics.DENSITY_MEDIUM: // mdpi
                densityDirIndex = 4;
                break;
            case DisplayMetrics.DENSITY_HIGH: // hdpi
                densityDirIndex = 1;
                break;
            case DisplayMetrics.DENSITY_XHIGH: // xhdpi
                densityDirIndex = 6;
                break;
            case 400: // xxxhdpi
                break;
            default:
                break;
        }
        // Search for it
        int fallbackAttempts = 0;
        while (true) {
            if (densityDirIndex >= dpiImageDirectories.length) {
                densityDirIndex = 0;
            }

            String imagePath = "Android/" + "drawable" + dpiImageDirectories[densityDirIndex] + "/" + filename;
            if (TextUtils.indexOf(filename, '.') == -1) {
                imagePath = imagePath + ".png";
            }
            ZipEntry ze = new ZipEntry(imagePath);

            InputStream is = null;
            try {
                is = uiZipFile.getInputStream(ze);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (imagePath == null) {
                    return null;
                }
                return imagePath;
            }

            fallbackAttempts++;
            if (fallbackAttempts >= dpiImageDirectories.length) {
                // Worst case scenario is a failure to find the image
                // in the custom zip, try it in the apk.
                int id = context.getResources().getIdentifier(filename, "drawable", context.getPackageName());
                String resourcePath = "android.resource://" + context.getPackageName() + "/" + id;
                Logger.iLog("SybeMexConfig filepath!: "+resourcePath,context);
                return resourcePath;
            }

            densityDirIndex++;
        }
    }
    public static String imagePathForSplashFilename(String filename, Context context) {
        if (context == null) {
            return null;
        }

        // If no custom ui is being used, just use the drawable file
        if (secondarySplashZipFile == null) {
            int id = context.getResources().getIdentifier(filename,"drawable", context.getPackageName());
            StringBuilder path = new StringBuilder("android.resource://").append(context.getPackageName()).append("/").append(id);
            return path.toString();
        }
        String imagePath = "node_assets/app_build_assets/images/secondary_splash_screen/"+filename;
        if (TextUtils.indexOf(filename, '.') == -1) {
            imagePath = imagePath + ".png";
        }
        ZipEntry ze = new ZipEntry(imagePath);
        InputStream is = null;
        try {
            is = secondarySplashZipFile.getInputStream(ze);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (is != null) {
            Util.safeClose(is);
            return imagePath;
        }
        // Fall back to the bundled drawable
        int id = context.getResources().getIdentifier(filename, "drawable", context.getPackageName());
        String resourcePath = "android.resource://" + context.getPackageName() + "/" + id;
        Logger.iLog("SybeMexConfig filepath for splash : "+resourcePath,context);
        return resourcePath;
    }
    public static InputStream inputStreamForArchivedFile(String filepath, Context context) {
        if (uiZipFile == null) {
            return null;
        }

        ZipEntry ze = uiZipFile.getEntry(filepath);
        if (ze == null) {
            return null;
        }

        InputStream is = null;
        try {
            is = uiZipFile.getInputStream(ze);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }
    public static InputStream inputStreamForArchivedSplashFile() {
        ZipEntry ze = null;
        Random random = new Random();
        List<String> portraits = new ArrayList();
        List<String> landscape = new ArrayList();

        if (secondarySplashZipFile == null) {
            Logger.iLog("SybeMexConfig inputStreamForArchivedSplashFile: secondarySplashZipFile null ",ApplicationContextManager.getInstance().getAppContext());
            return null;
        }

        for ( Enumeration e = secondarySplashZipFile.entries(); e.hasMoreElements(); ) {
            String entryName = ((ZipEntry)e.nextElement()).getName();
            if (entryName.contains("Portrait")) {
                portraits.add(entryName);
            } else if (entryName.contains("Landscape")) {
                landscape.add(entryName);
            }
            Logger.iLog("SybeMexConfig secondarySplashZipFile "+entryName,ApplicationContextManager.getInstance().getAppContext());
        }
        InputStream is = null;
        String entry = null;
        if (ImageUtil.getRotation(ApplicationContextManager.getInstance().getAppContext()).equals("PRT") && portraits.size() > 0) {
            entry = portraits.get(random.nextInt(portraits.size()));
        }else if(ImageUtil.getRotation(ApplicationContextManager.getInstance().getAppContext()).equals("LND") && landscape.size() > 0) {
            entry = landscape.get(random.nextInt(landscape.size()));
        }

        if (entry != null) {
            ze = secondarySplashZipFile.getEntry(entry);
            if (ze == null) {
                Logger.iLog("SybeMexConfig inputStreamForArchivedSplashFile: ze null ", ApplicationContextManager.getInstance().getAppContext());
                return null;
            }
            try {
                is = secondarySplashZipFile.getInputStream(ze);
            } catch (IOException e) {
                Logger.iLog("SybeMexConfig inputStreamForArchivedSplashFile: is null using ze: " + ze.toString(), ApplicationContextManager.getInstance().getAppContext());
                e.printStackTrace();
            }
        }
        return is;
    }

    public void addProductDownloadListener(ProductDownloadListener listener) {
        productDownloadListeners.add(listener);
    }
    public void addSecondarySplashDownloadListener(SecondarySplashDownloadListener listener) {
        secondarySplashDownloadListeners.add(listener);
    }
    public void addUIDownloadListener(UIDownloadListener listener) {
        uiDownloadListeners.add(listener);
    }

    public void disableMaps() {
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i).type == TabController.TabType.STD_MAP) {
                pages.remove(i);
            } else if (pages.get(i).type == TabController.TabType.STD_TILES) {
                HomePageModel hpm = (HomePageModel) pages.get(i);
                for (int j = hpm.tiles.size() - 1; j >= 0; j--) {
                    if (hpm.tiles.get(j).getType() == HomeTile.Type.IMAGERY) {
                        hpm.tiles.remove(j);
                    }
                }
            }
        }
    }
    /**
     * Returns a NewsFeedModel matching to the url provided.
     * @param url The url to try to find a NewsFeedModel for.
     * @return A NewsFeedModel object. Null if there isn't any in the config.
     */
    protected FeedConfigModel findFeed(String url) {
        for (Map.Entry<String, FeedConfigModel> entry : feedConfigMap.entrySet()) {
            FeedConfigModel feed = entry.getValue();
            if (feed.url.contentEquals(url)) {
                return feed;
            }
        }
        return null;
    }
    /**
     * Get the configuration path.
     * @return The configuration path.
     */
    public String getExternalUserInterfaceConfigPath() {
        return SybeMexApplication.getInstance().getFilesDir() + "/data/ui_data/" + SybeMexConfig.UI_CONFIG_FILENAME.replace(".zip", ".json");
    }
    /**
     * Gets the NewsFeedModel by its id.
     * @param feedID The id of the NewsFeedModel to get.
     * @return A NewsFeedModel. Null if nothing found with that id.
     */
    public FeedConfigModel getFeed(long feedID) {
        for (Map.Entry<String, FeedConfigModel> entry : feedConfigMap.entrySet()) {
            FeedConfigModel feed = entry.getValue();
            if (feed._id == feedID) {
                return feed;
            }
        }
        return null;
    }
    /**
     * Gets the feed id by it's url.
     * @param feedURL The url of the feed.
     * @return The id or -1 when not found.
     */
    public long getFeedID(String feedURL) {
        long feedId = -1;
        // Loop through each page pulling out feed models
        List<CategoriesPageModel> cpms = getTabletCategoriesPages();
        for (int i = 0; i < cpms.size(); i++) {
            CategoriesPageModel cpm = cpms.get(i);
            List<CategoriesFeedModel> cfms = cpm.feed_list;
            for (int cfi = 0; cfi < cfms.size(); cfi++) {
                CategoriesFeedModel cfm = cfms.get(cfi);
                if (cfm.feed.url.equals(feedURL)) {
                    // Found!
                    return cfm.feed._id;
                }
            }
        }
        return feedId;
    }
    public InterstitialConfigModel getFirstInterstitialConfigModel() {
        // Get ad info
        Collection<InterstitialConfigModel> values = interstitialConfigMap.values();
        if (values.size() == 0) {
            return null;
        }

        return (values.iterator().next());
    }
    /**
     * Gets the first page with the specified type.
     * @param type The page type to get.
     * @return The first page found with a matching type. Null if none found.
     */
    public PageModel getPageByType(TabController.TabType type) {
        for (PageModel pageModel : pages) {
            if (pageModel.type == type) return pageModel;
        }
        return null;
    }
    /**
     * Gets the page index based on a page model.
     * @param pageModel The page model to get for.
     * @return -1 if not found. Otherwise the index.
     */
    public int getPageId(PageModel pageModel) {
        return pages.lastIndexOf(pageModel);
    }
    /**
     * Gets the pages that display a tablets categories pages.
     * @return A List of CategoriesPageModels
     */
    protected List<CategoriesPageModel> getTabletCategoriesPages() {
        List<CategoriesPageModel> cpms = new ArrayList<>();
        for (PageModel pageModel : pages) {
            if (pageModel.type == TabController.TabType.STD_RSS) {
                cpms.add((CategoriesPageModel) pageModel);
            }
        }
        return cpms;
    }
    /**
     * Whether the feeds for this application have been initialized in the
     * content provider or not.
     * @return True if feeds exist in the content provider.
     */
    public boolean hasFeeds() {
        return !feedConfigMap.isEmpty();
    }

    /**
     * Checks if there is an updateUrl configured to download the product config file from.
     * Developer can use this to disable product config and special strings that are dynamically loaded.
     * @param context Used to access application strings.
     * @return True if an updateUrl has been configured.
     */
    protected boolean hasProductConfigUpdateUrl(Context context) {
        try {
            if ((context.getResources().getString(R.string.updateUrl).length() == 0)) {
                Log.d(LOG_TAG, "No update url configured for this app");
                return false;
            }

            return true;
        } catch (Resources.NotFoundException e) {
            Log.d(LOG_TAG, "No update url configured for this app");
            // Not configured, avoid updating
            return false;
        }
    }
    /**
     * Initialize default features/screens not be provided by json config file.
     * @param context Application context object.
     */
    public void init(Context context) {
        Log.d(LOG_TAG, "Initialize Configuration");
    }
    /**
     * Sync with the content provider initializing all feeds in feedConfigMap.
     * @param context Context to access the content provider.
     */
    protected void initDatabase(Context context) {
        ContentValues values = new ContentValues();
        // Mark all configured feeds as not yet stored
        removeUnusedFeeds();
        // Clean up every feed currently in the db
        final String[] FEED_QUERY_PROJECTION = new String[] {
                "_id",
                "url"
        };
        Cursor c = context.getContentResolver().query(FeedProvider.Feeds.CONTENT_URI, FEED_QUERY_PROJECTION, null, null, null);
        while (c.moveToNext()) {
            String url = c.getString(1);
            context.getContentResolver().delete(FeedProvider.Feeds.CONTENT_URI, "url" + " = ?", new String[] {
                    url
            });
        }
        // Get ids for all the items in our config file
        for (Map.Entry<String, FeedConfigModel> entry : feedConfigMap.entrySet()) {
            FeedConfigModel feed = entry.getValue();
            if (feed._id == 0) {
                values.clear();
                values.put("url", feed.url);
                Uri feedUri = context.getContentResolver().insert(FeedProvider.Feeds.CONTENT_URI, values);
                if (feedUri != null) {
                    feed._id = ContentUris.parseId(feedUri);
                }
            }
        }
        c.close();
    }
    /**
     * Organize the parsed categories according to their parents.
     */
    protected void linkTabletCategories() {
        // Loop through each page pulling out feed models
        List<CategoriesPageModel> cpms = getTabletCategoriesPages();
        for (PageModel home : pages) {
            if (home.type == TabController.TabType.STD_TILES) {
                ((HomePageModel) home).linkCategories(cpms, this);
            }
        }
    }
    /**
     * Creates a list of CategoriesFeedModels parsed from a JsonArray.
     * @param context Used to access assets.
     * @param rss The json array to parse.
     * @return a list of the parsed CategoricalFeedModels
     */
    protected List<CategoriesFeedModel> parseCategoriesRSS(Context context, JsonArray rss) {
        Log.d(LOG_TAG, "Parsing CategoriesFeed");

        List<CategoriesFeedModel> models = new ArrayList<>();
        for (JsonElement element : rss) {
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                String id = Util.Json.get_required_string(object, "rss");
                String title = Util.Json.get_required_string(object, "label");
                String categoriesFeedIcon = Util.Json.get_optional_icon_resource(context, object, "icon", null);
                String nf_default_image = Util.Json.get_optional_icon_resource(context, object, "image", "categories_news");
                CategoriesFeedModel model = new CategoriesFeedModel(feedConfigMap.get(id), title, categoriesFeedIcon, nf_default_image);
                models.add(model);
            }
        }

        return models;
    }
    /**
     * Parse the data portion of the UI.json file.
     * @param context Used to access application strings.
     * @param data The data object to parse.
     */
    protected void parseData(Context context, JsonObject data) {
        JsonArray rss = data.getAsJsonArray("rss");
        if (rss != null) {
            parseDataRSS(context, rss);
        }

        JsonArray twitter = data.getAsJsonArray("twitter");
        if (twitter != null) {
            parseDataTwitter(context, twitter);
        }

        JsonArray ads = data.getAsJsonArray("ads");
        if (ads != null) {
            parseDataAds(context, ads);
        }

        JsonArray media = data.getAsJsonArray("media");
        if (media != null) {
            parseDataMedia(context, media);
        }

        JsonArray www = data.getAsJsonArray("www");
        if (www != null) {
            parseDataWWW(context, www);
        }
        JsonArray interstitialAd = data.getAsJsonArray("interstitialAd");
        if (interstitialAd != null) {
            parseDataInterstitial(context, interstitialAd);
        }
        JsonElement preRollAdsUrlUrl = data.get("preRollAdsUrl");
        if (preRollAdsUrlUrl != null && preRollAdsUrlUrl.isJsonPrimitive()) {
            preRollAdsUrl = preRollAdsUrlUrl.getAsString();
        }
    }
    /**
     * Parses an array of ads and builds the specific ads into the config object.
     * @param context A context to access application resources.
     * @param ads The array of ads to parse.
     */
    protected void parseDataAds(Context context, JsonArray ads) {
        for (JsonElement element : ads) {
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();

                String id = Util.Json.get_required_string(object, "id");
                Pair<String, String> bannerIds =
                        Util.Json.get_optional_string(object, "size", null) != null ?
                                new Pair<>(
                                        Util.Json.get_required_string(object, "key"),
                                        Util.Json.get_required_string(object, "size")) :
                                new Pair<>(
                                        Util.Json.get_required_string(object, "key"),
                                        "banner");
                BSAdInfo adModel = new BSAdInfo(bannerIds.first.toString(), bannerIds.second.toString());
                adConfigMap.put(id, adModel);
            }
        }
        // Default to none
        BSAdInfo model = new BSAdInfo("none", "banner");
        adConfigMap.put("none", model);
    }
    /**
     * Parses interstitial information from the json file.
     * @param context A context to access application resources.
     * @param interstitials The array of interstitials to parse.
     */
    protected void parseDataInterstitial(Context context, JsonArray interstitials) {
        for (JsonElement element : interstitials) {
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();

                String id = Util.Json.get_required_string(object, "id");
                InterstitialConfigModel model = new InterstitialConfigModel(
                        id,
                        Util.Json.get_required_string(object, "network"),
                        Util.Json.get_required_string(object, "key"),
                        Util.Json.get_required_string(object, "frequency"));
                interstitialConfigMap.put(id, model);
            }
        }
    }
    /**
     * Parses an array of media and creates MediaConfigModels. These can
     * be referenced by ids.
     * @param context A context to access application resources.
     * @param media The array of media to parse.
     */
    protected void parseDataMedia(Context context, JsonArray media) {
        for (JsonElement element : media) {
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();

                String id = Util.Json.get_required_string(object, "id");
                MediaConfigModel model = new MediaConfigModel(
                        Util.Json.get_required_string(object, "url"),
                        Util.Json.get_optional_string(object, "title", null),
                        Util.Json.get_optional_string(object, "subtitle", null));
                mediaConfigMap.put(id, model);
            }
        }
    }
    /**
     * Parses an array of RSS entries and builds the specific RSS into the config object.
     * @param context A context to access application resources.
     * @param rss The array of rss entries to parse.
     */
    protected void parseDataRSS(Context context, JsonArray rss) {
        // Clear out the current values
        feedConfigMap.clear();

        for (JsonElement element : rss) {
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();

                String id = Util.Json.get_required_string(object, "id");
                FeedConfigModel model = new FeedConfigModel(
                        Util.Json.get_required_string(object, "url"),
                        Util.Json.get_optional_string(object, "item_display", "description"));
                feedConfigMap.put(id, model);
            }
        }
    }
    /**
     * Parses an array of twitter entries and builds the specific twitter feeds into the config object.
     * @param context A context to access application resources.
     * @param twitter The array of twitter entries to parse.
     */
    protected void parseDataTwitter(Context context, JsonArray twitter) {
        for (JsonElement element : twitter) {
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                String id = Util.Json.get_required_string(object, "id");
                TwitterConfigModel model = new TwitterConfigModel(
                        id,
                        Util.Json.get_required_string(object, "title"),
                        Util.Json.get_required_string(object, "url"),
                        Util.Json.get_required_string(object, "data-widget-id"),
                        Util.Json.get_optional_color(object, "backcolor", Color.WHITE));
                twitterConfigMap.put(id, model);
            }
        }
    }
    /**
     * Parses an array of WWW entries and builds the specific www feeds into the config object.
     * @param context A context to access application resources.
     * @param www The array of www entries to parse.
     */
    protected void parseDataWWW(Context context, JsonArray www) {
        for (JsonElement element : www) {
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                String id = Util.Json.get_required_string(object, "id");
                WebConfigModel model = new WebConfigModel(Util.Json.get_required_string(object, "url"));
                webConfigMap.put(id, model);
            }
        }
    }
    /**
     * Parses an array of tiles that will go in a home page.
     * @param context A context to access application resources.
     * @param tiles The array of tiles to parse.
     * @return A list of TileModels generated from the tiles JsonArray.
     */
    protected List<HomeTile> parseHomePageTiles(Context context, JsonArray tiles) {
        Log.d(LOG_TAG, "Parsing HomePage Tiles");

        List<HomeTile> models = new ArrayList<>();
        if (tiles != null) {
            for (JsonElement element : tiles) {
                final JsonObject tile = element.getAsJsonObject();
                if (tile != null && tile.has("type")) {
                    String type = tile.get("type").getAsString().replace('-', '_');
                    type = type.toUpperCase(Locale.US);
                    HomeTile.Type tileType = null;
                    try {
                        tileType = HomeTile.Type.valueOf(type);

                        switch (tileType) {
                            case STD_ALERTS:
                                String icon = Util.Json.get_optional_icon_resource(context, tile, "image", "background_default");
                                String landscape_icon = Util.Json.get_optional_landscape_icon_resource(context, tile, "image", "landscape_background_default");
                                String label = Util.Json.get_optional_string(tile, "label", "Alerts");
                                HomeTile.TileSize size = Util.Json.get_optional_size(tile);
                                models.add(new AlertsTileModel(icon, landscape_icon, label, size));
                                break;
                            case STD_TWITTER:
                                String twitterId = Util.Json.get_required_string(tile, "twitter");
                                TwitterConfigModel twtModel = twitterConfigMap.get(twitterId);

                                String title = Util.Json.get_optional_string(tile, "title", "");
                                String t_label = Util.Json.get_required_string(tile, "label");
                                String text = Util.Json.get_required_string(tile, "text");

                                HomeTile.TileSize t_size = Util.Json.get_optional_size(tile);
                                String t_icon = Util.Json.get_optional_icon_resource(context, tile, "image", null);
                                String t_landscapeIcon = Util.Json.get_optional_landscape_icon_resource(context, tile, "image", null);
                                models.add(new TwitterTileModel(twtModel, title, t_label, text, t_size, t_icon, t_landscapeIcon));
                                break;
                            case STD_FEED_TILE:
                                String feedId = Util.Json.get_required_string(tile, "rss");
                                FeedConfigModel tModel = feedConfigMap.get(feedId);
                                String tlabel = Util.Json.get_required_string(tile, "label");
                                String tIcon = Util.Json.get_optional_icon_resource(context, tile, "image", "categories_news");
                                HomeTile.TileSize tSize = Util.Json.get_optional_size(tile);
                                models.add(new FeedTileModel(tModel, tlabel, tIcon, tSize));
                                break;
                            case STD_MAP:
                                label = Util.Json.get_optional_string(tile, "label", "Weather Map");
                                size = Util.Json.get_optional_size(tile);
                                models.add(new MapTileModel(label, size));
                                break;
                            case STD_MEDIA:
                                String mediaId = Util.Json.get_required_string(tile, "media");
                                MediaConfigModel mediaModel = mediaConfigMap.get(mediaId);
                                size = Util.Json.get_optional_size(tile);
                                models.add(new MediaTileModel(mediaModel, size));
                                break;
                            case STD_FORECAST_TILES:
                                label = Util.Json.get_optional_string(tile, "label", "Currents and Forecast");
                                size = Util.Json.get_optional_size(tile);
                                models.add(new ForecastTileModel(label, size));
                                break;
                            case STD_MICRO_BLOG:
                                icon = Util.Json.get_optional_icon_resource(context, tile, "image", "background_default");
                                landscape_icon = Util.Json.get_optional_landscape_string(tile, "image", "landscape_background_default");
                                size = Util.Json.get_optional_size(tile);
                                models.add(new UGCTileModel(icon, landscape_icon, size));
                                break;
                            case STD_WWW_FORM:
                            case STD_WWW_URL:
                                String wwwId = Util.Json.get_required_string(tile, "www");
                                if (webConfigMap.get(wwwId) != null) {
                                    String went_label = Util.Json.get_optional_string(tile, "label", null);
                                    String went_icon = Util.Json.get_required_icon_resource(context, tile, "image");
                                    String went_landscape_icon = Util.Json.get_required_landscape_icon_resource(context, tile, "image");
                                    WebConfigModel wtModel = webConfigMap.get(wwwId);
                                    tSize = Util.Json.get_optional_size(tile);
                                    models.add(new WebViewTileModel(tileType, went_label, went_icon, went_landscape_icon, wtModel, tSize));
                                }
                                break;
                            case STD_RSS_ARTICLE:
                                // Default as a typical feed tile
                                String articleFeedId = Util.Json.get_required_string(tile, "rss");
                                FeedConfigModel articleTModel = feedConfigMap.get(articleFeedId);
                                String articleFeedLabel = Util.Json.get_required_string(tile, "label");
                                String imageURL = Util.Json.get_optional_icon_resource(context, tile, "image", null);
                                tSize = Util.Json.get_optional_size(tile);
                                models.add(new ArticleFeedTileModel(articleTModel, articleFeedLabel, imageURL, tSize));
                                break;
                            case STD_AD:
                                String adId = Util.Json.get_required_string(tile, "ads");
                                BSAdInfo adIdModel = adConfigMap.get(adId);
                                if (adIdModel == null && adConfigMap.size() > 0) {
                                    // Default to the first available
                                    adIdModel = adConfigMap.values().iterator().next();
                                }
                                AdTileModel.AdTileSize adTileSize = Util.Json.get_required_ad_size(tile, "size");
                                models.add(new AdTileModel(adTileSize, adIdModel));
                                break;
                            default:
                                size = Util.Json.get_optional_size(tile);
                                models.add(new TileModel(tileType, size));
                                break;
                        }
                    } catch (IllegalArgumentException e) {
                        // Continue as if it didn't exist instead of crashing
                        Log.d(LOG_TAG, "Ignoring unknown tile " + type + ": " + e.getMessage());
                    }
                }
            }
        }

        return models;
    }
    /**
     * Parses an array of ads that will be displayed on a page.
     * @param context A context to access application resources.
     * @param ads The array of ads to parse.
     * @return A list of AdModels that will be displayed.
     */
    protected List<BSAdInfo> parsePageAds(Context context, JsonArray ads) {
        Log.d(LOG_TAG, "Parsing Ads");

        List<BSAdInfo> models = new ArrayList<>();
        if (ads != null) {
            for (JsonElement element : ads) {
                if (element.isJsonPrimitive()) {
                    String adId = element.getAsString();
                    models.add(adConfigMap.get(adId));
                }
            }
        }

        return models;
    }
    /**
     * Parse the phone portion of the UI.json file.
     * @param context Used to access application strings.
     * @param phone The phone object to parse.
     */
    protected void parsePhoneUI(Context context, JsonObject phone) {
        JsonArray phonePages = phone.getAsJsonArray("pages");
        if (phonePages != null) {
            parseUIPages(context, phonePages);
        }
    }
    /**
     * Creates a list of FeedConfigModels given a JsonArray with viewertype phonerss or tabletrss.
     * @param phonerss The json array to parse
     * @return The parsed feeds
     */
    protected List<FeedConfigModel> parseRSSIds(JsonArray phonerss) {
        List<FeedConfigModel> models = new ArrayList<>();
        for (JsonElement element : phonerss) {
            String id = element.getAsString();
            FeedConfigModel model = feedConfigMap.get(id);
            models.add(model);
        }

        return models;
    }
    /**
     * Parse the tablet portion of the UI.json file.
     * @param context Context used to access application strings.
     * @param tablet The tablet object to parse
     *
     */
    protected void parseTabletUI(Context context, JsonObject tablet) {
        JsonArray tabletPages = tablet.getAsJsonArray("pages");
        if (tabletPages != null) {
            parseUIPages(context, tabletPages);
        }
    }
    /**
     * Creates a list of PageMoodels parsed from a JsonArray.
     * @param context Used to access application strings
     * @param pages The json array to parse.
     */
    protected void parseUIPages(Context context, JsonArray pages) {
        List<PageModel> models = new ArrayList<>();
        Log.d(LOG_TAG, "Parsing Pages");

        for (final JsonElement element : pages) {
            final JsonObject page = element.getAsJsonObject();
            if (page != null && page.has("type")) {
                String type = page.get("type").getAsString().replace('-', '_');
                type = type.toUpperCase(Locale.US);

                TabController.TabType tabType;
                try {
                    tabType = TabController.TabType.valueOf(type);

                    String menu_title = Util.Json.get_required_string(page, "menu_title");
                    String title = Util.Json.get_optional_string(page, "title", menu_title);
                    String icon = Util.Json.get_optional_string(page, "icon", null);

                    String twitterId;
                    TwitterConfigModel twtModel;
                    String wwwId;
                    WebConfigModel wModel;
                    String mediaId;
                    MediaConfigModel mm;
                    String info;
                    List<BSAdInfo> ads;
                    String newsFeedId;
                    FeedConfigModel fm;

                    switch (tabType) {
                        case STD_ALERTS:
                        case STD_FORECAST:
                            ads = parsePageAds(context, page.getAsJsonArray("ads"));
                            models.add(new PageModel(tabType, menu_title, title, icon, ads));
                            break;
                        case STD_MAP:
                        case STD_TWITTER:
                            twitterId = Util.Json.get_optional_string(page, "twitter", null);
                            twtModel = twitterConfigMap.get(twitterId);
                            ads = parsePageAds(context, page.getAsJsonArray("ads"));
                            models.add(new TwitterPageModel(tabType, twtModel, menu_title, title, icon, ads));
                            break;
                        case STD_WWW_FORM:
                        case STD_WWW_URL:
                            wwwId = Util.Json.get_required_string(page, "www");
                            if (webConfigMap.get(wwwId) != null) {
                                wModel = webConfigMap.get(wwwId);
                                ads = parsePageAds(context, page.getAsJsonArray("ads"));
                                models.add(new WebPageModel(tabType, wModel, menu_title, title, icon, ads));
                            }
                            break;
                        case STD_TILES:
                            ads = parsePageAds(context, page.getAsJsonArray("ads"));
                            List<HomeTile> tiles = parseHomePageTiles(context, page.getAsJsonArray("tiles"));
                            models.add(new HomePageModel(menu_title, title, icon, ads, tiles));
                            break;
                        case STD_RSS:
                            ads = parsePageAds(context, page.getAsJsonArray("ads"));
                            List<CategoriesFeedModel> cpm = parseCategoriesRSS(context, page.getAsJsonArray("rss"));
                            models.add(new CategoriesPageModel(menu_title, title, icon, ads, cpm));
                            break;
                        case STD_MEDIA:
                            mediaId = Util.Json.get_optional_string(page, "media", null);
                            if (mediaConfigMap.get(mediaId) != null) {
                                mm = mediaConfigMap.get(mediaId);
                                ads = parsePageAds(context, page.getAsJsonArray("ads"));
                                models.add(new MediaPageModel(mm, menu_title, title, icon, ads));
                            }
                            break;
                        case STD_MICRO_BLOG:
                            info = Util.Json.get_optional_string(page, "info", null);
                            ads = parsePageAds(context, page.getAsJsonArray("ads"));
                            models.add(new UGCPageModel(info, menu_title, title, icon, ads));
                            break;
                        case STD_RSS_ARTICLE:
                            newsFeedId = Util.Json.get_required_string(page, "rss");
                            fm = feedConfigMap.get(newsFeedId);
                            ads = parsePageAds(context, page.getAsJsonArray("ads"));
                            models.add(new RSSArticlePageModel(fm, menu_title, title, icon, ads));
                            break;
                        case STD_NEWS_ARTICLES:
                            // Just use PageModel. It will just show a blank page and
                            // display a title.
                        default:
                            ads = parsePageAds(context, page.getAsJsonArray("ads"));
                            models.add(new PageModel(tabType, menu_title, title, icon, ads));
                            break;
                    }
                } catch (IllegalArgumentException e) {
                    // Continue as if it didn't exist instead of crashing
                    Log.e(LOG_TAG, "Ignoring unknown page " + type + e.getMessage());
                }
            }
        }
        this.pages.clear();
        this.pages.addAll(models);
    }
    /**
     * Reloads the feed database if any changes to feeds are detected. Runs on the worker thread.
     * @param context Application context.
     */
    public void refreshDynamicUI(final Context context) {
        if (refreshingUI) {
            return;
        }

        refreshingUI = true;
        // Load existing
        loadUIConfig(context);

        // Now pull and re-do the config in the background
        Thread updater = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadUIConfig(context);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadUIConfig(context);

                                for (int i = 0; i < uiDownloadListeners.size(); i++) {
                                    uiDownloadListeners.get(i).uiDownloaded();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                refreshingUI = false;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshingUI = false;
                }
            }
        });
        updater.start();
    }

    /**
     * Refresh the product config at most every an hour, or if the file does not exist on disk.
     * @param context Application context to access application resources and asset files.
     */
    public void refreshProductConfig(Context context) {
        SharedPreferences productsPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        long lastUpdateMS = productsPref.getLong("ProductConfig.LastUpdate", 0);
        boolean configExists = context.getFileStreamPath(PRODUCT_CONFIG_FILENAME).exists();

        if ((hasProductConfigUpdateUrl(context) && (lastUpdateMS == 0 || ((System.currentTimeMillis() - lastUpdateMS) > (60 * 60 * 1000))))
                || (hasProductConfigUpdateUrl(context) && !configExists)) {
            //Download product config file if configured and limit checks to once an hour
            Log.d(LOG_TAG, "Checking for product config update");
            new AsyncTask<Context, Void, Object>() {
                @Override
                protected Object doInBackground(Context... contexts) {
                    Context context = contexts[0];
                    downloadProductConfig(context);
                    for (int i = 0; i < productDownloadListeners.size(); i++) {
                        productDownloadListeners.get(i).productsDownloaded();
                    }

                    return null;
                }
            }.execute(context);
        } else {
            Log.d(LOG_TAG, "Skip check for product config updates");

            // Notify listeners even when no update is checked
            for (int i = 0; i < productDownloadListeners.size(); i++) {
                productDownloadListeners.get(i).productsDownloaded();
            }
        }
    }
    /**
     * Downloads the secondary splash image files (node_assets.zip) in the background and notifies the listeners.
     * @param context Application context to access application resources and asset files.
     */
    public void refreshSecondarySplashImages(Context context) {
                    new AsyncTask<Context, Void, Object>() {
                        @Override
                        protected Object doInBackground(Context... contexts) {
                            Context context = contexts[0];
                            downloadSecondarySplashFiles(context);
                            for (int i = 0; i < secondarySplashDownloadListeners.size(); i++) {
                                secondarySplashDownloadListeners.get(i).secondarySplashDownloaded();
                            }

                            return null;
                        }
                    }.execute(context);
    }

    /**
     * Removes all feeds from the config.
     */
    protected void removeAllFeeds() {
        Iterator<FeedConfigModel> it = feedConfigMap.values().iterator();
        while (it.hasNext()) {
            it.next();
            it.remove();
        }
    }
    /**
     * Removes a listener from the listening for the product downloaded event
     * @param listener Remove this listener from the event
     */
    public void removeProductDownloadListener(ProductDownloadListener listener) {
        productDownloadListeners.remove(listener);
    }
    /**
     * Removes a listener from the listening for the secondary splash downloaded event
     * @param listener Remove this listener from the event
     */
    public void removeSecondarySplashDownloadListener(SecondarySplashDownloadListener listener) {
        secondarySplashDownloadListeners.remove(listener);
    }
    /**
     * Removes a listener from the listening for the UI downloaded event
     * @param listener Remove this listener from the event
     */
    public void removeUIDownloadListener(UIDownloadListener listener) {
        uiDownloadListeners.remove(listener);
    }

    /**
     * Resets the ids of all configured feeds so they get stored again.
     */
    protected void removeUnusedFeeds() {
        // Loop through each feed config and just mark it as unused
        Iterator<FeedConfigModel> it = feedConfigMap.values().iterator();
        while (it.hasNext()) {
            FeedConfigModel feed = it.next();
            feed._id = 0;
        }
    }

    /**
     * Downloads the productConfig.json file from the remote server.
     * Used for dynamically changing behavior of the application.
     * @param context Needed to access application resources.
     */
    private void downloadProductConfig(Context context) {
        try {
            productDownloadAttempts++;
            Util.fetchRemoteProductConfigFile(context,
                    context.getResources().getString(R.string.updateUrl) + "/" + PRODUCT_CONFIG_FILENAME,
                    PRODUCT_CONFIG_FILENAME,
                    "ProductConfig");
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error downloading UI", e);
            if (productDownloadAttempts < 3) {
                downloadProductConfig(context);
            }
        }
    }
    /**
     * Downloads the node_assets.zip file from the remote server.
     * Used for dynamically changing splash screen files of the application.
     * @param context Needed to access application resources.
     */
    private void downloadSecondarySplashFiles(Context context) {
        try {
            secondarySplashDownloadAttempts++;
            String resourcePath = context.getString(R.string.secondarySplashUrl);
            if (resourcePath != null && !resourcePath.isEmpty()) {
                // Has a configured splash url
                Util.fetchSecondarySplashScreenFile(context,
                        resourcePath,
                        SybeMexConfig.SECONDARY_SPLASH_FILENAME + TEMPORARY_FILE_EXTENSION,
                        SybeMexConfig.SECONDARY_SPLASH_FILENAME + TEMPORARY_FILE_EXTENSION);

            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error downloading Splashscreens", e);
            if (secondarySplashDownloadAttempts < 3) {
                downloadSecondarySplashFiles(context);
            }
        }
    }
    /**
     * Downloads the ui.zip file from the remote server.
     * @param context Needed to access application resources and asset files.
     */
    private void downloadUIConfig(Context context) {
        try {
            uiDownloadAttempts++;
            final String uiUrl = context.getString(R.string.uiUpdateUrl);
            if (uiUrl != null && uiUrl.length() > 0) {
                // Has a configured ui url
                Util.fetchRemoteUIConfigFile(context,
                        uiUrl,
                        SybeMexConfig.UI_CONFIG_FILENAME + TEMPORARY_FILE_EXTENSION,
                        SybeMexConfig.UI_CONFIG_FILENAME + TEMPORARY_FILE_EXTENSION);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error downloading UI", e);
            if (uiDownloadAttempts < 3) {
                downloadUIConfig(context);
            }
        }
    }
    /**
     * Add a default set of pages to the configuration.
     * @param context The context of the application.
     */
    private void addDefaultPages(Context context) {
        List<BSAdInfo> ads = new ArrayList<>();
        if (!context.getResources().getBoolean(R.bool.tablet_mode)) {
            // Only add the default for a phone.
            pages.add(new PageModel(TabController.TabType.STD_FORECAST, "Forecast","Forecast", "drawer_forecast", ads));
            pages.add(new PageModel(TabController.TabType.STD_MAP, "Map","Map", "drawer_map", ads));
            pages.add(new PageModel(TabController.TabType.STD_ALERTS, "Alerts","Alerts", "drawer_alerts", ads));
        }
    }

    public static PageModel getPage(DialogFragment fragment) {
        return SybeMexApplication.getInstance().config.getPage(fragment.getArguments().getInt("page_id"));
    }

    public PageModel getPage(int page_id){
        Logger.iLog("LandingPage", "SybeMexConfig. Pages count = "+pages.size(), ApplicationContextManager.getInstance().getAppContext());
        if(page_id>=pages.size()){
            return null;
        }
        return pages.get(page_id);
    }
}
