package com.bradanor.mobilemet.utils.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.utils.PrefsProvider;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.utils.Logger;

/**
 * A wrapper around the PrefsProvider. It provides access to any of the data in
 * the "options", "places", and "auth" tables.
 * <p>
 * An implementation of {@linkplain Util.Reservation}s is also provided, but
 * they are no-ops.
 * 
 * 
 * @see Util
 * @see PrefsProvider
 */
public class MyPrefsDatabase {
	private ContentResolver resolver;
	private static final String[] placeColumns = { "_id", "name", "lat", "lon",
			"country" };
	private static final String[] optionColumns = { "usemetric", "tab", "place",
			"name", "lat", "lon", "country", "satellite", "product",
			"legends", "gpsmode" };
	private static final String[] authColumns = { "key", "secret" };

	public static class AlertCredentials {
		public int saftnetID;
		String mailbox;
		String registrationId;

		public AlertCredentials(int ID, String mb, String rid) {
			this.saftnetID = ID;
			this.mailbox = mb;
			this.registrationId = rid;
		}
	}

	/**
	 * A local class for convenience that holds all the information contained in
	 * the 'options' table. The values are set when the object is created.
	 */
	public static class Options {
		public final boolean useMetric;
		public final int tabIndex;
		public final String placeId;
		public final String placeName;
		public double placeLat;
		public double placeLon;
		public final String placeCountry;
		public final boolean useSatellite;
		public final int selectedProduct;
		public final boolean showLegends;
		public final int gpsMode;

		public Options(final boolean useMetric, final int tabIndex,
				final String placeId, final String placeName,
				final double placeLat, final double placeLon,
				final String placeCountry, final boolean useSatellite,
				final int selectedProduct, final boolean showLegends,
				final int gpsMode) {
			this.useMetric = useMetric;
			this.tabIndex = tabIndex;
			this.placeId = placeId;
			this.placeName = placeName;
			this.placeLat = placeLat;
			this.placeLon = placeLon;
			this.placeCountry = placeCountry;
			this.useSatellite = useSatellite;
			this.selectedProduct = selectedProduct;
			this.showLegends = showLegends;
			this.gpsMode = gpsMode;
		}
	}

	/**
	 * Creates a new {@code MyPrefsDatabase} object. It takes a
	 * {@linkplain Context} parameter and fetches a resolver, but it does not
	 * store a reference to the Context object.
	 * 
	 * @param context
	 *            A {@linkplain Context} used to obtain the content resolver.
	 */
	public MyPrefsDatabase(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * Adds a place to the 'places' table. If the place's name is the same as
	 * another place in the table, it will NOT be added; instead the ID of
	 * that place will be returned.
	 * 
	 * @param name
	 *            The name of the place
	 * @param lat
	 *            The place's latitude
	 * @param lon
	 *            The place's longitude
	 * @param country
	 *            The country containing the designated place
	 * @return The ID of the place that was actually added or retrieved.
	 */
	public String addPlace(String name, double lat, double lon, String country) {
		Cursor c = getPlaces();
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();
			do {
				if (c.getString(1).equals(name)) {
					String id = c.getString(0);
					c.close();
					return id;
				}
				if (!c.isLast())
					c.moveToNext();
				else
					break;
			} while (true);
		}
		if (c != null)
			c.close();
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("lat", lat);
		values.put("lon", lon);
		values.put("country", country);
		return resolver.insert(PrefsProvider.PLACES_URI, values)
				.getLastPathSegment();
	}

	public boolean checkIfAlertCredentialsNeedsToBeMigratedFromUAToASNS(
			String host, String parentKey) {
		AlertCredentials ac = getAlertCredentials(host, parentKey);
		if (ac == null) {
			return false;
		}
		String[] selArgs = { host, parentKey };
		Cursor c = resolver.query(PrefsProvider.AUTH_URI, new String[] {
				"saftnetID", "mailbox", "registrationID" }, "host = ? and "
				+ "parentKey = ?", selArgs, null);
		try {
			if (c.getCount() >= 1) {
				boolean needsToBeMigrated = false;
				c.moveToFirst();
				// migration is needed when there is no registrationID
				String rID = c.isNull(2) ? "" : c.getString(2);
				int columnCount = c.getColumnCount();
				rID.length();
				if (columnCount < 3 || rID.length() == 0) {
					needsToBeMigrated = true;
				}
				Logger.iLog("BaronWx:Prefs", "dd",
						ApplicationContextManager.getInstance().getAppContext());
				return needsToBeMigrated;
			}
		} finally {
			c.close();
		}

		return false;
	}

	/**
	 * Deletes a place from the 'places' table. If the place's ID is not
	 * found, nothing is deleted.
	 * 
	 * @param id
	 *            The place's ID in the 'places' table
	 */
	public void deletePlace(String id) {
		Uri u = Uri.parse(PrefsProvider.PLACES_URI + "/" + id);
		resolver.delete(u, null, null);
	}

	/**
	 * Asks the provider to generate a new set of auth keys for the given
	 * parent key and host.
	 * 
	 * @param parentKey
	 *            The parent key
	 * @param host
	 *            The host
	 */
	public void generateNewAuthKeys(String parentKey, String host) {
		ContentValues values = new ContentValues();
		values.put("parentKey", parentKey);
		values.put("host", host);
		resolver.insert(PrefsProvider.AUTH_URI, values);
	}

	/**
	 * Reads the alert credentials stored in the 'auth' table for the given
	 * host and parent key.
	 * 
	 * @param host
	 *            The host
	 * @param parentKey
	 *            The parent key
	 * @return The AlertCredentials, or null if there are none or the
	 *         saftnetID is 0
	 */
	public MyPrefsDatabase.AlertCredentials getAlertCredentials(String host,
			String parentKey) {
		String[] selArgs = { host, parentKey };
		Cursor c = resolver.query(PrefsProvider.AUTH_URI, new String[] {
				"saftnetID", "mailbox", "registrationID" }, "host = ? and "
				+ "parentKey = ?", selArgs, null);
		try {
			if (c.getCount() < 1)
				return null;
			else {
				c.moveToFirst();
				int columns = c.getColumnCount();
				c.getInt(0);
				c.getString(1);
				if (c.getInt(0) == 0)
					return null;
				if (columns > 2)
					return new AlertCredentials(c.getInt(0), c.getString(1),
							c.getString(2));

				return new AlertCredentials(c.getInt(0), c.getString(1), null);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Retrieves a key-secret pair from the 'auth' table for the given host and
	 * parent key. If none is present, the creation of a new one is requested in
	 * the background and the table is checked again, for up to 3 tries.
	 * 
	 * @param host
	 * @param parentKey
	 * @return A key-secret pair, or null if none could be obtained
	 */
	public Pair<String, String> getAuth(final String host,
			final String parentKey) {
		for (int i = 0; i < 3; i++) { // there are 3 tries
			Pair<String, String> credential = null;
			if (i > 0) {
				// give the key requested by the last try time to arrive before checking again
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					return null;
				}
			}

			String[] selArgs = { host, parentKey };
			Cursor c = resolver.query(PrefsProvider.AUTH_URI, authColumns,
					"host = ? and " + "parentKey = ?", selArgs, null);
			try {
				if (c.getCount() >= 1) {
					c.moveToFirst();
					credential = new Pair<String, String>(c.getString(0),
							c.getString(1));
				}
			} finally {
				c.close();
			}
			if (credential != null && credential.first != null
					&& (credential.first.length() > 0))
				return credential;
			if (i == 0) {
				Logger.wLog("BaronWx:Prefs", "Requesting new shared key",
						ApplicationContextManager.getInstance().getAppContext());
			} else {
				Logger.eLog("BaronWx:Prefs",
						"New shared key creation failed -- retrying",
						ApplicationContextManager.getInstance().getAppContext());
			}

			AsyncTask.execute(new Runnable() {
				public void run() {
					ContentValues values = new ContentValues();
					values.put("host", host);
					values.put("parentKey", parentKey);
					resolver.insert(PrefsProvider.AUTH_URI, values);
				}
			});
		}
		return null;
	}

	/**
	 * Reads the first row of the options table.
	 * 
	 * @return The stored {@linkplain Options}, or default options if the table
	 *         is empty.
	 */
	public Options getOptions() {
		Options o;
		Cursor c = resolver.query(PrefsProvider.OPTIONS_URI, optionColumns,
				null, null, null);
		try {
			if (c.getCount() >= 1) {
				c.moveToFirst();
				o = new Options(c.getInt(0) != 0, c.getInt(1), c.getString(2),
						c.getString(3), c.getDouble(4), c.getDouble(5),
						c.getString(6), c.getInt(7) != 0, c.getInt(8),
						c.getInt(9) != 0, c.getInt(10));
			} else
				o = new Options(false, 0, "", null, 0, 0, null, true, -1,
						false, 0);
		} finally {
			c.close();
		}
		return o;
	}

	/**
	 * Provides access to the places table. This cursor is also sorted by the
	 * 'name' column. When the user is finished with the Cursor, they must close
	 * it to release it.
	 * 
	 * @return A {@linkplain Cursor} over the places table
	 */
	public Cursor getPlaces() {
		return resolver.query(PrefsProvider.PLACES_URI, placeColumns, null,
				null, "name");
	}

	/**
	 * Provides a Reservation that doesn't do anything.
	 * 
	 * @return A Reservation that does nothing.
	 */
	public Util.Reservation getReservation() {
		return new NoOpReservation();
	}

	/**
	 * Does nothing.
	 */
	public void close() {
		return;
	}

	/**
	 * Saves the alert credentials in the 'auth' table row for the given host
	 * and parent key.
	 * 
	 * @param host
	 *            The host
	 * @param parentKey
	 *            The parent key
	 * @param ac
	 *            The credentials to store.
	 */
	public void setAlertCredentials(final String host, final String parentKey,
			MyPrefsDatabase.AlertCredentials ac) {
		ContentValues values = new ContentValues();
		values.put("saftnetID", ac.saftnetID);
		values.put("mailbox", ac.mailbox);
		values.put("registrationID", ac.registrationId);
		String[] selArgs = { host, parentKey };
		resolver.update(PrefsProvider.AUTH_URI, values, "host = ? and "
				+ "parentKey = ?", selArgs);
		Logger.iLog("BaronWx:Prefs", "!!!",
				ApplicationContextManager.getInstance().getAppContext());
	}

	/**
	 * Saves some options to the Options table.
	 * 
	 * @param metric
	 *            If this is true, metric will be used. If false imperial will
	 *            be used.
	 * @param currentTab
	 *            The tab when the options are saved.
	 * @param place
	 *            The _id of the place that is highlighted.
	 * @param satelliteMode
	 *            The user's satellite mode preference.
	 * @param selectedProduct
	 *            The user's last chosen product.
	 * @param showLegends
	 *            Whether or not the user had legends showing when the options
	 *            were saved.
	 * @param gpsMode
	 *            The GPS mode.
	 */
	public void setOptions(final boolean metric, final int currentTab,
			final String place, final boolean satelliteMode,
			final int selectedProduct, boolean showLegends, final int gpsMode) {
		ContentValues values = new ContentValues();
		values.put("usemetric", metric ? 1 : 0);
		values.put("tab", currentTab);
		values.put("place", place);
		values.put("satellite", satelliteMode ? 1 : 0);
		values.put("product", selectedProduct);
		values.put("legends", showLegends ? 1 : 0);
		values.put("gpsmode", gpsMode);
		resolver.update(PrefsProvider.OPTIONS_URI, values, null, null);
	}

	/**
	 * This is a no-op implementation of a {@linkplain Util.Reservation}. Its
	 * <code>release()</code> method doesn't do anything.
	 * 
	 * @see Util
	 */
	private static class NoOpReservation implements Util.Reservation {
		/**
		 * Does nothing in this implementation.
		 */
		@Override
		public void release() {
		}
	}
}
