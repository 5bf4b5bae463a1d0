package com.bradanor.mobilemet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Pair;

import com.bradanor.mobilemet.AppTestBase;
import com.bradanor.mobilemet.R;
import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;

import org.junit.Test;

import stubs.server.Keys;

/**
 * Per-install keys as the application keeps them: the keystore host issues one at the first start,
 * the connector signs with it, and a key the server refuses is replaced by resetAccessKey.
 */
public class PrefsProviderTest extends AppTestBase {
    private static String geocode(BaronWebConnector connector) throws Exception {
        return connector.fetchJson("reports/geocode/address.json", "location=Denver",
                BaronTextProducts.GeocodeLookupResult.class).geocode.data[0].city;
    }

    private static Pair<String, String> storedKey() {
        return app().getPrefsDatabase().getAuth(app().getString(R.string.hostName), app().getString(R.string.baronKeystoreKey));
    }

    @Test
    public void theFirstStartIssuesTheInstallKeyAndAKeyTheServerRefusesIsReplaced() throws Exception {
        Pair<String, String> first = storedKey();
        assertEquals(Keys.secret(first.first), first.second);
        BaronWebConnector connector = app().getBaronWebConnector();
        assertEquals(first.second, connector.getPrivateAccessKeySecret());
        assertEquals("Denver", geocode(connector));

        Keys.revoke(first.first);
        try {
            geocode(connector);
            fail("a revoked key was accepted");
        } catch (BaronWebConnector.RequestFailedException e) {
            assertTrue(e.invalidAccessKey());
            app().resetAccessKey(e.getAccessKey());
        }
        Pair<String, String> second = storedKey();
        assertNotEquals(first.first, second.first);
        assertEquals(second.second, connector.getPrivateAccessKeySecret());
        assertEquals("Denver", geocode(connector));
    }
}
