/*
 * Static helpers for a weather app: they format dates, times, units and weather-report fields,
 * download remote config files with conditional HTTP requests, place ad fragments from the page
 * config, store Bundles in SharedPreferences, and resolve tile images named in JSON config. The
 * methods are mostly independent of one another. State that lasts between calls is held in a few
 * places: the per-thread calendar returned by getLocalCalendar, the static share text, and the
 * "settings" preferences, where fetchRemoteFile keeps ETag, Last-Modified and last-update values
 * for each base key. BundleSerializer and BundleDeserializer must agree on one key layout, and the
 * report wrappers format their values through a UnitsConversion. TaskGate limits how many queued
 * Runnables run at once on a shared thread pool.
 */
package com.bradanor.mobilemet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.Controllers.VersionManager;
import com.bradanor.mobilemet.fragments.AdViewFragment;
import com.bradanor.mobilemet.fragments.ForecastViewFragment;
import com.bradanor.mobilemet.models.MenuItemAction;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.pages.PageModel;
import com.bradanor.mobilemet.modules.config.models.tiles.AdTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.HomeTile;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.bradanor.mobilemet.utils.weather.WeatherImageLookupTable;
import com.bradanor.webapi.BaronTextProducts;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.utils.Logger;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapsInitializer;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Util {

	/**
	 * Shared stateless converters; either can be passed wherever a UnitsConversion is expected,
	 * for example to MetarWrapper, to choose imperial or metric output.
	 */
	public static final UnitsConversion ENGLISH_UNITS_CONVERSION = new EnglishUnitsConversion();
	public static final UnitsConversion METRIC_UNITS_CONVERSION = new MetricUnitsConversion();


	/**
	 * Converts only the exact unit strings "C" and "K"; any other unit is taken to be Fahrenheit
	 * already and returned unchanged. Example: 20 with "C" gives 20*9/5+32 = 68, and 300 with "K"
	 * gives 26.85*9/5+32 = 80.33.
	 */
	static float toFahrenheit(float temp, String unit) {
		if (unit.equals("C")) {
			return (temp * 9 / 5) + 32;
		} else if (unit.equals("K")) {
			return ((temp - 273.15f) * 9 / 5) + 32;
		} else {
			return temp;
		}
	}

	/**
	 * The span covers only the text just appended, from the builder's old length to its new end.
	 * SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from growing into the bold range.
	 */
	public static void appendBold(SpannableStringBuilder ssb, String str) {
		int begin = ssb.length();
		int len = str.length();
		ssb.append(str);
		ssb.setSpan(new StyleSpan(Typeface.BOLD), begin, begin + len, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Returns "" for null or empty input and upper-cases only the first character, so "abc x1"
	 * becomes "Abc x1". A string whose first character is already upper case comes back as the
	 * same instance.
	 */
	private static String capitalize(String mfr) {
		if (mfr == null || mfr.length() == 0) {
			return "";
		}
		char first = mfr.charAt(0);
		if (Character.isUpperCase(first)) {
			return mfr;
		} else {
			return Character.toUpperCase(first) + mfr.substring(1);
		}
	}

	/**
	 * Returns true only when Play services are available and the maps library initialises. In any
	 * other case it returns false, and an error dialog may already be on screen.
	 */
	public static boolean checkGoogleMaps(Activity activity, int requestCode, GooglePlayCheckListener listener) {
		GooglePlayChecker helper = new GooglePlayChecker(activity, requestCode, listener);
		return helper.checkAvailability();
	}

	/**
	 * Passing a zero-length array lets toArray allocate an array of exactly the set's size.
	 */
	public static String[] convertSetToStringArray(Set<String> set){
        String[] stringArray = set.toArray(new String[0]);
        return stringArray;
	}

	/**
	 * The caller must call show(); the OK button only dismisses the dialog. GooglePlayChecker
	 * reuses this dialog and replaces that button's text and click handler.
	 */
	public static Dialog createMessageDialog(Context context, int titleId, int messageId) {
		final Dialog dialog = new Dialog(context, R.style.BaronWxDialogTheme);
		dialog.setContentView(R.layout.message_box);
		dialog.setTitle(titleId);
		TextView message = (TextView) dialog.findViewById(R.id.message);
		message.setText(messageId);
		Button okButton = (Button) dialog.findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

    /**
     * Calendar.MONTH is zero-based, hence the +1. No zero padding is added, so the third of
     * February in year Y prints as "2/3/Y".
     */
    public static String dateStr(Calendar date) {
        return String.format("%1$d/%2$d/%3$d", date.get(Calendar.MONTH) + 1, date.get(Calendar.DATE), date.get(Calendar.YEAR));
    }


	/**
	 * The formats come from the device's date and time settings, read through the application
	 * context, so the app instance must already exist.
	 */
	public static String dateTimeStr(Calendar date) {
		Context ctx = SybeMexApplication.getInstance().getApplicationContext();
		java.text.DateFormat dateFormat = DateFormat.getMediumDateFormat(ctx);
		java.text.DateFormat timeFormat = DateFormat.getTimeFormat(ctx);
		// The formatters default to the device time zone; setting the calendar's own zone shows
		// the time as it reads in that calendar's place.
		dateFormat.setTimeZone(date.getTimeZone());
		timeFormat.setTimeZone(date.getTimeZone());
		return dateFormat.format(date.getTime()) +
			" " + timeFormat.format(date.getTime());
	}

	/**
	 * Produces a readable form of a packed MeasureSpec, for example "at most 480" or "exactly
	 * 320". A mode not matched by any case leaves an empty label before the size.
	 */
	public static String describeSpec(int measureSpec) {
		String sizeStr;
		switch (View.MeasureSpec.getMode(measureSpec)) {
			case View.MeasureSpec.EXACTLY:
				sizeStr = "exactly";
				break;
			case View.MeasureSpec.AT_MOST:
				sizeStr = "at most";
				break;
			case View.MeasureSpec.UNSPECIFIED:
				sizeStr = "unspecified";
				break;
			default:
				sizeStr = "";
				break;
		}
		return String.format( "%1$s %2$d", sizeStr, View.MeasureSpec.getSize(measureSpec));
	}

    /**
     * Opens a mail chooser addressed to the support address. The body is the caller's text
     * followed by SDK level, app version, user id, SAF-T-Net id, device name and device token, and
     * optionally the app's log file.
     */
    public static void emailSupport(Activity activity, boolean include_log, String body) {
        String appVersion;

        // When the package lookup fails, only the VersionManager version in parentheses is
        // reported.
        try {
            appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName +
                    " (" + VersionManager.version.toString() + ")";
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "(" + VersionManager.version.toString() + ")";
        }

        int os_version_number = Build.VERSION.SDK_INT;

        SybeMexApplication application = SybeMexApplication.getInstance();
        application.getPrefsDatabase().getAlertCredentials(activity.getString(R.string.hostName), activity.getString(R.string.baronKeystoreKey));


        // A missing device token is reported as "undefined", and a missing subscription id as an
        // empty string, so the format call never prints "null" for them.
        String apns_id = BaronForecast.getInstance().getDeviceToken();
        if(apns_id == null) {
            apns_id = "undefined";
        }

        String saft_id = BaronForecast.getInstance().getSubscriptionID();
        if(saft_id == null) {
            saft_id = "";
        }

        // The user id is the first element of the stored auth pair. It stays "Unknown" when there
        // is no pair or its first element is null.
        Pair userPassInfo = application.getPrefsDatabase().getAuth(activity.getString(R.string.hostName), activity.getString(R.string.baronKeystoreKey));
        String userId = "Unknown";
        if(userPassInfo != null) {
            if (userPassInfo.first != null) {
                userId = (String) userPassInfo.first;
            }
        }

        String device_name = Util.getDeviceName();

        // Locale.US keeps the SDK level's digits in ASCII whatever the device locale is.
        String formatted_body = String.format(Locale.US,
                "\n\n---\nSDK version: %1$d\n\nApp version: %2$s\n\nUser ID: %3$s\n\nSAF-T-Net ID: %4$s\n\nDevice Type: %5$s\n\nAPID: %6$s\n",
                os_version_number, appVersion, userId, saft_id, device_name, apns_id);


        Intent intent = new Intent(Intent.ACTION_SENDTO);
        String str = "";
        // The log is read line by line and each line is re-joined with '\n'. If the file is
        // missing or unreadable, or opening it fails, str stays empty and the email goes out
        // without a log.
        if (include_log) {
            File path = activity.getFilesDir();
            File file = new File(path, "BaronForecastLog.txt");
            if(file.exists()) {
                if(file.canRead()) {
                    try {
                        InputStream inputStream = activity.openFileInput("BaronForecastLog.txt");
                        if ( inputStream != null ) {
                            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                            String receiveString = "";
                            StringBuilder stringBuilder = new StringBuilder();
                            try {
                                while ( (receiveString = bufferedReader.readLine()) != null ) {
                                    stringBuilder.append(receiveString).append('\n');
                                }

                                inputStream.close();
                                str = stringBuilder.toString();
                            }
                            catch (IOException e) {
                                // on a read error only the last line read goes out
                                str = receiveString;
                                safeClose(inputStream);
                            }
                        }
                    }
                    catch (IOException e) {

                    }
                }
            }
        }

        formatted_body += "\n\n\n" + str;


        // Every part is URI-encoded, so newlines and '&' in the body cannot break the mailto
        // query.
        String mailto = "mailto:" + Uri.encode(activity.getString(R.string.supportAddress))
                + "?subject=" + Uri.encode("Weather App Service Request for Android")
                + "&body=" + Uri.encode(formatted_body);

        intent.setData(Uri.parse(mailto));
        // The chooser title ends in " - log attached" whenever include_log is true, even if no log
        // could be read.
        activity.startActivity(Intent.createChooser(intent, "Email Support" + (include_log ? " - log attached" : "")));
    }

	/**
	 * From Honeycomb on, the task runs on the given executor, for example a TaskGate. Older
	 * releases ignore the executor and use AsyncTask's default execute.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <U> void executeTask(Executor executor, AsyncTask<U,?,?> task, U... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(executor, params);
		} else {
			task.execute(params);
		}
	}

	/**
	 * Downloads remote into the app file named local by a conditional GET. On success the file is
	 * replaced atomically through a ".tmp" sibling. IOExceptions from opening or connecting
	 * propagate to the caller, and in that case nothing is committed to the preferences.
	 */
	public static void fetchRemoteFile(Context context, String remote, String local, String base, String fileType,
	                                   boolean force_download) throws IOException {

		// The validators are stored in the "settings" preferences under base+".etag" and
		// base+".modified". Each base therefore needs its own name, or two downloads would
		// overwrite each other's validators.
		String etagKey = base + ".etag";
		String lastModifiedKey = base + ".modified";

		URL url = new URL(remote);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");

		SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		String etag = prefs.getString(etagKey, "");
		String lastModified = prefs.getString(lastModifiedKey, "");
		SharedPreferences.Editor editor = prefs.edit();

		// Existence is checked for the file named fileType, not for local. When it is absent, no
		// validators are sent and any response is written.
		boolean has_ui_zipfile_been_downloaded_to_disk = context.getFileStreamPath(fileType).exists();
		Logger.dLog("BaronWx:Util", "SybeMexConfig! Checking updates for " + fileType + " " + url.toString(), context);

		// The If-None-Match and If-Modified-Since headers are sent only when a stored value exists
		// and the file is on disk, so a first download always asks for the full body.
		if (!etag.isEmpty() && has_ui_zipfile_been_downloaded_to_disk) {
			Logger.dLog("BaronWx:Util", String.format("SybeMexConfig! ETag was set, adding to header %s", etag), context);
			conn.setRequestProperty("If-None-Match", etag);
		}

		if (!lastModified.isEmpty() && has_ui_zipfile_been_downloaded_to_disk) {
			Logger.dLog("BaronWx:Util", String.format("SybeMexConfig! Last-Modified was set, adding to header %s", lastModified), context);
			conn.setRequestProperty("If-Modified-Since", lastModified);
		}

		// Connecting and reading each time out after 20 seconds.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		conn.connect();

		Logger.dLog("BaronWx:Util", "SybeMexConfig! Response is " + conn.getResponseCode(), context);

		// A 304 with the file present writes nothing, but still records LastUpdate below.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED && has_ui_zipfile_been_downloaded_to_disk) {
			Logger.dLog("BaronWx:Util", "SybeMexConfig! Content wasn't changed", context);

		} else if (conn.getResponseCode() == HttpURLConnection.HTTP_OK || !has_ui_zipfile_been_downloaded_to_disk || force_download) {
			Logger.dLog("BaronWx:Util", "SybeMexConfig! Found Update", context);
			// Writing to a temporary file first means an interrupted download never leaves a
			// half-written local file.
			String tempName = local + ".tmp";
			FileOutputStream out = context.openFileOutput(tempName, Context.MODE_PRIVATE);
			boolean complete = false;

			try {
				InputStream in = new BufferedInputStream(conn.getInputStream());
				// The copy buffer is as large as one filesystem block of the files directory. The
				// cast is capped at Integer.MAX_VALUE because the block size is a long.
				int size = (int) Math.min(
						new StatFs(context.getFilesDir().getPath()).getBlockSizeLong(),
						Integer.MAX_VALUE);
				byte[] buffer = new byte[size];
				int read;
				while ((read = in.read(buffer)) > 0) {
					Logger.dLog("BaronWx:Util", "*" + read, context);
					out.write(buffer, 0, read);
				}
				// Set only after the stream reaches its end. An IOException while reading skips
				// it, and the finally block still disconnects.
				complete = true;

			} catch (IOException e) {
				Logger.wLog("BaronWx:Util", "SybeMexConfig! Update download error", context);

			} finally {
				conn.disconnect();
			}

			// The output stream is closed before the rename so the whole file is flushed to disk.
			out.close();

			File temp = context.getFileStreamPath(tempName);
			File dest = context.getFileStreamPath(local);

			// On failure only the temp file is removed; the old local file and its validators stay
			// untouched.
			if (!complete) {
				temp.delete();
			} else {
				// The old file is deleted first so the temp file can take its name.
				dest.delete();
				temp.renameTo(dest);

				// New validators replace the stored ones. A header the server no longer sends is
				// removed, so a stale ETag is not sent next time.
				String newModified = conn.getHeaderField("Last-Modified");
				String newETag = conn.getHeaderField("Etag");
				if (newETag != null) {
					editor.putString(etagKey, newETag);
				} else {
					editor.remove(etagKey);
				}
				if (newModified != null) {
					editor.putString(lastModifiedKey, newModified);
				} else {
					editor.remove(lastModifiedKey);
				}
			}
		}

		conn.disconnect();
		// Written on every path that reaches this point, even when nothing was downloaded.
		// commit() writes synchronously, so callers can read the value right away.
		editor.putLong(base + ".LastUpdate", System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * force_download is true here, so any response code other than 304 with the file present is
	 * written to disk.
	 */
	public static void fetchRemoteProductConfigFile(Context context, String downloadPath, String archiveName, String base)
			throws IOException {

        fetchRemoteFile(context, downloadPath, archiveName, base, "productConfig.json", true);
	}

	/**
	 * Not forced: a response other than 200 is written only if "ui.zip" is not yet on disk.
	 */
	public static void fetchRemoteUIConfigFile(Context context, String downloadPath, String archiveName, String base)
			throws IOException {

		fetchRemoteFile(context, downloadPath, archiveName, base, "ui.zip", false);
	}

	/**
	 * Same rules as the UI archive, checked against "node_assets.zip".
	 */
	public static void fetchSecondarySplashScreenFile(Context context, String downloadPath, String archiveName, String base)
			throws IOException {

		fetchRemoteFile(context, downloadPath, archiveName, base, "node_assets.zip", false);
	}

	/**
	 * Builds an HTML fragment: an h2 title, an optional byline list when pubDate is non-null, then
	 * the content. All three strings are inserted as they are, without escaping.
	 */
	public static String formatArticle(String title, String pubDate, String content) {

		StringBuilder b = new StringBuilder();
		b.append("<h2>");
		b.append(title);
		b.append("</h2>");
		if (pubDate != null) {
			b.append("<ul class=\"byline\"><li>");
			b.append(pubDate);
			b.append("</li></ul>");
		}
		b.append(content);

		return b.toString();
	}

	/**
	 * Puts a space before every character that lower-casing changes. For example, "windSpeedMax"
	 * becomes "wind Speed Max". A leading capital also gets a space in front ("Max" becomes "
	 * Max"), and digits never do.
	 */
	public static String fromCamelCaseToHumanReadable(String src) {
		String result = src;

		for (int i = 0; i < result.length(); i++) {
			// Lower-casing is recomputed on the growing string so the indices stay aligned after
			// each insertion.
			if (result.charAt(i) != result.toLowerCase().charAt(i)) {
				result = result.substring(0, i) + " " + result.substring(i);
				// Skips over the inserted space; together with the loop's own increment, the scan
				// resumes after the capital.
				i++;
			}
		}

		return result;
	}

	/**
	 * Returns defaultValue both when there is no Bundle and when the key is absent or holds a null
	 * String.
	 */
	public static String getArgumentString(Bundle args, String name, String defaultValue) {
		if (args == null) {
			return defaultValue;
		} else {
			String value = args.getString(name);
			return (value == null) ? defaultValue : value;
		}
	}

	/**
	 * Returns the first, preferred locale of the current configuration's locale list.
	 */
	public static Locale getCurrentLocale(Context context) {
		return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
	}

    /**
     * Counts whole days since the epoch in UTC by integer division by 86,400,000 ms. For example,
     * 129,600,000 ms (1.5 days) gives code 1.
     */
    public static int getDateCode(Date date) {
        long timestamp = date.getTime();
        return (int)(timestamp / (24 * 60 * 60 * 1000));
    }

    /**
     * Returns noon UTC of the coded day, so the result falls mid-day and getDateCode maps it back
     * to the same code. For example, code 1 gives (12+24) hours = 129,600,000 ms.
     */
    public static Date getDateFromCode(int code) {
        long timestamp = (12 + ((long)code * 24)) * 60 * 60 * 1000;
        return new Date(timestamp);
    }

	/**
	 * Avoids repeating the maker's name. With manufacturer "abc", the model "ABC X1" gives "ABC
	 * X1" and the model "Z9" gives "Abc Z9". The prefix test ignores case.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

    /**
     * The finally block closes the raw resource stream even if decoding throws. Returns null when
     * the data cannot be decoded.
     */
    public static Bitmap getImage(Context ctx, int res_id) {
        Resources res = ctx.getResources();
        InputStream is = res.openRawResource(res_id);
        try {
            Bitmap b = BitmapFactory.decodeStream(is);
            return b;
        } finally {
            safeClose(is);
        }
    }

	/**
	 * Returns the same calendar object on every call from a given thread, re-zoned each time. A
	 * caller must not keep it across another getLocalCalendar call on that thread. A null timezone
	 * resets it to the device default.
	 */
	public static Calendar getLocalCalendar(String timezone) {
		LocalCalendar cal = calendarHolder.get();
		cal.setZone(timezone);
		return cal;
	}

	/**
	 * Calls toString on each element, so the array must not contain nulls.
	 */
	public static String[] getNames(Object[] obs) {
		String[] res = new String[obs.length];
		for (int i = 0; i < obs.length; i++) {
			res[i] = obs[i].toString();
		}
		return res;
	}

	/**
	 * Clears only the DISPLAY_SHOW_CUSTOM bit through the mask argument; the other action bar
	 * display options stay as they were.
	 */
	public static void hidePlacesButton(AppCompatActivity activity) {
        ActionBar ab = activity.getSupportActionBar();
		ab.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
	}

    /**
     * Returns null when no archived splash image is available. Otherwise it decodes the image with
     * default options and closes the stream.
     */
    public static Bitmap load_random_splash_screen() {
        final InputStream splashStream = SybeMexConfig.inputStreamForArchivedSplashFile();
        if(splashStream != null) {
            Bitmap bitmap_loaded_from_file = BitmapFactory.decodeStream(splashStream, null, new BitmapFactory.Options());
            safeClose(splashStream);
            return bitmap_loaded_from_file;
        } else {
            return null;
        }
    }

    /**
     * The analytics helpers all forward to the AnalyticsManager singleton; the Context argument is
     * not passed on.
     */
    public static void logEvent(Context context, String eventId) {
		AnalyticsManager.getInstance().logEvent(eventId);
	}

	public static void logEvent(Context context, String eventId, Map<String,String> params) {
		AnalyticsManager.getInstance().logEvent(eventId, params);
	}

	public static void logPageView(Context context, Object obj) {
		AnalyticsManager.getInstance().logPageView(obj);
	}

	public static void logPageView(Context context, Object obj, Map<String,String> params) {
		AnalyticsManager.getInstance().logPageView(obj, params);
	}

	public static void logPageView(Context context, Object obj, String idSuffix) {
		AnalyticsManager.getInstance().logPageView(obj, idSuffix);
	}

	/**
	 * R.array.aboutSubmenuItems lists resource ids, each of a string array that becomes one
	 * MenuItemAction, kept in array order. A missing top-level array gives an empty, immutable
	 * list.
	 */
	public static List<MenuItemAction> parseAboutMenuItems(Resources res) {
		TypedArray menuItemIDs;
		try {
			menuItemIDs = res.obtainTypedArray(R.array.aboutSubmenuItems);
		} catch (Resources.NotFoundException err) {
			return Collections.emptyList();
		}
		List<MenuItemAction> actions = new ArrayList<MenuItemAction>(menuItemIDs.length());
		for (int cnt = 0; cnt < menuItemIDs.length(); cnt++) {
			MenuItemAction action;
			// An entry that is not a resource reference returns -1 and aborts the whole parse with
			// IllegalStateException.
			int itemID = menuItemIDs.getResourceId(cnt, -1);
			if (itemID == -1) {
				throw new IllegalStateException("R.array.aboutSubmenuItems is not valid");
			}
			String itemVals[] = res.getStringArray(itemID);
			action = new MenuItemAction(itemVals);
			actions.add(action);
		}
		// A TypedArray must be recycled once read so its backing storage can be reused.
		menuItemIDs.recycle();
		return actions;
	}

	/**
	 * Math.round rounds halves up, so 44 gives 40, 45 gives 50, and -45 gives -40.
	 */
	public static float roundToTen(float num) {
		float val = Math.round(num / 10) * 10.0f;
		return val;
	}

	/**
	 * Swallows IOException from close, but the argument must not be null.
	 */
	public static void safeClose(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// ignored
		}
	}

	/**
	 * Both 0 and -1 mean "no icon". INVISIBLE, rather than GONE, keeps the image's space in the
	 * layout.
	 */
	public static void setIconImage(ImageView img, int resourceId) {
		if(resourceId != 0 && resourceId != -1) {
			img.setVisibility(View.VISIBLE);
			img.setImageResource(resourceId);
		} else {
			img.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reads "page_id" from the fragment's arguments, which must be set. The ad is placed through
	 * the child fragment manager, so its container must be in the fragment's own view.
	 */
	public static void setupAd(Fragment fragment, View expected, int ad_num, boolean show_banner) {
		FragmentManager fm = fragment.getChildFragmentManager();
		int page_id = fragment.getArguments().getInt("page_id");
		showAdForPage(fm, page_id, ad_num, show_banner);
	}

	/**
	 * Uses an explicit ad unit instead of looking one up from the page config.
	 */
	public static void setupAd(Fragment fragment, String adUnit, boolean show_banner) {
		showAd(fragment.getChildFragmentManager(), adUnit, show_banner);
	}

	public static void setupAd(Fragment fragment, View expected, int ad_num) {
		setupAd(fragment, expected, ad_num, false);
	}

	public static void setupAd(Fragment fragment, View expected) {
		setupAd(fragment, expected, 0, false);
	}

	/**
	 * Activity version; the ad goes into the activity's own adContainer.
	 */
	public static void setupAd(AppCompatActivity activity, int page_id, int ad_num, boolean show_banner) {
		showAdForPage(activity.getSupportFragmentManager(), page_id, ad_num, show_banner);
	}

	// An out-of-range ad index falls back to the page's last ad.
	private static void showAdForPage(FragmentManager fm, int page_id, int ad_num, boolean show_banner) {
		String adUnit = null;
		// A page id outside the configured pages, or a page without ads, leaves adUnit null, and
		// showAd then does nothing.
		if (page_id >= 0 && SybeMexApplication.getInstance().config.pages.size() > page_id) {
			PageModel page = SybeMexApplication.getInstance().config.pages.get(page_id);
			if (page != null && page.ad_list.size() > 0) {
				List<BSAdInfo> ad_list = page.ad_list;
				// With three ads, ad_num 1 picks index 1, while ad_num -1 or 3 picks index 2.
				adUnit = ad_list.get(ad_num < 0 || ad_num >= ad_list.size() ? page.ad_list.size() - 1 : ad_num).getAdNetworkKey();
			}
		}
		showAd(fm, adUnit, show_banner);
	}

	/**
	 * Adds an AdViewFragment with the "unit" and "forceBannerSize" arguments. It does so only if
	 * adContainer holds no fragment yet, so repeated calls keep the first ad instead of replacing
	 * it.
	 */
	private static void showAd(FragmentManager fm, String adUnit, boolean show_banner) {
		if (adUnit == null) {
			return;
		}
		if (fm.findFragmentById(R.id.adContainer) == null) {
			Bundle args = new Bundle();
			args.putString("unit", adUnit);
			args.putBoolean("forceBannerSize", show_banner);
			Fragment adFragment = new AdViewFragment();
			adFragment.setArguments(args);
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.adContainer, adFragment);
			ft.commit();
		}
	}

	/**
	 * Returns null when the page id is out of range or the page has no ads. A page whose ads are
	 * all null entries gives an empty list instead.
	 */
	public static ArrayList<BSAdInfo> setupAdsForForecast(ForecastViewFragment fragment) {
		int page_id = fragment.getArguments().getInt("page_id");

		if(page_id >= 0 && SybeMexApplication.getInstance().config.pages.size() > page_id) {
			PageModel page = SybeMexApplication.getInstance().config.pages.get(page_id);

			if (page != null && page.ad_list.size() > 0) {
				List<BSAdInfo> ad_list = page.ad_list;
				ArrayList<BSAdInfo> bsad_list = new ArrayList<BSAdInfo>();

				// Null entries in the page's ad list are dropped from the copy.
				for(int adCount = 0; adCount < ad_list.size(); adCount++) {
                    if(ad_list.get(adCount) != null) {
                        bsad_list.add(ad_list.get(adCount));
                    }
				}
				return bsad_list;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Holds the text built by the most recent shareApp call.
	 */
	static private String shareText;

	public static void shareApp(Activity activity) {
		String mailto;

		// An empty shareAppText resource falls back to the built-in English message. Both forms
		// end with the store URL.
		if(!activity.getString(R.string.shareAppText).isEmpty()) {
			shareText = activity.getString(R.string.shareAppText) + " " + activity.getString(R.string.playStoreURL);
		} else {
			shareText = String.format(Locale.US,
					"I just downloaded a new weather app from %1$s and it's really slick! I thought you might like to try it out too. You can download it from the Google Play store here %2$s",
					activity.getString(R.string.app_name), activity.getString(R.string.playStoreURL));
		}

		// The mailto URI has no recipient, so only mail apps are offered and the user fills in the
		// address; the subject and text go in as extras.
		mailto = String.format(Locale.US, "mailto:");

		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse(mailto));
        String easy_subject_string = String.format(Locale.US,
                "Have you seen %1$s?", activity.getString(R.string.app_name));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, easy_subject_string);
		emailIntent.putExtra(Intent.EXTRA_TEXT   , shareText);

		activity.startActivity(Intent.createChooser(emailIntent, "Share App"));
	}


	/**
	 * Inflates ab_location_button as the action bar's custom view, turns on its display bit, and
	 * returns the view so the caller can attach a click handler.
	 */
	public static View showPlacesButton(AppCompatActivity activity) {
        ActionBar ab = activity.getSupportActionBar();
		ab.setCustomView(R.layout.ab_location_button);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		return ab.getCustomView();
	}


    /**
     * Formats the hour, and optionally the minutes, AM/PM and short zone name, following the
     * device's 12/24-hour setting.
     */
    public static String timeStr(Calendar date, boolean showMinutes, boolean showZone) {
        Context ctx = SybeMexApplication.getInstance().getApplicationContext();

        StringBuilder res = new StringBuilder();
        // In 24-hour mode minutes are forced on, so "13" never appears alone: 13:05 prints as
        // "13:05".
        if (DateFormat.is24HourFormat(ctx)) {
            showMinutes = true;
            res.append(date.get(Calendar.HOUR_OF_DAY));
        } else {
            int hour = date.get(Calendar.HOUR);
            // In 12-hour mode Calendar.HOUR gives 0 for midnight and noon, which is shown as 12.
            // At 13:05 the result is "1PM" without minutes and "1:05 PM" with them.
            res.append(hour == 0 ? 12 : hour);
        }
        if (showMinutes) {
            res.append(String.format(":%02d", date.get(Calendar.MINUTE)));
        }
        if (!DateFormat.is24HourFormat(ctx)) {
            if (showMinutes) {
                res.append(' ');
            }
            res.append(String.format("%s", date.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM"));
        }
        if (showZone) {
            TimeZone timezone = date.getTimeZone();
            res.append(' ');
            // The short name follows daylight time at the calendar's instant, so the same zone can
            // print as "EST" or "EDT".
            res.append(timezone.getDisplayName(timezone.inDaylightTime(date.getTime()), TimeZone.SHORT));
        }
        return res.toString();
    }

	/**
	 * Removes the view from its ViewGroup parent so it can be added elsewhere. A null view, or a
	 * parent that is not a ViewGroup, is left alone.
	 */
	public static void yankFromParent(View view) {
		if (view == null) return;
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			group.removeView(view);
		}
	}


    private static final String TAG = "BaronWx:Util";

    /**
     * Only the exception's toString is logged, not its stack trace.
     */
    static void logError(Exception err, Context ctx) {
        Logger.eLog(TAG, err.toString(), ctx);
    }

    /**
     * Rebuilds a Bundle from preferences written by BundleSerializer under the same prefix. Only
     * keys that have a valid ".vt" type entry are restored.
     */
    public static class BundleDeserializer {
		private final String keyPrefix;
		private final SharedPreferences preferences;

		public BundleDeserializer(String keyPrefix, SharedPreferences preferences) {
			// The "." is added here, so callers pass the bare prefix. Nested bundles pass the full
			// key of their value, for example "p.inner", giving "p.inner." as their prefix.
			this.keyPrefix = keyPrefix + ".";
			this.preferences = preferences;
		}

		/**
		 * Missing preference values come back as false, 0 or "" rather than being left out of the
		 * Bundle.
		 */
		private void readValue(Bundle bundle, String prefsKey, String bundleKey, ValueType vt) {
			switch (vt) {
				case BOOLEAN:
					bundle.putBoolean(bundleKey, preferences.getBoolean(prefsKey, false));
					break;
				case INT:
					bundle.putInt(bundleKey, preferences.getInt(prefsKey, 0));
					break;
				case LONG:
					bundle.putLong(bundleKey, preferences.getLong(prefsKey, 0));
					break;
				case FLOAT:
					bundle.putFloat(bundleKey, preferences.getFloat(prefsKey, 0));
					break;
				case STRING:
					bundle.putString(bundleKey, preferences.getString(prefsKey, ""));
					break;
				// Recurses with the value's own key as the prefix, which matches how writeBundle
				// stored it.
				case BUNDLE:
					BundleDeserializer der = new BundleDeserializer(prefsKey, preferences);
					bundle.putBundle(bundleKey, der.read());
					break;
			}
		}

        /**
         * The key list lives at prefix+"__allkeys__"; each key k has its value at prefix+k and its
         * type ordinal at prefix+k+".vt".
         */
        @SuppressLint("NewApi")
        public Bundle read() {
			Bundle res = new Bundle();
			ValueType[] valueTypes = ValueType.values();
			String allKeysKey = keyPrefix + "__allkeys__";
			Set<String> allKeys = null;
			// BundleSerializer writes an empty String here for a null Bundle. getStringSet then
			// throws ClassCastException, which is caught, so a null Bundle reads back as an empty
			// Bundle.
			try {
                allKeys = preferences.getStringSet(allKeysKey, null);
            } catch (ClassCastException ignore) {}
			if (allKeys == null) return res;
			for (String key : allKeys) {
				String prefsKey = keyPrefix + key;
				// Skips keys whose full preference name ends in ".vt".
				if (prefsKey.endsWith(".vt")) {
					continue;
				}

				String vtKey = prefsKey + ".vt";
				int valueTypeOrdinal = preferences.getInt(vtKey, -1);
				// Keys whose value type was never written (type -1), such as arrays, and ordinals
				// outside ValueType are skipped rather than failing the read.
				if (valueTypeOrdinal >= 0 && valueTypeOrdinal < valueTypes.length) {
					ValueType vt = valueTypes[valueTypeOrdinal];
					readValue(res, prefsKey, key, vt);
				}
			}
			return res;
		}

	}

	/**
	 * Writes a Bundle into a preferences Editor as flat prefixed keys. Only boolean, int, long,
	 * float, String and nested Bundle values are stored, each with a ".vt" type entry; the caller
	 * must apply or commit the editor.
	 */
	public static class BundleSerializer {

		private SharedPreferences.Editor editor;
		private final String keyPrefix;

		public BundleSerializer(String keyPrefix, SharedPreferences.Editor editor) {
			this.keyPrefix = keyPrefix + ".";
			this.editor = editor;
		}

		/**
		 * Stores the enum ordinal, so the order of ValueType constants is part of the stored
		 * format.
		 */
		private void writeType(String key, ValueType vt) {
			String vtKey = key + ".vt";
			editor.putInt(vtKey, vt.ordinal());
		}

		/**
		 * The key list records every key in the Bundle, including those of unsupported types;
		 * BundleDeserializer skips them because they have no type entry.
		 */
		@SuppressLint("NewApi")
        public void write(Bundle bundle) {
			String allKeysKey = keyPrefix + "__allkeys__";
			// A null Bundle is marked by an empty String in place of the key set.
			if (bundle == null) {
				editor.putString(allKeysKey, "");
                return;
			}
			Set<String> allKeys = bundle.keySet();
			for (String key : allKeys) {
				Object value = bundle.get(key);
				String prefsKey = keyPrefix + key;
				if (value instanceof Boolean) {
					editor.putBoolean(prefsKey, (Boolean) value);
					writeType(prefsKey, ValueType.BOOLEAN);
				} else if (value instanceof Integer) {
					editor.putInt(prefsKey, (Integer) value);
					writeType(prefsKey, ValueType.INT);
				} else if (value instanceof Long) {
					editor.putLong(prefsKey, (Long) value);
					writeType(prefsKey, ValueType.LONG);
				} else if (value instanceof Float) {
					editor.putFloat(prefsKey, (Float) value);
					writeType(prefsKey, ValueType.FLOAT);
				} else if (value instanceof String) {
					editor.putString(prefsKey, (String) value);
					writeType(prefsKey, ValueType.STRING);
				} else if (value instanceof Bundle) {
					// A nested Bundle has no value of its own; its keys are written under
					// prefix+key+".", followed by a BUNDLE type marker.
					writeBundle(prefsKey, (Bundle) value);
				}
			}
			// Written after the loop, so the list matches the keys just processed.
			editor.putStringSet(allKeysKey, allKeys);
		}

		/**
		 * The nested serializer shares this editor, so one commit saves both levels.
		 */
		private void writeBundle(String prefsKey, Bundle bundle) {
			BundleSerializer ser = new BundleSerializer(prefsKey, editor);
			ser.write(bundle);
			writeType(prefsKey, ValueType.BUNDLE);
		}

	}

	/**
	 * Runs submitted Runnables on the shared pool with at most maxConcurrent at a time. Extra
	 * tasks wait in a FIFO queue, and running workers drain it instead of new ones being started.
	 */
	public static class TaskGate implements Executor {

        private final ScheduledThreadPoolExecutor executor;
        private final int maxConcurrent;
		private final LinkedList<Runnable> taskQueue = new LinkedList<Runnable>();
		/**
		 * The number of TaskRunner workers started and not yet finished. It is changed only inside
		 * synchronized methods.
		 */
		private int runningCount = 0;

        public TaskGate(ScheduledThreadPoolExecutor executor, int threadsInPool) {
			this.executor = executor;
			this.maxConcurrent = threadsInPool;
		}

        /**
         * For example, with a limit of 2, three quick calls start two runners; the third task only
         * waits in the queue until one of them finishes its task and picks it up.
         */
        public synchronized void execute(final Runnable task) {
			taskQueue.add(task);
			if (runningCount < maxConcurrent) {
				executor.execute(new TaskRunner());
				runningCount++;
			}
		}

        /**
         * After the delay the task goes through execute, so delayed tasks also count against the
         * limit.
         */
        public void schedule(final Runnable task, int delay, TimeUnit units) {
			executor.schedule(new Runnable() {
				@Override
				public void run() {
					execute(task);
				}
			}, delay, units);
		}

		/**
		 * The empty check and the decrement happen under the same lock as execute. A task added at
		 * that moment is either seen here or makes execute start a new runner, so it is never left
		 * unrun.
		 */
		private synchronized Runnable nextTask() {
			if (taskQueue.isEmpty()) {
				runningCount--;
				return null;
			}
			return taskQueue.pop();
		}

		/**
		 * Each worker loops until the queue is empty, then exits.
		 */
		private class TaskRunner implements Runnable {
			@Override
			public void run() {
				Runnable task;
				while ((task = nextTask()) != null) {
					// A task's exception is logged and the worker goes on to the next task; Errors
					// are not caught.
					try {
						task.run();
					} catch (Exception e) {
                        Logger.eLog(TAG, "Background task failed", e, ApplicationContextManager.getInstance().getAppContext());
                    }
				}
			}
		}

	}

    /**
     * Formats fields of an NDFD hourly report, returning "--" when a value is missing.
     */
    public static class NDFDHourlyWrapper {

        private BaronTextProducts.NDFDHourly.Report report;
        private UnitsConversion units;

        /**
         * Rounds to a whole number and appends the report's unit: 54.6 with "%" gives "55%".
         */
        public String getRelativeHumidity() {
            try {
                BaronTextProducts.Val rh = report.relative_humidity;
                return String.format("%1$.0f%2$s", rh.value, rh.units);
            } catch (NullPointerException err) {
                return "--";
            }
        }

        public String getWind() {
            try {
                BaronTextProducts.WindVal wind = report.wind;
                // Maps degrees to one of 16 compass points of 22.5° each: 0 gives N, 22 gives
                // (88+45)/90 = 1 (NNE), and 350 gives 16, the trailing "N". Directions above 382°
                // overrun the table and give "--".
                int dirIdx = (wind.dir * 4 + 45) / 90;
                return String.format("%1$s at %2$s", dirNames[dirIdx], units.getSpeed(wind.speed, wind.speed_units));
            } catch (NullPointerException err) {
                return "--";
            } catch (IndexOutOfBoundsException err) {
                return "--";
            }
        }

    }

    /**
     * Formats a METAR observation through the given units. Each getter returns a placeholder
     * ("--", 0 or true) when part of the report is missing, and values below -1000 count as
     * missing.
     */
    public static class MetarWrapper {

        private final BaronTextProducts.Metar.Report report;
        private final UnitsConversion units;
        private final Calendar calendar;

        public MetarWrapper(BaronTextProducts.Metar.Report report, UnitsConversion units, Calendar calendar) {
            this.report = report;
            this.units = units;
            this.calendar = calendar;
        }

        /**
         * Missing report data counts as daylight.
         */
        public boolean getDaylight() {
            try {
                return report.daylight;
            } catch (NullPointerException err) {
                return true;
            }
        }

        /**
         * A dew point below -1000 marks a missing value.
         */
        public String getDewPoint() {
            try {
                BaronTextProducts.TemperatureVal temp = report.temperature;
                if (temp.dew_point < -1000) {
                    return "--";
                }
                return units.getTemperature(temp.dew_point, temp.units, true);
            } catch (NullPointerException err) {
                return "--";
            }
        }

        /**
         * Picks the heat index in warm weather, otherwise the wind chill, otherwise the plain
         * temperature.
         */
        public String getFeelsLike() {
            try {
                BaronTextProducts.TemperatureVal temp = report.temperature;
                float feels_like;
                // The 75°F threshold is checked after converting with toFahrenheit. For example,
                // 30 C is 86°F, so a valid heat index is shown; at 5 C (41°F) the wind chill is
                // used if it is valid.
                if (temp.heat_index > -1000 &&
                        Util.toFahrenheit(temp.value, temp.units) >= 75) {
                    feels_like = temp.heat_index;
                } else if (temp.wind_chill > -1000) {
                    feels_like = temp.wind_chill;
                } else if (temp.value > -1000) {
                    feels_like = temp.value;
                } else {
                    return "--";
                }
                return units.getTemperature(feels_like, temp.units, true);
            } catch (NullPointerException err) {
                return "--";
            }
        }

        public String getHumidity() {
            try {
                BaronTextProducts.Val rh = report.relative_humidity;
                return String.format("%1$.0f%2$s", rh.value, rh.units);
            } catch (NullPointerException err) {
                return "--";
            }
        }

        /**
         * Sets the wrapper's calendar to the issue time and formats it with minutes and zone, so
         * the text uses that calendar's time zone. The calendar object is changed by this call.
         */
        public String getIssueTime() {
            try {
                BaronTextProducts.XmlDate issuetime = report.issuetime;
                calendar.setTime(issuetime);
                return timeStr(calendar, true, true);
            } catch (NullPointerException err) {
                return "--";
            }
        }

        public String getPressure() {
            try {
                BaronTextProducts.Val pressure = report.pressure;
                return units.getPressure(pressure.value, pressure.units);
            } catch (NullPointerException e) {
                return "--";
            }
        }

        /**
         * Temperatures below -1000 mark a missing reading.
         */
        public String getTemperature() {
            try {
                BaronTextProducts.Val temp = report.temperature;
                if (temp.value < -1000) {
                    return "--";
                }
                return units.getTemperature(temp.value, temp.units, true);
            } catch (NullPointerException err) {
                return "--";
            }
        }

        public String getVisibility() {
            try {
                BaronTextProducts.Val vis = report.visibility;
                return units.getDistance(vis.value, vis.units);
            } catch (NullPointerException err) {
                return "--";
            }
        }

        public String getWeather() {
            try {
                return report.weather_code.text;
            } catch (NullPointerException err) {
                return "--";
            }
        }

        /**
         * Returns 0 when the code is missing. A code that is not a number is logged and also gives
         * 0.
         */
        public int getWeatherCode() {
            try {
                String weatherCode = report.weather_code.value;
                return Integer.parseInt(weatherCode);
            } catch (NullPointerException err) {
                return 0;
            } catch (NumberFormatException error) {
                Util.logError(error, ApplicationContextManager.getInstance().getAppContext());
                return 0;
            }
        }

        /**
         * Looks up the images for the parsed code, so a missing or invalid code uses entry 0.
         */
        public WeatherImageLookupTable.WeatherImageIds getWeatherImages() {
            return WeatherImageLookupTable.get(getWeatherCode());
        }

        /**
         * Speed 0 shows as "Calm" whatever the direction is.
         */
        public String getWind() {
            try {
                BaronTextProducts.WindVal wind = report.wind;
                if (wind.speed == 0) {
                    return "Calm";
                }
                // Same 16-point sector mapping as NDFDHourlyWrapper.getWind; here direction and
                // speed are joined by a space instead of "at".
                int dirIdx = (wind.dir * 4 + 45) / 90;
                return String.format("%1$s %2$s", dirNames[dirIdx], units.getSpeed(wind.speed, wind.speed_units));
            } catch (NullPointerException err) {
                return "--";
            } catch (IndexOutOfBoundsException err) {
                return "--";
            }
        }
    }

	/**
	 * Gives each thread its own LocalCalendar, so getLocalCalendar needs no locking.
	 */
	private static class CalendarHolder extends ThreadLocal<LocalCalendar> {
		@Override
		public LocalCalendar initialValue() {
			return new LocalCalendar();
		}
	}

	/**
	 * Remembers the last zone id so setZone can skip TimeZone lookups when the zone repeats.
	 */
	private static class LocalCalendar extends GregorianCalendar {
		private String zone = null;

		/**
		 * A null zone goes back to the device default, but only if a zone had been set before.
		 */
		public void setZone(String zone) {
			if (zone != null) {
				if (!zone.equals(this.zone)) {
					this.zone = zone;
					setTimeZone(TimeZone.getTimeZone(zone));
				}
			} else if (this.zone != null) {
				this.zone = null;
				setTimeZone(TimeZone.getDefault());
			}
		}
	}

	public static final String[] dayNames = {"Sunday", "Monday", "Tuesday", "Wednesday",
			"Thursday", "Friday", "Saturday"};

	/**
	 * 17 entries: "N" appears at both ends so that index 16, reached from bearings near 360°,
	 * wraps back to north.
	 */
	public static final String[] dirNames = {"N", "NNE", "NE", "ENE",
			"E", "ESE", "SE", "SSE",
			"S", "SSW", "SW", "WSW",
			"W", "WNW", "NW", "NNW", "N"};
	private static final CalendarHolder calendarHolder = new CalendarHolder();


	/**
	 * Each method takes a value with its source unit and returns formatted text in the target
	 * system. Units a method does not recognise are printed unchanged, with the number rounded.
	 */
	public static interface UnitsConversion {
		public String getTemperature(float temp, String unit, boolean showLabel);
		public String getPressure(float pressure, String unit);
		public String getSpeed(float speed, String unit);
		public String getDistance(float distance, String unit);
	}

	/**
	 * Converts to kilometres, hPa, m/s and °C. Output uses the default locale's number format.
	 */
	public static class MetricUnitsConversion implements UnitsConversion {

		@Override
		public String getDistance(float distance, String unit) {
			// Both miles and metres become whole kilometres: 10 mi gives "16 km" and 1609 m gives
			// "2 km".
			if (unit.equals("mi")) {
				distance *= 1.609344;
				unit = "km";
			} else if (unit.equals("m")) {
				distance *= 0.001;
				unit = "km";
			}
			return String.format("%1$.0f %2$s", distance, unit);
		}

		@Override
		public String getPressure(float pressure, String unit) {
			// Only "in" is converted: 30 in gives 1015.9, printed as "1016 hPa".
			if (unit.equals("in")) {
				pressure *= 33.8638866667;
				unit = "hPa";
			}
			return String.format("%1$.0f %2$s", pressure, unit);
		}

		@Override
		public String getSpeed(float speed, String unit) {
			// 10 mph gives 4.47, printed as "4 m/s". Units other than "mph" are printed as given.
			if (unit.equals("mph")) {
				speed *= 0.4470400004;
				unit = "m/s";
			}
			return String.format("%1$.0f %2$s", speed, unit);
		}

		@Override
		public String getTemperature(float temp, String unit, boolean showLabel) {
			// Only the last character of the unit is read, upper-cased, so "c", "C" and "degC" all
			// count as Celsius. An empty unit becomes '?' and keeps the value with an empty label.
			char u = unit.length() == 0 ? '?' : Character.toUpperCase(unit.charAt(unit.length() - 1));
			switch (u) {
				case 'C':
					unit = "\u00b0C";
					break;
				case 'F':
					unit = "\u00b0C";
					temp = (temp - 32) * 5 / 9;
					break;
				case 'K':
					unit = "\u00b0C";
					temp = temp - 273.15f;
			}
			// Without a label only the rounded number is returned. For example, 50 with "F" gives
			// "10°C" or "10".
			if (showLabel) {
				return String.format("%1$.0f%2$s", temp, unit);
			} else {
				return String.format("%1$.0f", temp);
			}
		}
	}


	/**
	 * Converts to miles, inches, mph and °F. Output uses the default locale's number format.
	 */
	public static class EnglishUnitsConversion implements UnitsConversion {

		@Override
		public String getDistance(float distance, String unit) {
			// Only metres are converted: 10000 m gives 6.21, printed as "6 mi".
			if (unit.equals("m")) {
				distance *= 0.000621371192;
				unit = "mi";
			}
			return String.format("%1$.0f %2$s", distance, unit);
		}

		@Override
		public String getPressure(float pressure, String unit) {
			// Pressure keeps two decimals: 1013.25 hPa gives "29.92 in".
			if (unit.equals("hPa")) {
				pressure *= 0.0295299830714;
				unit = "in";
			}
			return String.format("%1$.2f %2$s", pressure, unit);
		}

		@Override
		public String getSpeed(float speed, String unit) {
			// 5 m/s gives 11.18, printed as "11 mph".
			if (unit.equals("m/s")) {
				speed *= 2.23693629;
				unit = "mph";
			}
			return String.format("%1$.0f %2$s", speed, unit);
		}

		@Override
		public String getTemperature(float temp, String unit, boolean showLabel) {
			// Reads the unit by its last character, as the metric version does.
			char u = unit.length() == 0 ? '?' : Character.toUpperCase(unit.charAt(unit.length() - 1));
			switch (u) {
				case 'C':
					unit = "\u00b0F";
					temp = temp * 9 / 5 + 32;
					break;
				case 'F':
					unit = "\u00b0F";
					break;
				// Kelvin goes to Celsius first: 300 K gives 26.85 °C, then 80.33, printed as
				// "80°F".
				case 'K':
					unit = "\u00b0F";
					temp = temp - 273.15f;
					temp = temp * 9 / 5 + 32;
					break;
			}
			if (showLabel) {
				return String.format("%1$.0f%2$s", temp, unit);
			} else {
				return String.format("%1$.0f", temp);
			}
		}
	}


	/**
	 * A single release() callback for whoever holds a reservation.
	 */
	public static interface Reservation {
		public void release();
	}

	/**
	 * Lets a component ask its host to show or hide a progress indicator.
	 */
	public static interface ProgressIndicatorHost {
		public void showProgressIndicator(boolean show);
	}

	/**
	 * Each method receives header parameters and a content string for one kind of page.
	 */
	public static interface PageRequestHandler {
        public void showCategoriesPage(Bundle headerParams,String content);
        public void showTwitterPage(Bundle headerParams,String content);
        public void showArticlePage(Bundle headerParams, String content);
        public void showWebPage(Bundle headerParams,String content);
        public void showPDFPage(Bundle headerParams,String content);
	}

	/**
	 * Callback for back-button presses that returns a boolean to its caller.
	 */
	public static interface OnBackPressedListener {

		public boolean onBackPressed();

	}

	/**
	 * A single refresh() callback.
	 */
	public static interface PageRefresh {
		public void refresh();
	}

	/**
	 * Keeps each fragment's last requested indeterminate-progress state and applies only the
	 * current fragment's state to the activity. Switching fragments or replacing the activity then
	 * shows the right indicator.
	 */
	public static class ProgressBarManager {

		/**
		 * Holds strong references to every fragment that ever called setVisible.
		 */
		private final Map<Fragment, Boolean> visibilityMap = new HashMap<Fragment, Boolean>();
		private Fragment currentFragment = null;
		private AppCompatActivity activity;

		/**
		 * Restores the fragment's saved state if it has one. A fragment with no saved state leaves
		 * the indicator as it is.
		 */
		public void activate(Fragment fragment) {
			Boolean visible = visibilityMap.get(fragment);
			if (visible != null && activity != null) {
				activity.setProgressBarIndeterminateVisibility(visible);
			}
			currentFragment = fragment;
		}

		/**
		 * Hides the indicator only if this fragment is the current one, so a late call from a
		 * fragment that is no longer shown has no effect.
		 */
		public void deactivate(Fragment fragment) {
			if (currentFragment == fragment) {
				currentFragment = null;
				if (activity != null) {
					activity.setProgressBarIndeterminateVisibility(false);
				}
			}
		}

		/**
		 * Re-applies the current fragment's state to the new activity; pass null while no activity
		 * is attached.
		 */
		public void setActivity(AppCompatActivity activity) {
			this.activity = activity;
			if (currentFragment != null) {
				activate(currentFragment);
			}
		}

		/**
		 * The state is stored even when it cannot be shown yet, so a later activate or setActivity
		 * can apply it.
		 */
		public void setVisible(Fragment fragment, boolean visible) {
			if (fragment == currentFragment && activity != null) {
				activity.setProgressBarIndeterminateVisibility(visible);
			}
			visibilityMap.put(fragment, visible);
		}
	}

	/**
	 * Adds a tab's fragment the first time it is selected and afterwards only attaches and
	 * detaches it. The fragment keeps its state between tab switches.
	 */
	public static class TabListener<T extends Fragment> implements ActionBar.TabListener {

		private final AppCompatActivity activity;
		private final String tag;
		private final Class<T> fragmentClass;
		private final Bundle arguments;
		private Fragment fragment;

		public TabListener(AppCompatActivity activity, String tag, Class<T> fragmentClass) {
			this(activity, tag, fragmentClass, null);
		}

		public TabListener(AppCompatActivity activity, String tag, Class<T> fragmentClass, Bundle arguments) {
			this.activity = activity;
			this.tag = tag;
			this.fragmentClass = fragmentClass;
			this.arguments = arguments;

			// A fragment with this tag may already exist, for example one restored by the
			// FragmentManager. It is detached so it does not show until its tab is selected.
			FragmentManager fm = activity.getSupportFragmentManager();
			fragment = fm.findFragmentByTag(tag);
			if (fragment != null && !fragment.isDetached()) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.detach(fragment);
				ft.commit();
			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// The fragment is created from its class name with the stored arguments and added to
			// the activity's content view under the tag. The ActionBar supplies and commits the
			// transaction.
			if (fragment == null) {
				fragment = Fragment.instantiate(activity, fragmentClass.getName(), arguments);
				ft.add(android.R.id.content, fragment, tag);
			} else {
				ft.attach(fragment);
			}
		}

		/**
		 * Detaching keeps the fragment in the manager, so reselecting the tab attaches the same
		 * instance.
		 */
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (fragment != null) {
				ft.detach(fragment);
			}
		}
	}

    /**
     * Reads tile settings from config JSON. The optional getters return the default when the key
     * is absent; the required ones throw IllegalArgumentException. A key that is present is
     * converted with Gson's getAs methods, which throw if the value does not fit.
     */
    public static class Json {

        public static boolean get_optional_boolean(JsonObject tileJson, String keyName, boolean defaultValue) {
            if(tileJson.has(keyName)) {
                return tileJson.get(keyName).getAsBoolean();
            } else {
                return defaultValue;
            }
        }

		/**
		 * The value must be a colour string that Color.parseColor accepts, such as "#RRGGBB"; any
		 * other string throws IllegalArgumentException.
		 */
		public static int get_optional_color(JsonObject tileJson, String keyName, int defaultValue) {
			if(tileJson.has(keyName)) {
				return Color.parseColor(tileJson.get(keyName).getAsString());
			} else {
				return defaultValue;
			}
		}

        public static float get_optional_float(JsonObject tileJson, String keyName, float defaultValue) {
            if(tileJson.has(keyName)) {
                return tileJson.get(keyName).getAsFloat();
            } else {
                return defaultValue;
            }
        }

        /**
         * Resolves an icon in this order: a downloaded image path for the named file, then a
         * drawable with that name, then a drawable named defaultValue. Returns null only when the
         * key and the default are both absent.
         */
        public static String get_optional_icon_resource(Context ctx, JsonObject tileJson, String keyName, String defaultValue) {
            String pathForImage;
            int icon_resource;
            if(tileJson.get(keyName) == null) {
                pathForImage = null;
            } else {
                pathForImage = SybeMexConfig.imagePathForFilename(tileJson.get(keyName).getAsString(), ctx);
            }
            // A non-null path from SybeMexConfig wins over the packaged drawables.
            if(pathForImage != null) {
                return pathForImage;
            } else {
                if (tileJson.has(keyName)) {
                    icon_resource = getDrawableResourceId(ctx,tileJson.get(keyName).getAsString() );
                } else if(defaultValue != null) {
                    icon_resource = getDrawableResourceId(ctx, defaultValue);
                } else {
                    return null; // no icon required

                }
            }
            // The URI holds the numeric drawable id. getIdentifier returns 0 for an unknown name,
            // which then ends the URI.
            return "android.resource://" + ctx.getPackageName() + "/" + icon_resource;
        }

        /**
         * Same lookup order as get_optional_icon_resource, but the file and drawable names from
         * JSON get a "landscape_" prefix.
         */
        public static String get_optional_landscape_icon_resource(Context ctx, JsonObject tileJson, String keyName, String defaultValue) {
            String pathForImage;
            int icon_resource;
            if (tileJson.get(keyName) == null) {
                pathForImage = null;
            } else {
                pathForImage = SybeMexConfig.imagePathForFilename("landscape_" + tileJson.get(keyName).getAsString(), ctx);
            }
            if (pathForImage != null) {
                return pathForImage;
            }
            if (tileJson.has(keyName)) {
                icon_resource = getDrawableResourceId(ctx,"landscape_" + tileJson.get(keyName).getAsString());
            } else if (defaultValue != null) {
                // The default name is used as given, without the "landscape_" prefix.
                icon_resource = getDrawableResourceId(ctx,defaultValue );
            } else {
                return null; // no icon required

            }
            return "android.resource://" + ctx.getPackageName() + "/" + icon_resource;
        }

        public static int get_optional_int(JsonObject tileJson, String keyName, int defaultValue) {
            if(tileJson.has(keyName)) {
                return tileJson.get(keyName).getAsInt();
            } else {
                return defaultValue;
            }
        }

        /**
         * Only a value read from JSON is prefixed; the default is returned as given.
         */
        public static String get_optional_landscape_string (JsonObject tileJson, String keyName, String defaultValue) {
            if (tileJson.has(keyName)) {
                String value = "landscape_" + tileJson.get(keyName).getAsString();
                return value;
            } else {
                return defaultValue;
            }
        }

        /**
         * A missing or unrecognised "size" gives HALF; the match ignores case.
         */
        public static HomeTile.TileSize get_optional_size(JsonObject tileJson) {
            if (tileJson.has("size")) {
                String size = tileJson.get("size").getAsString();
                if (size.equalsIgnoreCase("quarter")) {
                    return HomeTile.TileSize.QUARTER;
                } else if (size.equalsIgnoreCase("half")) {
                    return HomeTile.TileSize.HALF;
                } else if (size.equalsIgnoreCase("full")) {
                    return HomeTile.TileSize.FULL;
                } else {
                    return HomeTile.TileSize.HALF;
                }
            } else {
                return HomeTile.TileSize.HALF;
            }
        }

        public static String get_optional_string(JsonObject tileJson, String keyName, String defaultValue) {
            if (tileJson.has(keyName)) {
                return tileJson.get(keyName).getAsString();
            } else {
                return defaultValue;
            }
        }

        /**
         * The key must be present. "standard" and "double" are matched ignoring case, and any
         * other value gives FULL.
         */
        public static AdTileModel.AdTileSize get_required_ad_size(JsonObject ad_tile_json, String keyName) {
            if (ad_tile_json.has(keyName)) {
                String size = ad_tile_json.get(keyName).getAsString();
                if (size.equalsIgnoreCase("standard")) {
                    return AdTileModel.AdTileSize.STANDARD;
                } else if (size.equalsIgnoreCase("double")) {
                    return AdTileModel.AdTileSize.DOUBLE;
                } else {
                    return AdTileModel.AdTileSize.FULL;
                }
            } else {
                throw new IllegalArgumentException("Missing required ad tile size: " + keyName);
            }
        }

        /**
         * The prefix is added to the JSON name for both lookups. A missing key throws instead of
         * falling back.
         */
        public static String get_required_icon_resource(Context ctx, JsonObject tileJson, String prefix, String keyName) {
            String pathForImage = tileJson.has(keyName) ? SybeMexConfig.imagePathForFilename(prefix + tileJson.get(keyName).getAsString(), ctx) : null;
            if(pathForImage != null) {
                return pathForImage;
            } else if(tileJson.has(keyName)) {
                int icon_resource = getDrawableResourceId(ctx,prefix + tileJson.get(keyName).getAsString() );
                return "android.resource://" + ctx.getPackageName() + "/" + icon_resource;
            } else {
                throw new IllegalArgumentException("Missing required string: " + keyName);
            }
        }

        /**
         * Despite being a required getter, a missing key returns null here instead of throwing.
         */
        public static String get_required_icon_resource(Context ctx, JsonObject tileJson, String keyName) {
            String pathForImage;
            if(tileJson.get(keyName) == null) {
                return null;
            } else {
                pathForImage = SybeMexConfig.imagePathForFilename(tileJson.get(keyName).getAsString(), ctx);
            }
            if(pathForImage != null) {
                return pathForImage;
            }
            else {
                int icon_resource = getDrawableResourceId(ctx, tileJson.get(keyName).getAsString());
                return "android.resource://" + ctx.getPackageName() + "/" + icon_resource;
            }
        }

        /**
         * Landscape version of the overload above: it prefixes "landscape_" and returns null for a
         * missing key.
         */
        public static String get_required_landscape_icon_resource(Context ctx, JsonObject tileJson, String keyName) {
            String pathForImage;
            if (tileJson.get(keyName) == null) {
                return null;
            } else {
                pathForImage = SybeMexConfig.imagePathForFilename("landscape_" + tileJson.get(keyName).getAsString(), ctx);
            }
            if (pathForImage != null) {
                return pathForImage;
            } else if (tileJson.has(keyName)) {
                int icon_resource = getDrawableResourceId(ctx,"landscape_" + tileJson.get(keyName).getAsString() );
                return "android.resource://" + ctx.getPackageName() + "/" + icon_resource;
            } else {
                throw new IllegalArgumentException("Missing required string: " + keyName);
            }
        }


        /**
         * Throws IllegalArgumentException naming the key when it is absent.
         */
        public static String get_required_string(JsonObject tileJson, String keyName) {
            if(tileJson.has(keyName)) {
                return tileJson.get(keyName).getAsString();
            } else {
                throw new IllegalArgumentException("Missing required string: " + keyName);
            }
        }

        /**
         * Loads into the ImageView through Glide. It tries a file on disk, then an archived config
         * image, then a drawable named after the path's last segment; a null path does nothing.
         */
        public static void glide_bitmap_from_filepath(String path, Context ctx, ImageView iv) {
            if(path == null) {
                return;
            }
            File f = new File(path);

            if (f.exists()) {
                Glide.with(ctx)
                        .load(f)
                        .into(iv);
            } else {
                // The archive is tried with the raw path and then with the resolved image path;
                // the stream is only a presence check.
                String imagepath = SybeMexConfig.imagePathForFilename(path, ctx);
                InputStream is = SybeMexConfig.inputStreamForArchivedFile(path, ctx);
                if(is == null) {
                    is = SybeMexConfig.inputStreamForArchivedFile(imagepath, ctx);
                }
                // The probe stream is closed before Glide loads the resolved path itself.
                if (is != null) {
                    safeClose(is);
                    Glide.with(ctx)
                            .load(imagepath)
                            .into(iv);

                } else {
                    // "images/sun" gives the drawable name "sun"; a name with a file extension is
                    // not stripped before the lookup.
                    String[] result = path.split("/");
                    int arraySize = result.length;
                    int resourceNameIndex = arraySize - 1;
                    String filename = result[resourceNameIndex];
                    int resID = ctx.getResources().getIdentifier(filename, "drawable", ctx.getPackageName());
                    Glide.with(ctx)
                            .load(resID)
                            .into(iv);
                }
            }
        }

        /**
         * Tries the same sources as glide_bitmap_from_filepath but decodes each one directly. A
         * source that exists but fails to decode falls through to the next one.
         */
        public static Bitmap load_bitmap_from_filepath(String path, Context ctx) {
            if (path == null) return null;
            File f = new File(path);
            if (f.exists()) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                Bitmap result = BitmapFactory.decodeFile(f.getAbsolutePath(), option);
                if(result != null) {
                    return result;
                }
            }
            // The archived image is looked up first under the raw path, then under the resolved
            // image path.
            String imagepath = SybeMexConfig.imagePathForFilename(path, ctx);
            InputStream is = SybeMexConfig.inputStreamForArchivedFile(path, ctx);
            if (is == null) {
                Logger.iLog("BaronWx:Util load_bitmap_from_filepath - is == null using path: " + path, ctx);
                is = SybeMexConfig.inputStreamForArchivedFile(imagepath, ctx);
            }
            if (is != null) {
                Logger.iLog("BaronWx:Util load_bitmap_from_filepath - is not null using imagePath: " + imagepath, ctx);
                Bitmap result = BitmapFactory.decodeStream(is, null, new BitmapFactory.Options());
                safeClose(is);
                if(result != null) {
                    return result;
                }
            }
            // Last resort: the final path segment is used as a drawable name.
            String[] file_path_tokens = path.split("/");
            int arraySize = file_path_tokens.length;
            int resourceNameIndex = arraySize - 1;
            String filename = file_path_tokens[resourceNameIndex];
            int resID = ctx.getResources().getIdentifier(filename, "drawable", ctx.getPackageName());
            BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
            Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(), resID, bmpOptions);
            return bm;
        }

        /**
         * Returns 0 when no drawable has that name in this package.
         */
        private static int getDrawableResourceId(Context ctx, String resourceName) {
            return ctx.getResources().getIdentifier(resourceName, "drawable", ctx.getPackageName());
        }

    }


    /**
     * A sleep that another thread can cut short. Once stop() has been called, every later sleep
     * returns false at once.
     */
    public static class MyThreadControl {
		boolean stopped = false;

		/**
		 * Returns true only when the full wait ran, or woke early, without a stop. It returns
		 * false if stop() was called before or during the wait, or if the thread was interrupted.
		 * wait() releases the monitor, so stop() can get in.
		 */
		public synchronized boolean sleep(int millis) {
			if(stopped) { return false;}

			try {
				wait(millis);
				return !stopped;
			} catch (InterruptedException e) {
				return false;
			}
		}

		/**
		 * Sets the flag under the monitor and wakes one waiting thread.
		 */
		public synchronized void stop() {
			stopped = true;
			notify();
		}
	}

	/**
	 * Checks Play services and the maps library. When services are unavailable it shows an error
	 * dialog whose button starts the platform's resolution for that error.
	 */
	private static class GooglePlayChecker {

		public final Activity activity;
		public final int requestCode;
		public final GooglePlayCheckListener listener;

		public GooglePlayChecker(Activity activity, int requestCode, GooglePlayCheckListener listener) {
			this.activity = activity;
			this.requestCode = requestCode;
			this.listener = listener;
		}

			/**
			 * Returns true only when the services report SUCCESS and MapsInitializer also returns
			 * SUCCESS. Each failure path returns false, and the services check also shows a dialog
			 * first.
			 */
			public boolean checkAvailability() {

                try {
                    int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
                    // Missing, outdated and disabled services get the app's own dialog with a
                    // matching button label. Other status codes use the platform error dialog.
                    if (status != ConnectionResult.SUCCESS) {


                        Dialog errorDialog;
                        switch (status) {
                            case ConnectionResult.SERVICE_MISSING:
                                errorDialog = createErrorDialog(
                                        R.string.googlePlayServices,
                                        R.string.googlePlayNotPresent,
                                        R.string.getGooglePlayServices,status);
                                break;
                            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                                errorDialog = createErrorDialog(
                                        R.string.googlePlayServices,
                                        R.string.googlePlayNeedsUpdate,
                                        R.string.updateGooglePlayServices,status);
                                break;
                            case ConnectionResult.SERVICE_DISABLED:
                                errorDialog = createErrorDialog(
                                        R.string.googlePlayServices,
                                        R.string.googlePlayDisabled,
                                        R.string.enableGooglePlayServices,status);
                                break;
                            default:
                                errorDialog = GooglePlayServicesUtil.getErrorDialog(
                                        status, activity, requestCode);
                                break;
                        }
                        errorDialog.show();
                        return false;
                    }

                    // Maps initialisation runs only after the services check has passed.
                    status = MapsInitializer.initialize(activity);
                    if (status != ConnectionResult.SUCCESS) {
                        return false;
                    }
                } catch (NoClassDefFoundError err) {
                    // These errors mean the Play services classes could not be loaded or
                    // initialised on this device; the check then reports false without a dialog.
                    return false;
                } catch (ExceptionInInitializerError err) {
                    return false;
                }

                return true;
            }


		/**
		 * Builds the app's message dialog and turns its OK button into an action button that fires
		 * the resolution PendingIntent for errorCode.
		 */
		private Dialog createErrorDialog(int title, int message, int buttonText, final int errorCode) {
			final PendingIntent errorHandler = GoogleApiAvailability.getInstance().getErrorResolutionPendingIntent(activity, requestCode, errorCode);
			final Dialog dialog = createMessageDialog(activity, title, message);
			Button okButton = (Button) dialog.findViewById(R.id.okButton);
			okButton.setText(buttonText);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The listener is told first, then the intent is sent. A cancelled
					// PendingIntent is ignored, and the dialog is dismissed either way.
					try {
						if (listener != null) {
							listener.onUpdateButtonClicked();
						}
						errorHandler.send();
					} catch (PendingIntent.CanceledException err) {
					}
					dialog.dismiss();
				}
			});
			return dialog;
		}


    }

    /**
     * Told when the user taps the action button of a Play services error dialog.
     */
    public static interface GooglePlayCheckListener {


        public void onUpdateButtonClicked();

    }

	/**
	 * An immutable place with id, name, coordinates and country code; it exposes id and
	 * coordinates through QueryableLocation.
	 */
	public static class SavedPlace implements QueryableLocation {
		public final String id;
		public final String name;
		public final double latitude;
		public final double longitude;
		public final String country;

		public SavedPlace(String id, String name, double latitude, double longitude, String country) {
			this.id = id;
			this.name = name;
			this.latitude = latitude;
			this.longitude = longitude;
			this.country = country;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public double getLatitude() {
			return latitude;
		}

		@Override
		public double getLongitude() {
			return longitude;
		}

		/**
		 * True only for the exact country code "US"; country must not be null.
		 */
		public boolean isServiceableArea() {
			return country.equals("US");
		}
	}

	/**
	 * The minimum a location needs to be queried: an id and a latitude/longitude pair.
	 */
	public interface QueryableLocation {
		public String getId();

		public double getLatitude();

		public double getLongitude();
	}

	public @interface NoObfuscate {}

    /**
     * BundleSerializer stores these ordinals, so reordering or inserting constants changes how
     * existing stored data is read.
     */
    private enum ValueType {
        BOOLEAN, INT, LONG, FLOAT, STRING, BUNDLE;
    }



}
