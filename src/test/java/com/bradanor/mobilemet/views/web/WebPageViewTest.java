/*
 * Drives the home activity's list to open its sixth entry and checks what the frame then shows.
 * With the default config the frame holds a WebView whose last loaded URL is the configured one.
 * With the config from downloadedUiConfig, whose second URL ends in .pdf, it holds a
 * PdfViewFragment that queues a DownloadManager request into the public Downloads folder. The PDF
 * test then writes the file itself and sends the download-complete broadcast, after which the view
 * must decode the file and hide its progress indicator.
 */
package com.bradanor.mobilemet.views.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.AppTestBase;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.fragments.PdfViewFragment;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** Web pages of the config: a page loads its URL; a PDF's page downloads the file and opens it once the download completes. */
public class WebPageViewTest extends AppTestBase {
    /**
     * Clicks position 5 (id 5) of the activity's list, then idles the main looper so queued work,
     * such as the fragment transaction, runs before R.id.view_frame is looked up.
     */
    private static Fragment openWebPage(MobileMetActivity main) {
        ((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.view_frame);
    }

    @Test
    public void webPageLoadsItsConfiguredUrl() throws Exception {
        Fragment page = openWebPage(launch());
        // The shadow WebView records the URL passed to loadUrl, so this checks which address the
        // page asked for without touching the network.
        assertEquals("https://www.weather.gov/", shadowOf((WebView) page.getView().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void pdfPageDownloadsIntoDownloadsAndOpensTheFileWhenTheDownloadCompletes() throws Exception {
        // Granted before launch, since the PDF page's download is written to the public Downloads
        // folder on external storage.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        downloadedUiConfig("https://www.weather.gov/", "https://www.weather.gov/guide.pdf");
        Fragment page = openWebPage(launch());
        assertTrue(String.valueOf(page), page instanceof PdfViewFragment);

        // getRequest(0) is the first request enqueued with the shadowed DownloadManager; its URI
        // and destination show the file name comes from the last segment of the URL.
        DownloadManager.Request request = shadowOf(app().getSystemService(DownloadManager.class)).getRequest(0);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "guide.pdf");
        assertEquals(Uri.parse("https://www.weather.gov/guide.pdf"), shadowOf(request).getUri());
        assertEquals(Uri.fromFile(file), shadowOf(request).getDestination());
        // No real transfer takes place, so the test creates the folder and writes the content
        // itself, a minimal PDF header and end marker, before announcing completion.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        // The broadcast carries no download id; receiving it is what makes the page open the file.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The file goes to the PDF view, whose decoding ends (Pdfium is native only) with its progress hidden.
        await(() -> page.getView().findViewById(R.id.progress).getVisibility() == View.GONE);
    }
}
