/*
 * Checks APIClient and Credential without a server. computeHmac is compared with a known
 * signature. signURL's output is then parsed to recover sig and ts, and sig is recomputed from
 * that ts, so the test holds whatever the clock reads. Without keys, signURL builds a plain URL.
 * HostsController hands out hosts in turn, starting at index 1 and wrapping, and set replaces the
 * list.
 */
package com.bradanor.velocityweather.Core.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bradanor.velocityweather.Core.APIParameters;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Request signing (HMAC-SHA1 of key:ts, URL-safe Base64), signed and unsigned URLs, host rotation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SigningTest {

    @Test
    public void signsWithKeyAndRoundedTime() throws Exception {
        Credential credential = new Credential();
        // '/' and '+' of the Base64 become '_' and '-', '=' stays.
        assertEquals("_zAG8dtKYA-270h5LEkqwNF1X1E=", credential.computeHmac("key3", "secret", 1700000400L));

        APIClient client = new APIClient(credential);
        client.setKeyAndSecret("key3", "secret");
        // With keys set, the key becomes a path segment after the base, the parameters follow the
        // '?', and sig then ts close the query.
        String url = client.signURL("http://h/v1", "reports/x.json", new APIParameters("a", "1"));
        Matcher m = Pattern.compile("http://h/v1/key3/reports/x\\.json\\?a=1&sig=(.+)&ts=(\\d+)").matcher(url);
        assertTrue(url, m.matches());
        // ts must be a multiple of 600 within 300 seconds of the clock, which amounts to rounding
        // to the nearest ten minutes: a clock of 1700000450 admits only 1700000400.
        long ts = Long.parseLong(m.group(2));
        assertEquals(0, ts % 600);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - ts) <= 300);
        assertEquals(credential.computeHmac("key3", "secret", ts), m.group(1));
    }

    @Test
    public void withoutKeysBuildsUnsignedUrl() {
        APIClient client = new APIClient(new Credential());
        // A base ending in '/' is joined without doubling it, and every parameter is followed by
        // '&'. The '?' is written even when the parameters are null.
        assertEquals("http://h/v1/reports/x.json?a=1&", client.signURL("http://h/v1/", "reports/x.json", new APIParameters("a", "1")));
        assertEquals("http://h/v1/reports/x.json?", client.signURL("http://h/v1/", "reports/x.json", null));
    }

    @Test
    public void rotatesHostsStartingAtTheSecond() {
        // The first get returns the second host and wraps to the first after the last; a one-host
        // list returns that host every time.
        HostsController hosts = new HostsController(Arrays.asList("a", "b", "c"));
        assertEquals("b", hosts.get());
        assertEquals("c", hosts.get());
        assertEquals("a", hosts.get());
        hosts.set(Arrays.asList("x"));
        assertEquals("x", hosts.get());
        assertEquals("x", hosts.get());
    }
}
