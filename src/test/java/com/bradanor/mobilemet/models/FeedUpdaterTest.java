/*
 * Runs an in-process HTTP server that serves an RSS feed, an Atom feed, an HTML page and a 404.
 * Every 200 carries one ETag, and any request that sends that ETag back gets a 304. The first test
 * registers both feeds, runs FeedUpdater.updateFeeds and reads the stored items back newest first.
 * The second calls Feed.download directly and checks the outcome code for each kind of response. A
 * new server on a free port is started before each test and stopped after it.
 */
package com.bradanor.mobilemet.models;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Feed items downloaded from a local server into FeedProvider, and the download's outcomes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedUpdaterTest {
    /**
     * One RSS item carries a creator, full content, a thumbnail and a video enclosure; the second
     * item has no guid, and the row checks below look only at the first.
     */
    private static final String RSS = "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
            + " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\" xmlns:media=\"http://search.yahoo.com/mrss/\">"
            + "<channel><title>News</title>"
            + "<item><title>Storm warning</title><link>http://news.example/storm</link><guid>storm-1</guid>"
            + "<pubDate>Wed, 01 May 2024 10:30:00 -0400</pubDate><dc:creator>Jo</dc:creator>"
            + "<description>Short</description><content:encoded><![CDATA[<p>Full <b>story</b></p>]]></content:encoded>"
            + "<media:thumbnail url=\"http://news.example/storm.jpg\"/><enclosure url=\"http://news.example/storm.mp4\" type=\"video/mp4\"/></item>"
            + "<item><title>Sunny days</title><link>http://news.example/sun</link><pubDate>Tue, 30 Apr 2024 08:00:00 GMT</pubDate></item>"
            + "</channel></rss>";
    /**
     * An Atom entry whose id, updated time, author name and summary fill the same columns an RSS
     * item does.
     */
    private static final String ATOM = "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Blog</title><entry><title>Hello</title>"
            + "<link rel=\"alternate\" href=\"http://blog.example/hello\"/><id>tag:hello</id><updated>2024-05-02T12:00:00Z</updated>"
            + "<author><name>Sam</name></author><summary>Hi</summary></entry></feed>";

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any other path gets an HTML page, which lets the download code tell a feed from a
            // page.
            String body = path.equals("/news.rss") ? RSS : path.equals("/blog.atom") ? ATOM : "<html><body>page</body></html>";
            // The If-None-Match check comes before the path check, so even /missing answers 304 to
            // a request that carries the ETag.
            if ("\"v1\"".equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(304, -1);
            } else if (path.equals("/missing")) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("ETag", "\"v1\"");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            exchange.close();
        });
        server.start();
        // Port 0 lets the system pick a free port, so base is built from the address after the
        // server has started.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void storesEachFeedsItemsOnceAndSkipsUnchangedFeeds() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String path : new String[]{"/news.rss", "/blog.atom"}) {
            ContentValues feed = new ContentValues();
            feed.put(FeedProvider.Feeds.URL, base + path);
            resolver.insert(FeedProvider.Feeds.CONTENT_URI, feed);
        }

        // Three items are stored: two from the RSS feed and one from the Atom feed.
        assertEquals(3, FeedUpdater.updateFeeds(RuntimeEnvironment.getApplication()));
        try (Cursor c = resolver.query(FeedProvider.Items.CONTENT_URI, new String[]{"title", "date", "url", "author", "content",
                "icon", "url_mimetype", "guid"}, null, null, "date DESC")) {
            assertEquals(3, c.getCount());
            c.moveToFirst();
            // Dates are stored as UTC text. Fields the entry lacks, here icon and mime type, read
            // back as null and appear as the word null in the joined row.
            assertEquals("Hello|2024-05-02 12:00:00|http://blog.example/hello|Sam|Hi|null|null|tag:hello", row(c));
            c.moveToNext();
            // The pubDate at 10:30 with offset -0400 is stored as 14:30, and the stored content is
            // the content:encoded HTML rather than the short description.
            assertEquals("Storm warning|2024-05-01 14:30:00|http://news.example/storm|Jo|<p>Full <b>story</b></p>"
                    + "|http://news.example/storm.jpg|video/mp4|storm-1", row(c));
        }
        // The server answers 304 to the stored etag: nothing is downloaded or added again.
        assertEquals(0, FeedUpdater.updateFeeds(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void downloadTellsFeedsPagesAndFailuresApart() {
        // Codes: 3 for a feed fetched in full, 2 when the given ETag gets a 304, 1 for an HTML
        // page and also for the feed when the last argument is false, and 0 for the 404.
        assertEquals(3, Feed.download(base + "/news.rss", "", "", true).code);
        assertEquals(2, Feed.download(base + "/news.rss", "\"v1\"", "", true).code);
        assertEquals(1, Feed.download(base + "/page.html", "", "", true).code);
        assertEquals(1, Feed.download(base + "/news.rss", "", "", false).code);
        assertEquals(0, Feed.download(base + "/missing", "", "", true).code);
    }

    /**
     * Joins every column as text with a pipe between columns; a null column is appended by
     * StringBuilder as the word null.
     */
    private static String row(Cursor c) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < c.getColumnCount(); i++) {
            sb.append(i == 0 ? "" : "|").append(c.getString(i));
        }
        return sb.toString();
    }
}
