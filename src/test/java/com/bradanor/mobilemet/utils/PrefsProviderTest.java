package com.bradanor.mobilemet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.bradanor.android.AndroidBaronWebConnector;
import com.bradanor.mobilemet.R;
import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.Keys;
import stubs.server.StubServer;
import stubs.server.connector.ConnectorServer;

/**
 * Per-install keys: the provider gets them from the keystore host and keeps them; the connector signs
 * with them, and a key the server refuses is replaced as SybeMexApplication.resetAccessKey does.
 * (The application and MyPrefsDatabase can't be built yet: the calls below are theirs.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsProviderTest {
    private static StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final String host = app.getString(R.string.hostName);
    private final String keystoreKey = app.getString(R.string.baronKeystoreKey);

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ConnectorServer().start(8182);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** MyPrefsDatabase.generateNewAuthKeys */
    private void generateNewAuthKeys() {
        ContentValues values = new ContentValues();
        values.put("parentKey", keystoreKey);
        values.put("host", host);
        resolver.insert(PrefsProvider.AUTH_URI, values);
    }

    /** MyPrefsDatabase.getAuth, one try */
    private BaronWebConnector.Auth getAuth() {
        try (Cursor c = resolver.query(PrefsProvider.AUTH_URI, new String[]{"key", "secret"}, "host = ? and parentKey = ?",
                new String[]{host, keystoreKey}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return new BaronWebConnector.Auth(c.getString(0), c.getString(1));
        }
    }

    private BaronTextProducts.GeocodeLookupResult geocode(BaronWebConnector connector) throws Exception {
        return connector.fetchJson("reports/geocode/address.json", "location=Denver", BaronTextProducts.GeocodeLookupResult.class);
    }

    @Test
    public void issuesStoresAndReplacesTheInstallKey() throws Exception {
        generateNewAuthKeys();
        BaronWebConnector.Auth first = getAuth();
        assertEquals(Keys.secret(first.key), first.secret);

        BaronWebConnector connector = new AndroidBaronWebConnector(this::getAuth, host, app.getString(R.string.alertsHostName),
                app.getString(R.string.mobileHostName), app.getString(R.string.keystoreHostName), app.getString(R.string.ugcHostName),
                keystoreKey, app.getString(R.string.baronKeystoreOpenSecret), "MobileMet/1.0", app.getString(R.string.privateAccessKey));
        assertEquals(first.secret, connector.getPrivateAccessKeySecret());
        assertEquals("Denver", geocode(connector).geocode.data[0].city);

        Keys.revoke(first.key);
        try {
            geocode(connector);
            throw new AssertionError("a revoked key was accepted");
        } catch (BaronWebConnector.RequestFailedException e) {
            assertTrue(e.invalidAccessKey());
            assertEquals(first.key, e.getAccessKey());
        }
        // resetAccessKey: a new key in place of the old one, and the store installed again
        generateNewAuthKeys();
        connector.setAuthStore(this::getAuth);
        BaronWebConnector.Auth second = getAuth();
        assertNotEquals(first.key, second.key);
        assertEquals(second.secret, connector.getPrivateAccessKeySecret());
        assertEquals("Denver", geocode(connector).geocode.data[0].city);
    }
}
