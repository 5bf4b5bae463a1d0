/*
 * Runs one image upload for each queued intent on the IntentService worker thread. The intent
 * extras supply the image URI, author name and email, description, target bucket and coordinates;
 * when both coordinates are zero, the device location is used instead, and the image stream with
 * these details is POSTed to the upload endpoint. During the upload a foreground notification
 * shows a twenty-step progress bar, and afterwards a success or failure notification is posted
 * under a separate id. A LocationWaiter built in onCreate is registered as a device-location
 * listener so the worker thread can block until a usable fix arrives, and onDestroy unregisters
 * that same listener.
 */
package com.bradanor.mobilemet.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.MimeTypeMap;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.intro.activities.LandingPageActivity;
import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.utils.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ImageUploadService extends IntentService {
    /**
     * Milliseconds; the longest time uploadImage blocks in waitForLocation for a device fix.
     */
    private static final int DEFAULT_TIMEOUT = 10000;
    private static String LOG_TAG = "BaronWx:ImgUpload";
    /**
     * Shared by startForeground and the progress updates so that each update replaces the ongoing
     * notification; the result id is different so success or failure survives
     * stopForeground(true).
     */
    private static int NOTIFICATION_ID_UPLOAD = 101;
    private static int NOTIFICATION_ID_RESULT = 102;


    private BaronWebConnector webConnector;

    /**
     * Holds the latest known location; its own monitor pairs the worker thread's wait with the
     * listener's notifyAll.
     */
    private static class LocationWaiter{
        BSLocationModel location;
        private BSDeviceManagerListener listener;
        public LocationWaiter(BSLocationModel location) {
            this.location = location;
        }
        public synchronized Location waitForLocation() throws InterruptedException {
            long deadline = System.currentTimeMillis() + DEFAULT_TIMEOUT;
            // Keeps waiting while there is no location or the location reports an accuracy worse
            // than 1000 m; a location that reports no accuracy is accepted as is.
            while (location == null || (location.hasAccuracy() && location.getAccuracy() > 1000)) {
                int remaining = (int) (deadline - System.currentTimeMillis());
                // Stops when less than a second is left, so the result may still be null or
                // inaccurate; for example, with a 10000 ms deadline, if 9200 ms have passed then
                // remaining is 800 and the loop exits. Recomputing remaining on each pass also
                // covers early wake-ups.
                if (remaining < 1000) { break; }
                wait(remaining);
            }
            // Null when no fix arrived in time; uploadImage then logs and uploads without
            // coordinates.
            return location;
        }

        /**
         * Lazily creates a single listener and returns that same instance on every call, so
         * onDestroy removes exactly the object that onCreate added.
         */
        public BSDeviceManagerListener getListener() {
            if (listener == null) {
                listener = new BSDeviceManagerListener() {
                    @Override public void currentLocationGeocoded(BSDeviceLocationModel deviceLocation, double geocodeAccuracyInMeters) {
                        if (deviceLocation != null){
                            // Null updates are ignored; notifyAll must run under the waiter's
                            // monitor and wakes waitForLocation so it rechecks the new value.
                            location = deviceLocation;
                            synchronized (LocationWaiter.this){ LocationWaiter.this.notifyAll(); }
                        }
                    }
                };
            }
            return listener;
        }
    }

    private SybeMexApplication app;
    private BSDeviceManager deviceManager;
    NotificationManager notificationManager = null;

    public ImageUploadService() {
        super("ImageUploadService");
        new LinkedList<>();
        new Handler();
    }

    @Override
    public void onCreate(){
        super.onCreate();
        app = SybeMexApplication.getInstance();
        deviceManager = BSDeviceManager.getInstance();
        webConnector = app.getBaronWebConnector();
        // Seeded with the currently valid device location, which may be null, so a ready fix needs
        // no wait.
        locationWaiter = new LocationWaiter(deviceManager.getValidAndUserEnabledDeviceLocation());
        deviceManager.addDeviceChangeListener(locationWaiter.getListener());
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        deviceManager.removeDeviceChangeListener(locationWaiter.getListener());
    }

    LocationWaiter locationWaiter;

    String channelId = "imageuploadchannelid";
    String channelName = "My Background Service";

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationManager inm = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Submit Content");
        channel.enableLights(true);
        channel.setLightColor(ContextCompat.getColor(getApplicationContext(), R.color.ledColor));
        inm.createNotificationChannel(channel);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The channel must exist before startForeground on O and later; it is recreated with the
        // same id on each intent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),
                "channel-baron-imageUpload");

        // Starts with an indeterminate bar out of 20 until the first progress callback switches it
        // to determinate steps.
        startForeground(NOTIFICATION_ID_UPLOAD,
                builder.setContentTitle(getString(R.string.app_name))
                       .setContentText("Uploading image")
                       .setChannelId(this.channelId)
                       .setSmallIcon(android.R.drawable.ic_menu_upload)
                       .setProgress(20, 0, true)
                       .build());
        try {
            uploadImage(intent, builder);
        } finally {
            // Removes the upload notification even if uploadImage throws an unchecked exception.
            stopForeground(true);
        }
    }

    private void showSuccessNotification() {
        Intent returnIntent = new Intent(this, LandingPageActivity.class);
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_IMMUTABLE is only available from M; on older versions the flags stay 0.
        int newFlags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            newFlags = PendingIntent.FLAG_IMMUTABLE;
        }

        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "channel-baron-imageUpload")
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.uploadSuccess))
            .setChannelId(getString(R.string.app_name) + "image_upload_service_success")
            .setContentIntent(PendingIntent.getActivity(this, 0, returnIntent, newFlags))
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.ic_cab_done_holo_dark)
            .build();
        notificationManager.notify(NOTIFICATION_ID_RESULT, notification);
    }

    private void showFailureNotification() {
        Intent returnIntent = new Intent(this, LandingPageActivity.class);
        // The failure message is passed as a resource id; request code 1, against 0 for success,
        // keeps the two PendingIntents distinct despite their matching component.
        returnIntent.putExtra("requestedPopupMessage", R.string.uploadFailed);
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int newFlags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            newFlags = PendingIntent.FLAG_IMMUTABLE;
        }

        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "channel-baron-imageUpload")
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Upload failed")
                .setChannelId(getString(R.string.app_name) + "image_upload_service_failure")
                .setContentIntent(PendingIntent.getActivity(this, 1, returnIntent, newFlags))
                .setAutoCancel(true)
                .setSmallIcon(android.R.drawable.ic_delete)
                .build();
        notificationManager.notify(NOTIFICATION_ID_RESULT, notification);
    }

    /**
     * Content URIs ask the resolver, which may return null; file URIs map the lowercase extension
     * and fall back to image/png; any other scheme is reported as image/jpeg. Example: a file path
     * ending "Photo.JPG" gives key "jpg" and that extension's mapped type.
     */
    private String getMimeType(Uri uri) {
        String ret = null;
        String scheme = uri.getScheme();
        if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            ret = getContentResolver().getType(uri);
        } else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
            String extension = uri.getPath().toLowerCase();
            int lastDot = extension.lastIndexOf('.');
            if (lastDot != -1) {
                String key = extension.substring(lastDot + 1);
                ret = MimeTypeMap.getSingleton().getMimeTypeFromExtension(key);
            }
            if (ret == null) {
                ret = "image/png";
            }
        } else {
            ret = "image/jpeg";
        }
        return ret;
    }

    private void uploadImage(Intent intent, NotificationCompat.Builder builder) {
        Bundle extras = intent.getExtras();
        // Requires non-null extras; absent latitude and longitude read as 0.0.
        Uri uri = (Uri) extras.get("uri");
        String name = extras.getString("name");
        String email = extras.getString("email");
        String desc = extras.getString("desc");
        String bucket = extras.getString("bucket");
        double latitude = extras.getDouble("latitude");
        double longitude = extras.getDouble("longitude");

        BaronTextProducts.UploadInfo uploadInfo = new BaronTextProducts.UploadInfo();
        uploadInfo.text = desc;
        uploadInfo.author = new BaronTextProducts.UploadInfo.Author(name, email);

        try {
            // Both exactly zero, which is also what getDouble returns when they are absent, is
            // taken as "no coordinates given".
            if (latitude == 0 && longitude == 0) {
                Location baronLocation = locationWaiter.waitForLocation();
                if (baronLocation != null) {
                    // Longitude comes first here, the same order as the supplied-coordinates
                    // branch.
                    uploadInfo.coordinates = new double[]{ baronLocation.getLongitude(), baronLocation.getLatitude() };
                } else {
                    Logger.eLog(LOG_TAG, "Cannot get device location", getApplicationContext());
                }
            } else {
                uploadInfo.coordinates = new double[]{longitude, latitude};
            }

            // The success notification is posted only after the transaction returns; an
            // IOException or an interrupt while waiting for location goes to the failure
            // notification instead.
            doUploadTransaction(bucket, uploadInfo, uri, builder);
            showSuccessNotification();
        } catch (IOException e) {
            Logger.eLog(LOG_TAG, "Failed to upload picture", e, getApplicationContext());
            showFailureNotification();
        } catch (InterruptedException e) {
            Logger.eLog(LOG_TAG,"Interrupted during upload", e, getApplicationContext());
            showFailureNotification();
        }
    }

    /**
     * Opens the image read-only and POSTs it to "ugc/upload/" plus the bucket on the UGC server,
     * with uploadInfo as parameters and the derived MIME type; fetchJson parses the reply into
     * UploadResult, and error status codes fail the request.
     */
    public void doUploadTransaction(String bucket, BaronTextProducts.UploadInfo uploadInfo, Uri uri, final NotificationCompat.Builder builder) throws IOException {
        ContentResolver cr = getContentResolver();
        AssetFileDescriptor imgFD = cr.openAssetFileDescriptor(uri, "r");
        FileInputStream imgFile = imgFD.createInputStream();

        try {
            String uploadUrl = "ugc/upload/" + bucket;
            BaronWebConnector.Request request = new BaronWebConnector.Request(uploadUrl);
            request.setServer(BaronWebConnector.TargetServer.UGC);
            request.setParams(uploadInfo);
            request.setContentType(getMimeType(uri));
            request.setStream(imgFD.createInputStream());
            request.setMethod(BaronWebConnector.Method.POST);
            request.setFailOnErrorCode(true);
            request.setProgressListener(new BaronWebConnector.ProgressListener() {
                int lastPercent = -1;
                @Override
                public void onFileUploadProgress(long bytesUploaded, long totalBytes) {
                    // Scales progress to 0..20 steps; for example, 5000 of 20000 bytes gives
                    // 100000 / 20000 = 5. The notification is only re-posted when the step
                    // changes, which limits updates to about 21.
                    int percent = (int) ((bytesUploaded * 20L) / totalBytes);

                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notificationManager.notify(NOTIFICATION_ID_UPLOAD, builder.setProgress(20, percent, false).build());
                    }
                }
            });
            BaronTextProducts.UploadResult uploadResult = webConnector.fetchJson(request, BaronTextProducts.UploadResult.class);
            try {
                // Dereferencing the whole response chain checks that the server returned the
                // expected structure.
                Logger.iLog(LOG_TAG, "Upload complete: " + uploadResult.object.content.original.url, getApplicationContext());
            } catch (NullPointerException ne) {
                // Turning a missing field into an IOException routes it to the failure
                // notification in uploadImage.
                throw new IOException("Invalid response from server");
            }
        } catch (BaronWebConnector.RequestFailedException e){
            // Reset the access key if the server rejected it.
            if (e.invalidAccessKey()){
                // Passes the rejected key so the application can discard it; the exception is
                // still rethrown so the upload counts as failed.
                app.resetAccessKey(e.getAccessKey());
            }
            throw e;
        }
        finally {
            // Runs on both success and failure paths to close the stream opened at the start.
            imgFile.close();
        }
    }
}
