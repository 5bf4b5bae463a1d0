/*
 * Tests the upload service two ways. The first follows the full path a user takes: menu entry,
 * submission popup, gallery pick, form, then service. The second starts the service directly with
 * a prepared intent after the install key has been revoked. photo writes a small real JPEG to the
 * cache directory so the service has readable image bytes. result waits for the outcome notice
 * with id 102, which both tests read. The stub connector server records accepted uploads per
 * bucket, so the tests can check what arrived, or that nothing arrived when the upload was
 * refused.
 */
package com.bradanor.mobilemet.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.bradanor.mobilemet.AppTestBase;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.activities.UserContentSubmissionActivity;
import com.bradanor.mobilemet.dialogs.SubmitContentPopup;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.modules.intro.activities.LandingPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import stubs.robolectric.FdImageDecoder;
import stubs.server.Keys;
import stubs.server.connector.ConnectorServer;

/**
 * A photo shared from the gallery through the photo page is uploaded with the device's location;
 * a refused upload ends in a notice that opens the app on the failure message.
 */
@Config(shadows = FdImageDecoder.class)
public class ImageUploadServiceTest extends AppTestBase {
    /**
     * A 4x4 ARGB bitmap compressed at quality 90 makes a valid, tiny JPEG. Try-with-resources
     * closes the stream before the file URI is returned, so the file is fully written before the
     * service reads it.
     */
    private static Uri photo() throws Exception {
        File photo = new File(app().getCacheDir(), "storm.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(photo);
    }

    /** The notice of the upload's outcome, once posted. */
    private static Notification result() throws Exception {
        ShadowNotificationManager notifications = shadowOf(app().getSystemService(NotificationManager.class));
        // The notice may be posted from the service's own work after startCommand returns, so the
        // id is polled before it is read.
        await(() -> notifications.getNotification(102) != null);
        return notifications.getNotification(102);
    }

    @Test
    public void galleryPhotoIsUploadedWithItsTextAuthorAndDeviceLocation() throws Exception {
        // Permissions are granted before launch so that the device fix set below can be taken up
        // by the app.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MobileMetActivity main = launch();
        deviceFix(41.8781, -87.6298);
        shadowOf(Looper.getMainLooper()).idle();

        ((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 6, 6);
        // Robolectric records started activities instead of running them, so the popup is built by
        // hand from the intent the main activity started.
        Activity popup = Robolectric.buildActivity(SubmitContentPopup.class, shadowOf(main).getNextStartedActivity()).setup().get();
        popup.findViewById(R.id.sendPicture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(popup).getNextStartedActivityForResult();
        // The gallery pick is requested with code 102. The result is delivered to that same
        // request as RESULT_OK, with the photo URI as its data.
        assertEquals(102, pick.requestCode);
        shadowOf(popup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo()));

        Activity form = Robolectric.buildActivity(UserContentSubmissionActivity.class, shadowOf(popup).getNextStartedActivity()).setup().get();
        // Fields are reached by position: content frame, then its first child, then that child's
        // first child. Children 1 to 3 receive the author, email and text, and child 4 is the send
        // control. Reordering the form's layout breaks these casts and indexes.
        ViewGroup fields = (ViewGroup) ((ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ((EditText) fields.getChildAt(1)).setText("Ann");
        ((EditText) fields.getChildAt(2)).setText("ann@example.com");
        ((EditText) fields.getChildAt(3)).setText("Shelf cloud");
        fields.getChildAt(4).performClick();
        // Start id 1 and no flags go to a service built from the intent the form started.
        Robolectric.buildService(ImageUploadService.class, shadowOf(form).getNextStartedService()).create().startCommand(0, 1);

        assertEquals(app().getString(R.string.uploadSuccess), shadowOf(result()).getContentText());
        // The stub server groups uploads by bucket, and this path's upload is expected under
        // 'iOS'.
        List<Map<String, Object>> uploads = ((ConnectorServer) connector).uploads("iOS");
        assertEquals(1, uploads.size());
        assertEquals("Shelf cloud", uploads.get(0).get("text"));
        assertEquals("Ann", ((Map<?, ?>) uploads.get(0).get("author")).get("name"));
        // Coordinates are stored longitude first, so the fix (41.8781, -87.6298) is expected as
        // [-87.6298, 41.8781].
        assertEquals(List.of(-87.6298, 41.8781), uploads.get(0).get("coordinates"));
    }

    @Test
    public void refusedUploadPostsANoticeThatOpensTheUploadFailedMessage() throws Exception {
        // Revoking the stored install key makes the server refuse the upload. The intent below
        // carries the uri, bucket and coordinates that the form would normally supply.
        Keys.revoke(app().getPrefsDatabase().getAuth(app().getString(R.string.hostName), app().getString(R.string.baronKeystoreKey)).first);
        Intent upload = new Intent(app(), ImageUploadService.class).putExtra("uri", photo()).putExtra("bucket", "refused")
                .putExtra("latitude", 41.9).putExtra("longitude", -87.6);
        Robolectric.buildService(ImageUploadService.class, upload).create().startCommand(0, 1);

        Intent opens = shadowOf(result().contentIntent).getSavedIntent();
        assertEquals(LandingPageActivity.class.getName(), opens.getComponent().getClassName());
        // The notice asks the landing page for the uploadFailed string by its resource id. The
        // default of 0 makes a missing extra fail the assertion.
        assertEquals(R.string.uploadFailed, opens.getIntExtra("requestedPopupMessage", 0));
        // No upload was accepted into the 'refused' bucket, so the refusal was not followed by a
        // successful send.
        assertEquals(0, ((ConnectorServer) connector).uploads("refused").size());
    }
}
