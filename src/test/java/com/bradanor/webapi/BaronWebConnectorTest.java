/*
 * Builds BaronWebConnector instances the way the application does, from string resources, against
 * a local connector server started for the whole class. One helper first obtains a shared key from
 * the keystore host and then builds a signing connector with it. The test checks which failures
 * are reported as an invalid access key: a wrong signature is, while a wrong open secret or a
 * missing resource are not.
 */
package com.bradanor.webapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.bradanor.android.AndroidBaronWebConnector;
import com.bradanor.mobilemet.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;
import stubs.server.connector.ConnectorServer;

/** The connector as the app builds it, against the local connector server: its signed requests and their refusals. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaronWebConnectorTest {
    /**
     * The server is shared by every test in the class; it is started in startServer and stopped in
     * stopServer.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started on port 8182.
        server = new ConnectorServer().start(8182);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A connector as SybeMexApplication.startWebApi builds it, with an install key the keystore host issued. */
    private static BaronWebConnector connector(String openSecret, boolean wrongSecret) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This first connector is given only the main host, the keystore host, the keystore key,
        // the open secret and the user agent, because it is used only to request a shared key.
        BaronWebConnector keystore = new AndroidBaronWebConnector(null, app.getString(R.string.hostName), null, null,
                app.getString(R.string.keystoreHostName), null, app.getString(R.string.baronKeystoreKey), openSecret, "MobileMet/1.0", null);
        // createSharedKey is called inside the helper, so a bad open secret makes the helper
        // itself throw.
        BaronTextProducts.SharedKey key = keystore.createSharedKey();
        // When wrongSecret is set, an "x" is appended to the issued secret, so the key is valid
        // but every signature made with it is wrong.
        BaronWebConnector.Auth auth = new BaronWebConnector.Auth(key.key, wrongSecret ? key.secret + "x" : key.secret);
        // The auth supplier returns the same Auth object on every call.
        return new AndroidBaronWebConnector(() -> auth, app.getString(R.string.hostName), app.getString(R.string.alertsHostName),
                app.getString(R.string.mobileHostName), app.getString(R.string.keystoreHostName), app.getString(R.string.ugcHostName),
                app.getString(R.string.baronKeystoreKey), openSecret, "MobileMet/1.0", app.getString(R.string.privateAccessKey));
    }

    private static BaronTextProducts.GeocodeLookupResult geocode(BaronWebConnector connector, String location) throws Exception {
        // The location is URL-encoded before it goes into the query, and the reply is parsed into
        // a GeocodeLookupResult.
        return connector.fetchJson("reports/geocode/address.json", "location=" + java.net.URLEncoder.encode(location, "UTF-8"),
                BaronTextProducts.GeocodeLookupResult.class);
    }

    @Test
    public void refusalsAndTheirKeys() throws Exception {
        String openSecret = RuntimeEnvironment.getApplication().getString(R.string.baronKeystoreOpenSecret);
        try {
            // A request signed with the wrong secret must be refused, and the refusal is flagged
            // as an invalid access key.
            geocode(connector(openSecret, true), "Denver");
            fail("a wrong signature was accepted");
        } catch (BaronWebConnector.RequestFailedException e) {
            assertTrue(e.invalidAccessKey());
        }
        try {
            // With a wrong open secret the failure happens during key creation, and it is not
            // flagged as an invalid access key.
            connector(openSecret + "x", false);
            fail("a wrong open secret got a key");
        } catch (BaronWebConnector.RequestFailedException e) {
            assertFalse(e.invalidAccessKey());
        }
        BaronWebConnector.Request request = new BaronWebConnector.Request("ugc/nothing");
        // With fail-on-error-code enabled, an error status for the missing resource throws instead
        // of producing a result.
        request.setFailOnErrorCode(true);
        try {
            connector(openSecret, false).fetchJson(request, BaronTextProducts.UploadResult.class);
            fail("a missing resource gave a result");
        } catch (BaronWebConnector.RequestFailedException e) {
            // The key is valid here, so this failure is not flagged as an invalid access key.
            assertFalse(e.invalidAccessKey());
        }
    }
}
