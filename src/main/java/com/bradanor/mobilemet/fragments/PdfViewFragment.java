/*
 * Shows a PDF named by the "url" argument, downloading it first into the public Downloads
 * directory if it is not already there. In onResume the fragment checks storage permissions,
 * asking for them if needed, and then calls ensureDownloaded. That method either renders the
 * existing file at once or queues one DownloadManager download. A receiver, registered from
 * onCreate until onDestroy, renders the file when a download-complete broadcast arrives. The
 * progress bar is shown when the view is created and hidden on the first render or on any load or
 * page error.
 */
package com.bradanor.mobilemet.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;

public class PdfViewFragment extends Fragment implements OnErrorListener, OnPageErrorListener, OnRenderListener {
    private static final String TAG = PdfViewFragment.class.getSimpleName();

    private ProgressBar progressBar;
    private PDFView pdfView;

    /**
     * Stays null until the first download is queued, and ensureDownloaded uses that to queue at
     * most one download per fragment instance.
     */
    private DownloadManager downloadManager;
    private Uri uri;

    String url = "";

    /**
     * Reacts to every ACTION_DOWNLOAD_COMPLETE broadcast it receives while registered and loads
     * the local file by name.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPdf();
        }
    };

    /**
     * Opens the Downloads file whose name is the URI's last path segment, starting at the first
     * page with 10 units between pages and each page fitted in both dimensions. Errors and the
     * first render come back to this fragment's listener methods, and each of them hides the
     * progress bar.
     */
    private void loadPdf() {
        pdfView.fromFile(getLocalFile(uri.getLastPathSegment()))
                .defaultPage(0)
                .enableAnnotationRendering(false)
                .scrollHandle(new DefaultScrollHandle(getContext()))
                .spacing(10)
                .pageFitPolicy(FitPolicy.BOTH)
                .fitEachPage(true)
                .onError(this)
                .onPageError(this)
                .onRender(this)
                .load();
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public PdfViewFragment() {
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
    }

    /**
     * Puts the URL into the arguments bundle, which onCreate reads back, so the fragment should be
     * built here rather than through the bare constructor.
     */
    public static PdfViewFragment newInstance(String url) {
        PdfViewFragment fragment = new PdfViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An absent "url" key gives an empty string, which then parses to a URI with no path
        // segments.
        url = getArguments().getString("url", "");

        uri = Uri.parse(url);
        // Registered against the activity here and unregistered in onDestroy, so the receiver
        // lives for the fragment's whole lifetime and not just while it is visible.
        getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pdf_view_activity, container, false);
        pdfView = view.findViewById(R.id.pdfView);
        progressBar = view.findViewById(R.id.progress);

        // Stays visible until the PDF view reports its first render or an error.
        progressBar.setVisibility(View.VISIBLE);

        return view;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onError(Throwable t) {
        Log.e(TAG, "onError", t);
        hideProgress();
    }

    @Override
    public void onInitiallyRendered(int nbPages) {
        Log.d(TAG, String.format("onInitiallyRendered of %d", nbPages));
        hideProgress();
    }

    @Override
    public void onPageError(int page, Throwable t) {
        Log.e(TAG, String.format("onPageError ({%d})", page), t);
        hideProgress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 1200 is the request code used by both requestPermissions calls in onResume. Only the
        // first grant result, for READ_EXTERNAL_STORAGE, is checked, and a refusal closes the
        // screen through the back action.
        if (requestCode == 1200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ensureDownloaded();
            } else {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both storage permissions must already be granted before the file is checked or
        // downloaded. If either is missing, the user is asked again.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ensureDownloaded();
        } else {
            // A rationale dialog comes first when the system says one should be shown for either
            // permission. Cancelling it leaves the screen, and OK makes the same request as the
            // direct branch.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Storage Permission Needed")
                        .setMessage("Storage permission is required to download and present this PDF.")
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1200);
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().onBackPressed();
                            }
                        })
                        .create()
                        .show();
            } else {
                requestPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1200);
            }
        }
    }

    /**
     * If the target file already exists it is rendered straight away. Otherwise a single download
     * is queued and the receiver renders the file on completion. Later calls while that download
     * is pending do nothing, because downloadManager is no longer null.
     */
    private void ensureDownloaded() {
        if (getLocalFile(uri.getLastPathSegment()).exists()) {
            loadPdf();
        } else if (downloadManager == null) {
            downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file is saved under the URL's last path segment, for example report.pdf for a
            // path ending in /docs/report.pdf, which is the same name getLocalFile looks up.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());

            downloadManager.enqueue(request);
        }
    }

    /**
     * Builds the path by joining the public Downloads directory and the given name with a slash.
     * No other checks are made on the name.
     */
    private File getLocalFile(String fileName) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        return new File(path + "/" + fileName);
    }
}
