/*
 * Serves a one-item RSS feed from a JDK HttpServer on a free local port, points a downloaded UI
 * config's feeds at it, and opens the News page from the main list. The grid is polled until the
 * stored item appears. Its first cell is rendered through the adapter to read the title. Tapping
 * the cell starts the articles activity, which is built by hand from the recorded intent. The
 * server is stopped in finally, so a failed assertion still closes the listener.
 */
package com.bradanor.mobilemet.views.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.mobilemet.AppTestBase;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.activities.TabletArticlesActivity;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The News page lists the items the feed updater stored for the configured feed; a tapped item opens as an article. */
public class TabletCategoriesViewTest extends AppTestBase {
    /**
     * The description holds an escaped ampersand, so the article check expects the decoded '&'.
     */
    private static final String RSS = "<rss version=\"2.0\"><channel><title>News</title><item><title>Storm warning</title>"
            + "<link>http://news.example/storm</link><guid>storm-1</guid><pubDate>Wed, 01 May 2024 10:30:00 GMT</pubDate>"
            + "<description>Hail &amp; wind</description></item></channel></rss>";

    @Test
    public void newsPageShowsTheStoredFeedItemsAndATapOpensTheArticle() throws Exception {
        // Port 0 lets the system choose a free port; getAddress().getPort() reads back the chosen
        // one.
        HttpServer feeds = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        feeds.createContext("/", exchange -> {
            byte[] body = RSS.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so it matches what is
            // written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        feeds.start();
        // A UI config downloaded earlier, whose feeds are on the local server.
        downloadedUiConfig("https://news.example", "http://127.0.0.1:" + feeds.getAddress().getPort());
        try {
            MobileMetActivity main = launch();
            ((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 3, 3);
            // The grid is null until the page is shown, so the null check comes first. A count of
            // 1 means the single feed item was stored and loaded.
            await(() -> main.findViewById(R.id.categoriesViewList) != null
                    && ((GridView) main.findViewById(R.id.categoriesViewList)).getCount() == 1);
            GridView grid = main.findViewById(R.id.categoriesViewList);
            // A null convertView makes the adapter inflate a fresh cell to read the title from.
            TextView title = grid.getAdapter().getView(0, null, grid).findViewById(R.id.txtTitle);
            assertEquals("Storm warning", title.getText().toString());

            grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
            Intent article = shadowOf(main).getNextStartedActivity();
            TabletArticlesActivity articles = Robolectric.buildActivity(TabletArticlesActivity.class, article).setup().get();
            await(() -> articles.findViewById(R.id.webview) != null
                    && shadowOf((WebView) articles.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
            String html = shadowOf((WebView) articles.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
            // The HTML must wrap the title in h3 and show the description decoded and followed by
            // a full stop.
            assertTrue(html, html.contains("<h3>Storm warning</h3>") && html.contains(">Hail & wind.<"));
        } finally {
            feeds.stop(0);
        }
    }
}
